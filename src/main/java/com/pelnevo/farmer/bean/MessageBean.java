/*
 * One mailbox message combining read state (type), category (messageType), content and a student
 * list; type is the only field that can change after filling, through setType.
 */
package com.pelnevo.farmer.bean;

import java.util.List;

/**
 * description：消息（信箱、教师单位内信息）
 */
public class MessageBean {
    /**
     * type is a String read flag while messageType is an int, so compare type with "0".equals(...)
     * rather than ==.
     */
    private String type;// "0" 未读
    private int messageType;// 0、3 活动, 1 系统, 2 私信
    private int messagesId;
    private String themeid;// 专题ID
    private String title;
    private String message;
    private String name;
    private String iconUrl;
    private String emailCreatedTime;
    private String createdTime;
    /**
     * getStudent returns this held list itself, so changes made to it change this message.
     */
    private List<StudentBean> student;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getMessageType() {
        return messageType;
    }

    public int getMessagesId() {
        return messagesId;
    }

    public String getThemeid() {
        return themeid;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getEmailCreatedTime() {
        return emailCreatedTime;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public List<StudentBean> getStudent() {
        return student;
    }
}
