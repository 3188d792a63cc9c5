/*
 * Carries an action string fixed at construction and an optional StudentBean set afterwards.
 * getStudentBean returns null until setStudentBean is called, so an action that needs no student
 * can leave it unset.
 */
package com.pelnevo.farmer.event;

import com.pelnevo.farmer.bean.StudentBean;

/**
 * description：选择学生事件（add/cancel/clearOne/clearAll）
 */
public class ModifyInnerMessageStudentEvent {
    private String action;
    private StudentBean studentBean;

    public ModifyInnerMessageStudentEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public StudentBean getStudentBean() {
        return studentBean;
    }

    public void setStudentBean(StudentBean studentBean) {
        this.studentBean = studentBean;
    }
}
