/*
 * Fetches the signed-in user's coin balance and hands it, or the server's error message, to the
 * listener given by setListener.
 */
package com.IxmeRex.sdk_android.apis;

import android.content.Context;

import com.IxmeRex.sdk_android.apis.listener.CoinResponseListener;
import com.IxmeRex.sdk_android.models.CoinInfo;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * The signed-in user's coin balance.
 */
public class GetCoinAPI extends BaseAPI {
    /**
     * Must be set before Request, because both answer handlers call it.
     */
    private CoinResponseListener listener;

    public GetCoinAPI(Context context) {
        super(context, "coin");
    }

    public void setListener(CoinResponseListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSuccess(JSONObject answer) {
        // Gson maps the answer's data object onto CoinInfo, and its rfcoin value becomes the
        // balance.
        CoinInfo coinInfo = new Gson().fromJson(answer.optJSONObject("data").toString(), CoinInfo.class);
        listener.onSuccess(coinInfo.getRfcoin());
    }

    @Override
    protected void onError(String message, int code) {
        listener.onError(message);
    }
}
