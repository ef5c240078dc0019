/*
 * Reports a consumed Play purchase to the server under the server's own order id, so the server
 * can check the purchase token against that order. The listener gets the server's message on
 * success or its error message on failure.
 */
package com.IxmeRex.sdk_android.apis;

import android.content.Context;

import com.IxmeRex.sdk_android.apis.listener.PaymentSuccessResponseListener;
import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands a consumed Google Play purchase to the server, which verifies it against its order.
 */
public class InAppPaySuccessAPI extends BaseAPI {
    private PaymentSuccessResponseListener listener;

    public InAppPaySuccessAPI(Context context, int orderId, String productId, Purchase purchase, String user, String roleId, String serverId) {
        super(context, "inapp/verify");
        try {
            // The purchase token and the Play order id come from the Play purchase; the order,
            // product, role and server ids tie the purchase to the server's order.
            params.put("order_id", orderId).put("product_id", productId).put("user", user)
                    .put("role_id", roleId).put("server_id", serverId)
                    .put("purchase_token", purchase.getPurchaseToken()).put("play_order_id", purchase.getOrderId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setListener(PaymentSuccessResponseListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSuccess(JSONObject answer) {
        listener.onSuccess(answer.optString("message"));
    }

    @Override
    protected void onError(String message, int code) {
        // The server's code is dropped here, so the listener sees only the message.
        listener.onError(message);
    }
}
