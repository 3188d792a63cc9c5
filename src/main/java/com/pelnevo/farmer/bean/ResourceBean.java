/*
 * One companion resource of a book; every field is a String except the previewed flag, which is an
 * int.
 */
package com.pelnevo.farmer.bean;

/**
 * description：书籍配套资源
 */
public class ResourceBean {
    private String seqid;
    private String resourcename;
    /**
     * Match the type with equals against lower-case "pdf", "mp3" or "mp4"; upper-case or other
     * values match none of them.
     */
    private String resourcetype;// pdf, mp3, mp4
    private String resourceurl;
    private int previewed;// 0 不可预览

    public String getSeqid() {
        return seqid;
    }

    public String getResourcename() {
        return resourcename;
    }

    public String getResourcetype() {
        return resourcetype;
    }

    public String getResourceurl() {
        return resourceurl;
    }

    public int getPreviewed() {
        return previewed;
    }
}
