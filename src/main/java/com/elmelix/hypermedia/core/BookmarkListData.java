/*
 * One bookmark row: article, page, thumbnail file, name and time.
 */
package com.elmelix.hypermedia.core;

/**
 * description：书签列表的一行，由 CoreLib 填写；date 以秒计
 */
public class BookmarkListData {
    public int articleIndex;
    public int pageIndex;
    public String thumbnailFileName;
    public String bookmarkListName;
    public long date;
}
