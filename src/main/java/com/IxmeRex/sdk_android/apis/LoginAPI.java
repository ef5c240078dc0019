package com.IxmeRex.sdk_android.apis;

import android.content.Context;

import org.json.JSONException;

/**
 * Signs in with account and password; data carries access_token, refresh_token and user.
 */
public class LoginAPI extends BaseAPI {
    public LoginAPI(Context context, String account, String password) {
        super(context, "login");
        try {
            params.put("account", account).put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
