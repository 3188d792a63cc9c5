/*
 * Holds one coupon's data as plain fields, each with a getter and setter and no validation, plus a
 * local selection flag kept alongside the coupon values.
 */
package com.pelnevo.farmer.bean;

public class CardBean {
	private String seqid;
	/**
	 * Stored as an int, so the discount holds whole units only, while fullMoney next to it is a
	 * double.
	 */
	private int minusMoney;//	减免金额
	private String starttime;//	上架开始时间
	private String endtime;//	上架截止时间
	private double fullMoney;//	限定金额	(为0 则优惠券表示减免金额，不为0，表示满xx减免xx金额)
	private int fullminusType;//	优惠券类型
	private String memo;//	备注
	private int receiveNum;//	已领取优惠券类型识别标识	(用户优惠券表)
	private int totalNum;//	优惠券可领取总数
	private int status;//	优惠券状态
	
	/**
	 * Selection state lives only on this object, not among the coupon fields; it starts false, and
	 * its accessors are getSelected and setSelected rather than isSelected.
	 */
	private boolean isSelected;
	
	 public String getSeqid() {
		return seqid;
	}
	public void setSeqid(String seqid) {
		this.seqid = seqid;
	}
	public int getMinusMoney() {
		return minusMoney;
	}
	public void setMinusMoney(int minusMoney) {
		this.minusMoney = minusMoney;
	}
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public double getFullMoney() {
		return fullMoney;
	}
	public void setFullMoney(double fullMoney) {
		this.fullMoney = fullMoney;
	}
	public int getFullminusType() {
		return fullminusType;
	}
	public void setFullminusType(int fullminusType) {
		this.fullminusType = fullminusType;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public int getReceiveNum() {
		return receiveNum;
	}
	public void setReceiveNum(int receiveNum) {
		this.receiveNum = receiveNum;
	}
	public int getTotalNum() {
		return totalNum;
	}
	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public boolean getSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
}
