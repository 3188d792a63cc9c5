/*
 * Holds one promotional topic as five strings and lets Android pass it between components as a
 * Parcelable, writing and reading the strings in one fixed order.
 */
package com.pelnevo.farmer.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ThematicBean implements Parcelable {
	private String seqid;
	private String thematicName;// 宣传名称
	private String description;// 描述
	private String specialPic;// 封面图
	private String templetimg;// 模板图
	
	public String getSeqid() {
		return seqid;
	}
	public void setSeqid(String seqid) {
		this.seqid = seqid;
	}
	public String getThematicName() {
		return thematicName;
	}
	public void setThematicName(String thematicName) {
		this.thematicName = thematicName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getSpecialPic() {
		return specialPic;
	}
	public void setSpecialPic(String specialPic) {
		this.specialPic = specialPic;
	}
	public String getTempletimg() {
		return templetimg;
	}
	public void setTempletimg(String templetimg) {
		this.templetimg = templetimg;
	}
	
	@Override
	public int describeContents() {
		// Returns 0 because no field carries special objects such as file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in this exact order and the Parcel constructor reads them back in the
		// same sequence, so any field added or moved must change both places together.
		dest.writeString(this.seqid);
		dest.writeString(this.thematicName);
		dest.writeString(this.description);
		dest.writeString(this.specialPic);
		dest.writeString(this.templetimg);
	}

	public ThematicBean() {
	}

	protected ThematicBean(Parcel in) {
		this.seqid = in.readString();
		this.thematicName = in.readString();
		this.description = in.readString();
		this.specialPic = in.readString();
		this.templetimg = in.readString();
	}

	/**
	 * Android finds this by the name CREATOR; createFromParcel rebuilds a bean through the
	 * protected constructor, and newArray returns an array of nulls of the requested size.
	 */
	public static final Creator<ThematicBean> CREATOR = new Creator<ThematicBean>() {
		@Override
		public ThematicBean createFromParcel(Parcel source) {
			return new ThematicBean(source);
		}

		@Override
		public ThematicBean[] newArray(int size) {
			return new ThematicBean[size];
		}
	};
	
}
