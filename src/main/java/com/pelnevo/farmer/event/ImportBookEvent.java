/*
 * Carries a list of DocBean items, stored by reference as passed in and returned unchanged.
 */
package com.pelnevo.farmer.event;

import com.pelnevo.farmer.bean.DocBean;
import java.util.List;

/**
 * description：导入本地书籍事件
 */
public class ImportBookEvent {
    private List<DocBean> importList;

    public ImportBookEvent(List<DocBean> importList) {
        this.importList = importList;
    }

    public List<DocBean> getImportList() {
        return importList;
    }
}
