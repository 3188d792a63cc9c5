/*
 * Carries an action string fixed at construction and an optional TeacherBean set afterwards.
 * getTeacherBean returns null until setTeacherBean is called, so an action that needs no teacher
 * can leave it unset.
 */
package com.pelnevo.farmer.event;

import com.pelnevo.farmer.bean.TeacherBean;

/**
 * description：选择教师事件（add/cancel/clearOne/clearAll）
 */
public class ModifyInnerMessageTeacherEvent {
    private String action;
    private TeacherBean teacherBean;

    public ModifyInnerMessageTeacherEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public TeacherBean getTeacherBean() {
        return teacherBean;
    }

    public void setTeacherBean(TeacherBean teacherBean) {
        this.teacherBean = teacherBean;
    }
}
