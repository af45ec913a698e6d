/*
 * Wraps one UserDetailBean_V2 in a field named user, null until set.
 */
package com.renleria.vgmagazine.bean;

public class UserBean {

    UserDetailBean_V2 user;

    public UserDetailBean_V2 getUser() {
        return user;
    }

    public void setUser(UserDetailBean_V2 user) {
        this.user = user;
    }

}
