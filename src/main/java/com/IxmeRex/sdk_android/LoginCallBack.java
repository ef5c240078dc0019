package com.IxmeRex.sdk_android;

import com.IxmeRex.sdk_android.models.UserLogin;

/**
 * Result of one sign-in started by GameSDK.loginCallBack.
 */
public interface LoginCallBack {
    void LoginThanhCong(UserLogin user_data);

    void LoginThatBai(String message);
}
