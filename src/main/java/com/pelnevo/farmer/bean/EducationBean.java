/*
 * News item that can move between screens as a Parcelable: writeToParcel flattens the five String
 * fields, and the protected Parcel constructor reads them back when CREATOR is asked to rebuild
 * one.
 */
package com.pelnevo.farmer.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * description：教育资讯（书城首页、更多列表），以 Parcelable 传给详情页
 */
public class EducationBean implements Parcelable {
    private String id;
    private String title;
    private String cover;// 封面图
    private String author;
    private String createdtime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getAuthor() {
        return author;
    }

    public String getCreatedtime() {
        return createdtime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly; a new field
        // must go at the same position in both, or every later field reads shifted data.
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.cover);
        dest.writeString(this.author);
        dest.writeString(this.createdtime);
    }

    protected EducationBean(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.cover = in.readString();
        this.author = in.readString();
        this.createdtime = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild instances and arrays, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<EducationBean> CREATOR = new Creator<EducationBean>() {
        @Override
        public EducationBean createFromParcel(Parcel source) {
            return new EducationBean(source);
        }

        @Override
        public EducationBean[] newArray(int size) {
            return new EducationBean[size];
        }
    };
}
