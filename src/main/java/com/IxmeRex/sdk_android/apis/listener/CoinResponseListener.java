/*
 * Receives the coin balance fetched by GetCoinAPI, or its error message.
 */
package com.IxmeRex.sdk_android.apis.listener;

public interface CoinResponseListener {
    void onSuccess(long balance);

    void onError(String error);
}
