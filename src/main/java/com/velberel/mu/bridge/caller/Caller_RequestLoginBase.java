/*
 * Base caller that adds fixed login fields to the request and echoes it back to Unity. Subclasses
 * can override getData to change the fields and call super to keep these.
 */
package com.velberel.mu.bridge.caller;

import com.velberel.mu.bridge.interfaces.BridgeComponent;
import com.velberel.mu.bridge.interfaces.IBridgeCaller;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Caller_RequestLoginBase extends BridgeComponent implements IBridgeCaller {

    @Override
    public void execute(JSONObject data) {
        data = this.getData(data);
        this.notifyUnity(data);
    }

    protected JSONObject getData(JSONObject data) {
        try {
            // put replaces existing "type" and "entrance" values. On JSONException the data is
            // returned partly filled.
            data.put("type", "sdk");
            data.put("entrance", "auto");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
