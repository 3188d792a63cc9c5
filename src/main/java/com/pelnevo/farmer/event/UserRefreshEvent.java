/*
 * Carries a UserBean, fixed at construction and stored by reference, with no setter.
 */
package com.pelnevo.farmer.event;

import com.pelnevo.farmer.bean.UserBean;

/**
 * description：用户信息刷新事件
 */
public class UserRefreshEvent {
    private UserBean userBean;

    public UserRefreshEvent(UserBean userBean) {
        this.userBean = userBean;
    }

    public UserBean getUserBean() {
        return userBean;
    }
}
