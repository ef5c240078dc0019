/*
 * Immutable snapshot of the signed-in user's id, name and access token, which LoginDialog builds
 * after a sign-in succeeds.
 */
package com.IxmeRex.sdk_android.models;

/**
 * The signed-in user handed to the login callbacks.
 */
public class UserLogin {
    private final int userId;
    private final String userName;
    private final String accessToken;

    /**
     * The token here is the one read back from storage at sign-in.
     */
    public UserLogin(int userId, String userName, String accessToken) {
        this.userId = userId;
        this.userName = userName;
        this.accessToken = accessToken;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
