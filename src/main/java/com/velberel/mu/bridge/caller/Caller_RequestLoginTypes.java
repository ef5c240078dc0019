/*
 * Reads the comma-separated "LoginTypes" field, rebuilds it from its parts joined by commas,
 * writes it back, and notifies Unity.
 */
package com.velberel.mu.bridge.caller;

import com.velberel.mu.bridge.interfaces.BridgeComponent;
import com.velberel.mu.bridge.interfaces.IBridgeCaller;

import org.json.JSONObject;

public class Caller_RequestLoginTypes extends BridgeComponent implements IBridgeCaller {

    @Override
    public void execute(JSONObject data) {
        try {
            String str = data.getString("LoginTypes");
            // String.split drops trailing empty parts. "a,,b" stays "a,,b", but "a,b,," becomes
            // "a,b".
            String[] allowTypes = str.split(",");
            StringBuffer sb = new StringBuffer();
            int i = 0, length = allowTypes.length;
            for (String item : allowTypes) {
                // A comma goes after every item except the last one, so no trailing comma is
                // written.
                if (i == length - 1) {
                    sb.append(item);
                } else {
                    sb.append(item).append(",");
                }
                i++;
            }

            data.put("LoginTypes", new String(sb));
            notifyUnity(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
