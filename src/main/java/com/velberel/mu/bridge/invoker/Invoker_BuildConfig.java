/*
 * Answers the caller with build facts as a JSON string: the OS SDK level, debug or release from
 * the bridge's debug flag, and a fixed channel value. The data argument is ignored.
 */
package com.velberel.mu.bridge.invoker;

import com.velberel.mu.bridge.interfaces.BridgeComponent;
import com.velberel.mu.bridge.interfaces.IBridgeInvoker;

import org.json.JSONObject;

public class Invoker_BuildConfig extends BridgeComponent implements IBridgeInvoker
{
    @Override
    public Object execute(JSONObject data)
    {
        JSONObject config = new JSONObject();
        try {
            config.put("skdVersion", android.os.Build.VERSION.SDK_INT);
            config.put("buildType", getBridge().isDebugMode() ? "debug" : "release");
            config.put("channel", "dev");
        } catch (Exception e) {
            // If a put fails, the partly filled object is still returned.
            e.printStackTrace();
        }
        return config.toString();
    }
}
