/*
 * Plain holder for one advertisement entry: three strings and an integer sequence id, each with a
 * getter and setter and no checks on stored values.
 */
package com.pelnevo.farmer.bean;

public class AdvertisementBean {
	private String adurl;
	private String imghref;
	private String adtitle;
	
	public String getImghref() {
		return imghref;
	}

	public void setImghref(String imghref) {
		this.imghref = imghref;
	}

	public String getAdurl() {
		return adurl;
	}

	public void setAdurl(String adurl) {
		this.adurl = adurl;
	}

	public String getAdtitle() {
		return adtitle;
	}

	public void setAdtitle(String adTitle) {
		this.adtitle = adTitle;
	}

	public int getSeqId() {
		return seqId;
	}

	public void setSeqId(int seqId) {
		this.seqId = seqId;
	}

	/**
	 * Declared after its accessors; reads as 0 until set.
	 */
	private int seqId;
	
	
}
