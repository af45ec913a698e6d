/*
 * Plain getter and setter holder of the profile fields; no field is checked or derived here. Java
 * serialization writes every instance field listed here. Adding, removing or retyping one can
 * therefore stop older saved copies from being read back.
 */
package com.renleria.vgmagazine.bean;

import java.io.Serializable;

/**
 * The user's profile. Serializable, because saved users are read back from storage; gold is in
 * hundredths of a coin.
 */
public class UserDetailBean implements Serializable {
    int id;
    String name;
    String mobile;
    String email;
    int gender;
    String area;
    String avatarUrl;
    /**
     * A value of 1234 means 12.34 coins.
     */
    int gold;
    int registType;
    int status;
    String timeStr;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public int getRegistType() {
        return registType;
    }

    public void setRegistType(int registType) {
        this.registType = registType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }
}
