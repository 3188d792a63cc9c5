/*
 * Records, for one user, a local dbz file path together with the page and scene indexes reached in
 * it; the constructors cover building it with or without an id.
 */
package com.pelnevo.farmer.bean;

public class DBZManager {
	/**
	 * A boxed Long so it can stay null; the four-argument and no-argument constructors both leave
	 * it null.
	 */
	private Long id;
	private int userId;// 用户ID
	private String dbzFilePath;// 本地dbz文件地址
	
	private int currentPageIndex;
	private int currentSceneIndex;
	
	public DBZManager(int userId, String dbzFilePath, int currentPageIndex, int currentSceneIndex) {
		this.userId = userId;
		this.dbzFilePath = dbzFilePath;
		this.currentPageIndex = currentPageIndex;
		this.currentSceneIndex = currentSceneIndex;
	}
	
	public DBZManager(Long id, int userId, String dbzFilePath, int currentPageIndex, int currentSceneIndex) {
		this.id = id;
		this.userId = userId;
		this.dbzFilePath = dbzFilePath;
		this.currentPageIndex = currentPageIndex;
		this.currentSceneIndex = currentSceneIndex;
	}

	/**
	 * Leaves every field at its default: id and path null, user id and both indexes 0.
	 */
	public DBZManager() {

	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getDbzFilePath() {
		return dbzFilePath;
	}

	public void setDbzFilePath(String dbzFilePath) {
		this.dbzFilePath = dbzFilePath;
	}

	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	public void setCurrentPageIndex(int currentPageIndex) {
		this.currentPageIndex = currentPageIndex;
	}

	public int getCurrentSceneIndex() {
		return currentSceneIndex;
	}

	public void setCurrentSceneIndex(int currentSceneIndex) {
		this.currentSceneIndex = currentSceneIndex;
	}
	
	
}
