/*
 * Country or city row for an indexed picker; the base class drives the index and this class
 * supplies the text for it through getTarget.
 */
package com.pelnevo.farmer.bean;

import indexlib.IndexBar.bean.BaseIndexPinyinBean;

/**
 * description：国家或城市（选择国家、城市）
 */
public class CountryBean extends BaseIndexPinyinBean {
    private String id;
    private String name;// 城市名
    private String zh_name;// 国家中文名
    private String areacode;// 电话区号
    private String code;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getZh_name() {
        return zh_name;
    }

    public String getAreacode() {
        return areacode;
    }

    public String getCode() {
        return code;
    }

    /**
     * 索引按国家中文名，城市没有中文名时按城市名
     */
    @Override
    public String getTarget() {
        // An empty zh_name is still non-null and wins, giving empty index text; only null falls
        // back to name, so zh_name=null with name="Paris" yields "Paris".
        return zh_name != null ? zh_name : name;
    }
}
