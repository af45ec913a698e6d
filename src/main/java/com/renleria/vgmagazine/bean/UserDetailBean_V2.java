/*
 * Extends UserDetailBean with three flags, isPerfect, syn and tourist, and is marked Serializable.
 * The no-argument constructor leaves all three flags false. The second constructor sets only the
 * flags. The third sets the flags and also copies a base user's fields.
 */
package com.renleria.vgmagazine.bean;

import java.io.Serializable;

public class UserDetailBean_V2 extends UserDetailBean implements Serializable {

    boolean isPerfect;
    boolean syn;
    boolean tourist;

    public UserDetailBean_V2() {
        super();
    }

    public UserDetailBean_V2(boolean isPerfect, boolean syn, boolean isTourist) {
        super();
        this.isPerfect = isPerfect;
        this.syn = syn;
        this.tourist = isTourist;
    }

    /**
     * Sets the three flags first, then copies eleven inherited fields from user through its
     * getters. A null user throws NullPointerException at user.getId().
     */
    public UserDetailBean_V2(UserDetailBean user, boolean isPerfect, boolean syn, boolean isTourist) {
        super();
        this.isPerfect = isPerfect;
        this.syn = syn;
        this.tourist = isTourist;
        this.id = user.getId();
        this.name = user.getName();
        this.mobile = user.getMobile();
        this.email = user.getEmail();
        this.gender = user.getGender();
        this.area = user.getArea();
        this.avatarUrl = user.getAvatarUrl();
        this.gold = user.getGold();
        this.registType = user.getRegistType();
        this.status = user.getStatus();
        this.timeStr = user.getTimeStr();
    }

    /**
     * This flag uses a get-prefixed getter while syn and tourist use is-prefixed ones.
     */
    public boolean getIsPerfect() {
        return this.isPerfect;
    }

    public void setIsPerfect(boolean isPerfect) {
        this.isPerfect = isPerfect;
    }

    public boolean isSyn() {
        return syn;
    }

    public void setSyn(boolean syn) {
        this.syn = syn;
    }

    public boolean isTourist() {
        return tourist;
    }

    public void setTourist(boolean tourist) {
        this.tourist = tourist;
    }
}
