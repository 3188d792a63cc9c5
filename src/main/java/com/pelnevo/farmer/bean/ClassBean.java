/*
 * Serves both as a class row and as a student row: class fields (classId, className, studentNum,
 * teacher data) and student fields (name, userId, readProgress) share one type. With private
 * fields, no setters and no constructor, its values can only come from reflection-based filling
 * such as JSON parsing.
 */
package com.pelnevo.farmer.bean;

/**
 * description：班级（班级列表），也是赠阅、推荐和阅读进度里的学生行
 */
public class ClassBean {
    private int classId;
    private String className;
    private int studentNum;
    private int teacherId;
    private String teacherName;
    private String contentValidity;// 班级描述
    private String iconUrl;
    private String name;
    private int userId;
    /**
     * Held as a double, the same type BookBean uses for its read_progress.
     */
    private double readProgress;

    public int getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public int getStudentNum() {
        return studentNum;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getContentValidity() {
        return contentValidity;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getName() {
        return name;
    }

    public int getUserId() {
        return userId;
    }

    public double getReadProgress() {
        return readProgress;
    }
}
