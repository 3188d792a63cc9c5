/*
 * Profile of one user. Setters exist only for the editable profile fields (name, icon, phone,
 * email, sex, address, country, country name, interest, birthday) and for canview; identity, user
 * type, balances and reading statistics have only getters, so they change only when a new object
 * is filled.
 */
package com.pelnevo.farmer.bean;

/**
 * description：用户信息（登录返回的 user，个人信息接口）
 */
public class UserBean {
    private int userId;
    private String userName;
    private String name;
    private String iconUrl;
    private String phone;
    private String email;
    /**
     * sex is an int here while FriendBean, StudentBean and TeacherBean hold it as a String, so
     * copying between them needs Integer.parseInt or String.valueOf.
     */
    private int sex;// 0 男, 1 女
    private String address;
    /**
     * country holds the code and countryName the display text; they have separate setters, so an
     * edit must set both to keep them matching.
     */
    private String country;// 国家代码
    private String countryName;
    private String interest;
    private String birthday;
    private int userType;// 3、4 显示我的班级
    private double virtualCurrency;// 虚拟币
    private int score;// 积分
    private String ranking;
    /**
     * readTime is a double while readThrough and wordCount are ints; FriendBean keeps the same
     * statistics as Strings.
     */
    private double readTime;
    private int readThrough;
    private int wordCount;
    /**
     * Besides the profile fields, canview is the only field with a setter, so the reading limit
     * can be updated on an existing object.
     */
    private int canview;// 阅读限制
    private int allbooks;
    private String endtime;

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getUserType() {
        return userType;
    }

    public double getVirtualCurrency() {
        return virtualCurrency;
    }

    public int getScore() {
        return score;
    }

    public String getRanking() {
        return ranking;
    }

    public double getReadTime() {
        return readTime;
    }

    public int getReadThrough() {
        return readThrough;
    }

    public int getWordCount() {
        return wordCount;
    }

    public int getCanview() {
        return canview;
    }

    public void setCanview(int canview) {
        this.canview = canview;
    }

    public int getAllbooks() {
        return allbooks;
    }

    public String getEndtime() {
        return endtime;
    }
}
