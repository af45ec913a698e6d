/*
 * Holds the new access and refresh tokens from a refresh reply. Either one stays null when the
 * reply omits it.
 */
package com.renleria.vgmagazine.bean;

/**
 * The data of a token refresh reply.
 */
public class RefreshTokenBean {
    String accessToken;
    String refreshToken;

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
