/*
 * Plain row of the memo list: article and page indexes, memo text, list name and date.
 */
package com.elmelix.hypermedia.core;

/**
 * description：笔记列表的一行，由 CoreLib 填写；date 以秒计
 */
public class MemoListData {
    public int articleIndex;
    public int pageIndex;
    public String memoText;
    public String memoListName;
    public long date;
}
