package com.IxmeRex.sdk_android.apis.listener;

public interface PaymentResponseListener {
    void onSuccess(String message);

    /**
     * @param code the server's code, e.g. 201 when the balance is too low
     */
    void onError(String message, int code);
}
