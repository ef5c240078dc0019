/*
 * Rewrites the request's "method" to BridgeMethod.START_LOGIN and sends the object back to Unity.
 */
package com.velberel.mu.bridge.caller;

import com.velberel.mu.bridge.BridgeMethod;
import com.velberel.mu.bridge.interfaces.BridgeComponent;
import com.velberel.mu.bridge.interfaces.IBridgeCaller;

import org.json.JSONException;
import org.json.JSONObject;

public class Caller_Logout extends BridgeComponent implements IBridgeCaller {

    @Override
    public void execute(JSONObject data) {
        try {
            // Overwrites whatever method value the request arrived with.
            data.put("method", BridgeMethod.START_LOGIN);
            notifyUnity(data);
        } catch (JSONException e) {
            e.printStackTrace(); }
    }

}
