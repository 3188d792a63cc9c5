package com.elmelix.hypermedia.core;

/**
 * description：搜索结果的一行，由 CoreLib 填写；textSize 是关键字在 searchText 中的位置
 */
public class SearchListData {
    public String searchListName;
    public String searchText;
    public int textSize;
    public int articleIndex;
    public int pageIndex;
}
