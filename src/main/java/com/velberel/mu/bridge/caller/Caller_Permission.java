/*
 * Asks Android for the runtime permissions named in the comma-separated "permission" field. On the
 * main thread it checks each permission and requests only the ones not yet granted. If none are
 * missing, it replies true at once; otherwise the answer arrives later through
 * onRequestPermissionsResult. Both paths reply through the shared _data request object.
 */
package com.velberel.mu.bridge.caller;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.velberel.mu.bridge.BridgeMethod;
import com.velberel.mu.bridge.interfaces.BridgeComponent;
import com.velberel.mu.bridge.interfaces.IBridgeCaller;
import com.velberel.mu.bridge.interfaces.IPermissionReceiver;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Caller_Permission extends BridgeComponent implements IBridgeCaller, IPermissionReceiver {

    /**
     * Holds the latest request. A second execute before the system callback replaces it, so the
     * pending result is written into the newer request.
     */
    private JSONObject _data;

    @Override
    public void execute(JSONObject data) {
        _data = data;
        try {
            // A missing "permission" key is printed and nothing is requested, so Unity gets no
            // reply.
            String permission = data.getString("permission");
            this.requestPermission(permission);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @SuppressLint("NewApi")
    private void requestPermission(String permission) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {

            // Entries are not trimmed. "A, B" yields "A" and " B", and the leading space becomes
            // part of the checked name.
            String[] permissions = permission.split(",");

            List<String> requiredList = new LinkedList<>();
            for (String str : permissions) {
                if (this.getActivity().checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                    requiredList.add(str);
                }
            }

            String[] targetArray = requiredList.toArray(new String[0]);
            if (targetArray.length > 0) {
                // The fixed request code lets onRequestPermissionsResult tell this request apart
                // from other permission requests made by the activity.
                this.getActivity().requestPermissions(targetArray, BridgeMethod.CODE_REQUEST_UNITY_PERMISSION);
            } else {
                // everything already granted, no system callback will follow
                this.reply(true);
            }
        });

    }

    private void reply(Boolean bool) {
        try {
            // If put fails, the error is printed, but Unity is still notified without a "result".
            _data.put("result", bool);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.notifyUnity(_data);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results carrying any other request code are ignored and produce no reply.
        switch (requestCode) {
            case BridgeMethod.CODE_REQUEST_UNITY_PERMISSION: {
                // An empty grantResults array, which happens when the request is interrupted,
                // counts as denied, and so does any one permission denied.
                boolean granted = grantResults.length > 0;
                // Example: {GRANTED, DENIED} starts at true, stays true after GRANTED, then
                // becomes false after DENIED, so the reply is false.
                for (int result : grantResults) {
                    granted &= result == PackageManager.PERMISSION_GRANTED;
                }
                if (granted) {
                    this.reply(true);
                } else {
                    this.reply(false);
                }
                break;
            }
        }
    }
}
