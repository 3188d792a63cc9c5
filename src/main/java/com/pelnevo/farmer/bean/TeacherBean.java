/*
 * Teacher row with the same personal fields as StudentBean minus classId and className; it is not
 * Serializable, so it cannot be passed as a Serializable extra the way StudentBean can.
 */
package com.pelnevo.farmer.bean;

/**
 * description：教师（教师列表）
 */
public class TeacherBean {
    private int userId;
    private String name;
    private int age;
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
