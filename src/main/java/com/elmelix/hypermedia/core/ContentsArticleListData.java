/*
 * One table-of-contents row: article index and its name.
 */
package com.elmelix.hypermedia.core;

/**
 * description：目录列表的一行：文章序号和文章名，由 CoreLib 填写
 */
public class ContentsArticleListData {
    public int articleIndex;
    public String contentsArticleListName;
}
