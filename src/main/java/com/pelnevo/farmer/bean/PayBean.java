/*
 * Describes one payment option with its id, bonus amount, prestored amount and price, plus a
 * selection flag that starts cleared.
 */
package com.pelnevo.farmer.bean;

public class PayBean {
	private int id;
	private double presenterSum;//	赠送金额
	private double virtualcoinSum;//	预存金额
	private double domesticPrice;//	价格(元)
	private boolean isSelected;
	
	/**
	 * The only constructor, so every PayBean needs all four values up front; declaring it removes
	 * the implicit no-argument constructor.
	 */
	public PayBean(int id, double presenterSum, double virtualcoinSum, double domesticPrice){
		this.id = id;
		this.presenterSum = presenterSum;
		this.virtualcoinSum = virtualcoinSum;
		this.domesticPrice = domesticPrice;
		this.isSelected = false;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public double getPresenterSum() {
		return presenterSum;
	}
	public void setPresenterSum(double presenterSum) {
		this.presenterSum = presenterSum;
	}
	public double getVirtualcoinSum() {
		return virtualcoinSum;
	}
	public void setVirtualcoinSum(double virtualcoinSum) {
		this.virtualcoinSum = virtualcoinSum;
	}
	public double getDomesticPrice() {
		return domesticPrice;
	}
	public void setDomesticPrice(double domesticPrice) {
		this.domesticPrice = domesticPrice;
	}
	public boolean getSelected() {
		return isSelected;
	}
	/**
	 * Only the flag changes here; the amounts stay as constructed unless their own setters are
	 * called.
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
}
