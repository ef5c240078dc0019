/*
 * Opens the SDK's user info screen with GameSDK.showInfo, then replies to Unity with the incoming
 * object, whose "method" is set to BridgeMethod.START_LOGIN.
 */
package com.velberel.mu.bridge;

import com.IxmeRex.sdk_android.GameSDK;
import com.velberel.mu.bridge.interfaces.BridgeComponent;
import com.velberel.mu.bridge.interfaces.IBridgeCaller;

import org.json.JSONException;
import org.json.JSONObject;

public class Caller_UserInfo extends BridgeComponent implements IBridgeCaller {
    @Override
    public void execute(JSONObject object) {
        try {
            GameSDK.getInstance().showInfo();

            object.put("method", BridgeMethod.START_LOGIN);
            notifyUnity(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
