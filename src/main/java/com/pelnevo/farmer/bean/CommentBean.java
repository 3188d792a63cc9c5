/*
 * Read-only book review; score is a float, unlike the double scores in BookBean, and every field
 * has only a getter.
 */
package com.pelnevo.farmer.bean;

/**
 * description：书籍评论
 */
public class CommentBean {
    private String userId;
    private String name;
    private String iconUrl;
    private float score;
    private String createdTime;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public float getScore() {
        return score;
    }

    public String getCreatedTime() {
        return createdTime;
    }
}
