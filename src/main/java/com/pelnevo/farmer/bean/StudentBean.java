/*
 * Student row with only getters; being Serializable, a whole ArrayList of them can be written out,
 * which works because every field is a String or int.
 */
package com.pelnevo.farmer.bean;

import java.io.Serializable;

/**
 * description：学生（班级学生列表），随 Intent 以 ArrayList 传递
 */
public class StudentBean implements Serializable {
    private int userId;
    private String name;
    private int classId;
    private String className;
    private int age;
    /**
     * sex is a String here, as in FriendBean and TeacherBean, but an int in UserBean.
     */
    private String sex;// "1" 女
    private String phone;
    private String email;
    private String remark;
    private String areacode;

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public int getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public int getAge() {
        return age;
    }

    public String getSex() {
        return sex;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getRemark() {
        return remark;
    }

    public String getAreacode() {
        return areacode;
    }
}
