/*
 * Carries the full detail of one book for display: catalogue data, prices, URLs, ownership and
 * cart flags, a score, and nested comment and recommendation lists. Every field has a plain getter
 * and setter with no checks, so callers get back exactly what was set, including null.
 */
package com.pelnevo.farmer.bean;

import java.util.List;

public class DetailBookData {
	private String bookId;// 书籍ID
	private String serialId;// 丛书ID
	private String press;// 出版社
	private String iconUrl;// 封面URL
	private String bookName;// 书名
	private String author;// 作者
	private String contentValidity;// 有效期
	private String isbn;// isbn号
	private String eBookFormat;// ebook格式
	private String paperBookUrl;
	private String locationUrl;// eBookFile
	private String shareUrl;// 分享二维码
	/**
	 * The paper price is a double while the e-book price in eBookTPrice is kept as a String, so
	 * code comparing or adding the two must convert one of them.
	 */
	private double price;// 图书价格
	private String eBookTPrice;// 图书电子书价格
	private String publicationTime;// 出版时间
	private String catalog;// 目录
	private String academicProbationUrl;// 学术试用url
	private List<CommentBean> scores;// 评论
	private List<BookBean> recommend;// 推荐
	private int fullminusType;// 馆藏类型
	private int collectionType;// 1藏，2借，3空，4预约
	/**
	 * Left unset, both this flag and shoppingCartowendType read 0, which the field comments count
	 * as not bought and not added.
	 */
	private int owendType;// 是否购书--1为已购，0为未购
	private int shoppingCartowendType;// 是否加购书--1为已加，0为未加
	private int is_used;//电子书和实体书状态
	/**
	 * Reads 0.0 when no score was set, which cannot be told apart from a real zero score.
	 */
	private float score;// 评分

	public String getPaperBookUrl() {
		return paperBookUrl;
	}

	public void setPaperBookUrl(String paperBookUrl) {
		this.paperBookUrl = paperBookUrl;
	}



	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getSerialId() {
		return serialId;
	}

	public void setSerialId(String serialId) {
		this.serialId = serialId;
	}

	public String getPress() {
		return press;
	}

	public void setPress(String press) {
		this.press = press;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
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

	public void setContentValidity(String contentValidity) {
		this.contentValidity = contentValidity;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	/**
	 * The accessor names for this field differ in case, getEBookFormat against seteBookFormat, so
	 * each must be called exactly as written.
	 */
	public String getEBookFormat() {
		return eBookFormat;
	}

	public void seteBookFormat(String eBookFormat) {
		this.eBookFormat = eBookFormat;
	}

	public String getPublicationTime() {
		return publicationTime;
	}

	public void setPublicationTime(String publicationTime) {
		this.publicationTime = publicationTime;
	}

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public List<BookBean> getRecommend() {
		return recommend;
	}

	/**
	 * The list is stored by reference: the setter keeps the list passed in and the getter returns
	 * that same list, so changes through either side are shared; setScores works the same way.
	 */
	public void setRecommend(List<BookBean> recommend) {
		this.recommend = recommend;
	}

	public List<CommentBean> getScores() {
		return scores;
	}

	public void setScores(List<CommentBean> scores) {
		this.scores = scores;
	}

	public String getAcademicProbationUrl() {
		return academicProbationUrl;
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

	public int getFullminusType() {
		return fullminusType;
	}

	public void setFullminusType(int fullminusType) {
		this.fullminusType = fullminusType;
	}

	public int getCollectionType() {
		return collectionType;
	}

	public void setCollectionType(int collectionType) {
		this.collectionType = collectionType;
	}

	public int getOwendType() {
		return owendType;
	}

	public void setOwendType(int owendType) {
		this.owendType = owendType;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * Returns the e-book price as the stored text, unparsed; null if never set.
	 */
	public String geteBookTPrice() {
		return eBookTPrice;
	}

	public void seteBookTPrice(String eBookTPrice) {
		this.eBookTPrice = eBookTPrice;
	}

	public int getShoppingCartowendType() {
		return shoppingCartowendType;
	}

	public void setShoppingCartowendType(int shoppingCartowendType) {
		this.shoppingCartowendType = shoppingCartowendType;
	}

	/**
	 * Named with an underscore, so its accessors are getIs_used and setIs_used; reads 0 until set.
	 */
	public int getIs_used() {
		return is_used;
	}

	public void setIs_used(int is_used) {
		this.is_used = is_used;
	}
}
