/*
 * Asks the server to open an order for a Play in-app product, role, game server and user, then
 * passes the new order id and the server's message to the listener.
 */
package com.IxmeRex.sdk_android.apis;

import android.content.Context;

import com.IxmeRex.sdk_android.apis.listener.PaymentInitResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the server order of a Google Play in-app purchase.
 */
public class InAppPayCreateAPI extends BaseAPI {
    private PaymentInitResponseListener listener;

    public InAppPayCreateAPI(Context context, String productId, String roleId, String serverId, String user) {
        super(context, "inapp/create");
        // A null argument leaves its key out of the body, because JSONObject.put removes the
        // mapping for a null value.
        try {
            params.put("product_id", productId).put("role_id", roleId).put("server_id", serverId).put("user", user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setListener(PaymentInitResponseListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSuccess(JSONObject answer) {
        // order_id is read from data and is 0 when the server leaves it out; the message is read
        // from the top level of the answer.
        listener.onSuccess(answer.optJSONObject("data").optInt("order_id"), answer.optString("message"));
    }

    @Override
    protected void onError(String message, int code) {
        listener.onError(message);
    }
}
