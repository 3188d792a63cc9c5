/*
 * One book series for the home page: parent is a nested object carrying only an id, and books
 * holds the series' titles as BookBean items.
 */
package com.pelnevo.farmer.bean;

import java.util.List;

/**
 * description：丛书（书城首页）
 */
public class SeriesBean {
    private ParentBean parent;
    private String serialId;
    private String serialUrl;
    private List<BookBean> books;

    public ParentBean getParent() {
        return parent;
    }

    public String getSerialId() {
        return serialId;
    }

    public String getSerialUrl() {
        return serialUrl;
    }

    public List<BookBean> getBooks() {
        return books;
    }

    /**
     * Static nested, so it can be created without an enclosing SeriesBean instance.
     */
    public static class ParentBean {
        private String id;

        public String getId() {
            return id;
        }
    }
}
