package com.IxmeRex.sdk_android.apis;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one tracking event (a JSON object) for the signed-in user.
 */
public class TrackEventAPI extends BaseAPI {
    public TrackEventAPI(Context context, String event) {
        super(context, "track");
        try {
            params.put("event", new JSONObject(event));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
