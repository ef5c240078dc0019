/*
 * Receives the server's order id and message once a Play order is created.
 */
package com.IxmeRex.sdk_android.apis.listener;

public interface PaymentInitResponseListener {
    void onSuccess(int orderId, String result);

    void onError(String message);
}
