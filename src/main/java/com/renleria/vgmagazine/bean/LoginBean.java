package com.renleria.vgmagazine.bean;

/**
 * The data of a login or registration reply: the user and the two tokens.
 */
public class LoginBean {
    UserDetailBean_V2 user;
    /**
     * A refresh reply (RefreshTokenBean) returns both tokens again, so the stored pair is always
     * replaced together.
     */
    String accessToken;
    String refreshToken;

    public UserDetailBean_V2 getUser() {
        return user;
    }

    public void setUser(UserDetailBean_V2 user) {
        this.user = user;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
