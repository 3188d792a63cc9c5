/*
 * Holds one book as it appears in several lists, with one field set covering all of them. Most
 * fields have only getters, while selected, localBook and localPath have both getters and setters
 * and hold device-side state. Because the class is Serializable and every field is a primitive or
 * String, a whole instance, local flags included, can be written out and read back.
 */
package com.pelnevo.farmer.bean;

import java.io.Serializable;

/**
 * description：书籍（书城、书架、购物车、订单、推荐和赠阅批次的列表项）；书架把它连同本地字段存入 SP
 */
public class BookBean implements Serializable {
    private String bookId;
    private String bookName;
    private String iconUrl;
    private String author;
    private String contentValidity;// 简介
    /**
     * The format code is held as a String, so compare it with equals against "1", "2" or "3", not
     * as a number.
     */
    private String eBookFormat;// 1 pdf, 2 epub, 3 dbz
    private String academicProbationUrl;// 试读地址
    private String locationUrl;// 正式地址
    /**
     * price and score are doubles, so sums of prices can carry binary rounding; for example 0.1 +
     * 0.2 gives 0.30000000000000004.
     */
    private double price;
    private double score;
    /**
     * owendType is a String code, so test it with "1".equals(...) rather than comparing numbers.
     */
    private String owendType;// 1 已购
    private String ownId;
    private int fullminusType;// 满减类型
    private String id;// 购物车条目ID
    private int favoriteNum;
    private String date;
    private String shareUrl;
    private int orderDetailId;
    private double userScore;
    /**
     * read_progress keeps its underscore, and so does its getter getRead_progress, unlike
     * ClassBean, which names the same kind of value readProgress.
     */
    private double read_progress;
    private String createTime;
    private String content;
    private int bookNum;
    private int recommendId;// 推荐批次ID，同 TaskBean
    private String startTime;
    private String endTime;
    private int grantbatchId;
    /**
     * selected starts as false on every new instance and changes only through setSelected.
     */
    private boolean selected;// 本地：是否选中
    private boolean localBook;// 本地：是否导入的本地书
    private String localPath;// 本地：文件路径

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getContentValidity() {
        return contentValidity;
    }

    public String geteBookFormat() {
        return eBookFormat;
    }

    public void seteBookFormat(String eBookFormat) {
        this.eBookFormat = eBookFormat;
    }

    public void setAcademicProbationUrl(String academicProbationUrl) {
        this.academicProbationUrl = academicProbationUrl;
    }

    public String getLocationUrl() {
        return locationUrl;
    }

    public void setLocationUrl(String locationUrl) {
        this.locationUrl = locationUrl;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getOwendType() {
        return owendType;
    }

    public String getOwnId() {
        return ownId;
    }

    public int getFullminusType() {
        return fullminusType;
    }

    public String getId() {
        return id;
    }

    public int getFavoriteNum() {
        return favoriteNum;
    }

    public String getDate() {
        return date;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getOrderDetailId() {
        return orderDetailId;
    }

    public double getUserScore() {
        return userScore;
    }

    public double getRead_progress() {
        return read_progress;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }

    public int getBookNum() {
        return bookNum;
    }

    /**
     * Returns recommendId even though the getter is named for a share batch, so search for
     * getShareBatchId, not getRecommendId, when tracing uses of that field.
     */
    public int getShareBatchId() {
        return recommendId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getGrantbatchId() {
        return grantbatchId;
    }

    /**
     * Named getSelected rather than isSelected, unlike isLocalBook below, so property-based code
     * must use this exact name.
     */
    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isLocalBook() {
        return localBook;
    }

    public void setLocalBook(boolean localBook) {
        this.localBook = localBook;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
