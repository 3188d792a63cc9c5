/*
 * Covers both a friend row and a friend-activity row, so user fields, the acting friend's fields
 * and the shared book's fields all sit on one read-only type without setters.
 */
package com.pelnevo.farmer.bean;

/**
 * description：好友、好友动态
 */
public class FriendBean {
    private int userId;
    private String name;
    private String iconUrl;
    /**
     * sex is a String here but an int in UserBean, so compare it with "1".equals(...), not with 1.
     */
    private String sex;// "1" 女
    private String birthday;
    private String countryName;
    private String interest;
    /**
     * friendName and friendIconUrl sit beside name and iconUrl, so one activity row can carry two
     * people.
     */
    private String friendName;
    private String friendIconUrl;
    private String createTime;
    private String bookId;
    private String bookName;
    private String author;
    private String shareTitle;
    /**
     * score, price, ranking and the reading stats are Strings here, unlike the numeric versions in
     * BookBean and UserBean; arithmetic needs parsing first, and Double.parseDouble throws
     * NumberFormatException on non-numeric text.
     */
    private String score;
    private String price;
    private String ranking;
    private String readTime;
    private String readThrough;
    private String wordCount;

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getInterest() {
        return interest;
    }

    public String getFriendName() {
        return friendName;
    }

    public String getFriendIconUrl() {
        return friendIconUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getAuthor() {
        return author;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getScore() {
        return score;
    }

    public String getPrice() {
        return price;
    }

    public String getRanking() {
        return ranking;
    }

    public String getReadTime() {
        return readTime;
    }

    public String getReadThrough() {
        return readThrough;
    }

    public String getWordCount() {
        return wordCount;
    }
}
