package com.IxmeRex.sdk_android;

import com.IxmeRex.sdk_android.models.UserLogin;

/**
 * Account and payment events of the SDK, held by AccountListenerService.
 */
public interface AuthCallback {
    void onLoginSuccess(UserLogin data);

    void onLoginFail(String error);

    void onLogoutSuccess();

    void onPaymentInit(String orderId);

    void onPaymentCompleted(String orderId);

    void onPaymentFail(String orderId);

    void onDeleteAccountSuccess();
}
