/*
 * Buys a product with the user's coins: it posts the role, server and product ids, then gives the
 * listener the server's message, or on failure the message and the code.
 */
package com.IxmeRex.sdk_android.apis;

import android.content.Context;

import com.IxmeRex.sdk_android.apis.listener.PaymentResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays a product with the signed-in user's coins, for a role on a game server.
 */
public class PayGameAPI extends BaseAPI {
    private PaymentResponseListener listener;

    public PayGameAPI(Context context, String roleId, String serverId, String productId) {
        super(context, "pay");
        try {
            // Unlike the Play purchase requests, this sends no user field; the only user detail
            // sent is the access token that BaseAPI adds to every request.
            params.put("role_id", roleId).put("server_id", serverId).put("product_id", productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setListener(PaymentResponseListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSuccess(JSONObject answer) {
        listener.onSuccess(answer.optString("message"));
    }

    @Override
    protected void onError(String message, int code) {
        // The code is passed on so that callers can tell failures apart, such as a balance that is
        // too low.
        listener.onError(message, code);
    }
}
