package com.velberel.mu.bridge;

import android.util.Log;

import com.IxmeRex.sdk_android.GameSDK;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.velberel.mu.bridge.interfaces.BridgeComponent;
import com.velberel.mu.bridge.interfaces.IBridgeCaller;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a level_achieved tracking event and never replies to the game. Missing fields are sent as
 * empty strings, so a blank level is still reported.
 */
public class Caller_RequestLevelUp extends BridgeComponent implements IBridgeCaller {
    private static final String TAG = "Caller_RequestLevelUp";

    @Override
    public void execute(JSONObject object) {
        Log.d(TAG, "========== REQUEST_LEVELUP DEBUG ==========");
        Log.d(TAG, "Received JSON from Unity: " + object.toString());

        try {
            // Extract level up data from Unity JSON
            // Unity sends: RoleId, RoleLevel (new level), RoleName, ServerId, ServerName, RoleVip, RolePower, RoleParty, RoleBalance
            String roleId = object.optString("RoleId", "");
            String roleLevel = object.optString("RoleLevel", "");  // This is the NEW level
            String roleName = object.optString("RoleName", "");
            String serverId = object.optString("ServerId", "");
            String serverName = object.optString("ServerName", "");
            String roleVip = object.optString("RoleVip", "");

            Log.d(TAG, "Level Up - Role: " + roleName + " (ID: " + roleId + ") - New Level: " + roleLevel + " - Server: " + serverName + " (ID: " + serverId + ")");

            // Build tracking event JSON string
            // Get userId from Database and convert to string
            String userId = String.valueOf(DatabaseHelper.getInstance().getUserId());

            JSONObject eventJson = new JSONObject();
            eventJson.put("upload_type", "level_achieved");
            eventJson.put("user_name", roleName);
            eventJson.put("uidaccount", userId);
            eventJson.put("area", serverId);
            eventJson.put("level", roleLevel);
            eventJson.put("user_id", roleId);
            eventJson.put("vip", roleVip);

            // Send tracking event to GameSDK
            GameSDK.getInstance().trackEventRole(eventJson.toString());

            Log.d(TAG, "Tracking event sent successfully: level_achieved");
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing JSON or sending tracking event", e);
        }
    }
}
