/*
 * Receives the server's answer to a reported Play purchase, or its error.
 */
package com.IxmeRex.sdk_android.apis.listener;

public interface PaymentSuccessResponseListener {
    void onSuccess(String result);

    void onError(String message);
}
