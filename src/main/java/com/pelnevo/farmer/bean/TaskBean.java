/*
 * Holds one task record in three groups of fields: values describing the task and its reward,
 * local values such as content, creation time and user, and a start time, end time and grant batch
 * id for share tasks. Each field has a plain getter and setter with no checks.
 */
package com.pelnevo.farmer.bean;

public class TaskBean {
	private int taskId;
	private int taskDetailId;
	private int tasktype;
	private String taskdescribe;
	private int status;
	private int taskTimes;
	private int taskrewardtype;
	/**
	 * A double, while the reward in taskreward is an int, so a threshold can be fractional but a
	 * reward cannot.
	 */
	private double taskreachcount;//	完成指定任务需要的条件
	private int taskreward;
	/**
	 * English counterpart of taskdescribe; the two are independent, so setting one leaves the
	 * other unchanged.
	 */
	private String en_taskdescribe;//	英文描述
	//本地参数
	private String content;
	private String createTime;
	/**
	 * Read and written only through getShareBatchId and setShareBatchId; no accessor carries the
	 * recommendId name.
	 */
	private int recommendId;
	private int userId;
	private int bookNum;
	//分享任务参数
	private String startTime;
	/**
	 * Kept separate from recommendId; the share-batch accessors do not touch it, only
	 * getGrantbatchId and setGrantbatchId do.
	 */
	private int grantbatchId;
	private String endTime;
	
	public int getTaskId() {
		return taskId;
	}
	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
	public int getTaskDetailId() {
		return taskDetailId;
	}
	public void setTaskDetailId(int taskDetailId) {
		this.taskDetailId = taskDetailId;
	}
	public int getTasktype() {
		return tasktype;
	}
	public void setTasktype(int tasktype) {
		this.tasktype = tasktype;
	}
	public String getTaskdescribe() {
		return taskdescribe;
	}
	public void setTaskdescribe(String taskdescribe) {
		this.taskdescribe = taskdescribe;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getTaskTimes() {
		return taskTimes;
	}
	public void setTaskTimes(int taskTimes) {
		this.taskTimes = taskTimes;
	}
	public int getTaskrewardtype() {
		return taskrewardtype;
	}
	public void setTaskrewardtype(int taskrewardtype) {
		this.taskrewardtype = taskrewardtype;
	}
	public int getTaskreward() {
		return taskreward;
	}
	public void setTaskreward(int taskreward) {
		this.taskreward = taskreward;
	}
	public double getTaskreachcount() {
		return taskreachcount;
	}
	public void setTaskreachcount(double taskreachcount) {
		this.taskreachcount = taskreachcount;
	}
	public String getEn_taskdescribe() {
		return en_taskdescribe;
	}
	public void setEn_taskdescribe(String en_taskdescribe) {
		this.en_taskdescribe = en_taskdescribe;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	/**
	 * Returns the recommendId field under the share-batch name; setShareBatchId below writes the
	 * same field, so the two form one pair.
	 */
	public int getShareBatchId() {
		return recommendId;
	}
	public void setShareBatchId(int recommendId) {
		this.recommendId = recommendId;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getBookNum() {
		return bookNum;
	}
	public void setBookNum(int bookNum) {
		this.bookNum = bookNum;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public int getGrantbatchId() {
		return grantbatchId;
	}
	public void setGrantbatchId(int grantbatchId) {
		this.grantbatchId = grantbatchId;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	

}
