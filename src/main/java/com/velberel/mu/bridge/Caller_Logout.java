package com.velberel.mu.bridge;

import com.IxmeRex.sdk_android.GameSDK;
import com.velberel.mu.bridge.interfaces.BridgeComponent;
import com.velberel.mu.bridge.interfaces.IBridgeCaller;

import org.json.JSONException;
import org.json.JSONObject;

public class Caller_Logout extends BridgeComponent implements IBridgeCaller {
    @Override
    public void execute(JSONObject json) {
        try {
            // SDK logout runs first. The request object is then reused, with its method
            // overwritten to startLogin, and sent to Unity.
            GameSDK.getInstance().logout();
            json.put("method", BridgeMethod.START_LOGIN);

            notifyUnity(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
