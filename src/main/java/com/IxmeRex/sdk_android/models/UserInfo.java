package com.IxmeRex.sdk_android.models;

import com.google.gson.Gson;

/**
 * The account as the server describes it. toString gives the JSON that DatabaseHelper stores.
 */
public class UserInfo {
    private int id;
    private String username;

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
