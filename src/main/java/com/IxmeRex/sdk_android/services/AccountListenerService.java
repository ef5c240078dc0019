/*
 * Process-wide registry that holds one AuthCallback and one LoginCallBack, so other SDK code can
 * fetch the listeners the host registered. The instance is created lazily with double-checked
 * locking on a volatile field. Each setter replaces the previous listener, and the getters return
 * null until one is set.
 */
package com.IxmeRex.sdk_android.services;

import com.IxmeRex.sdk_android.AuthCallback;
import com.IxmeRex.sdk_android.LoginCallBack;

public class AccountListenerService {
    private static volatile AccountListenerService _instance;
    private AuthCallback _authCallback = null;
    private LoginCallBack _loginCallBack = null;

    public static AccountListenerService getInstance() {
        if (_instance == null) {
            synchronized (AccountListenerService.class) {
                if (_instance == null) {
                    _instance = new AccountListenerService();
                }
            }
        }
        return _instance;
    }

    public void setAuthListener(AuthCallback authCallback) {
        _authCallback = authCallback;
    }

    public void setLoginCallBack(LoginCallBack loginCallBack) {
        _loginCallBack = loginCallBack;
    }

    public AuthCallback getAuthListener() {
        return _authCallback;
    }

    public LoginCallBack getLoginCallBack() {
        return _loginCallBack;
    }
}
