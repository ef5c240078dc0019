/*
 * On the UI thread, shows a non-cancelable restart prompt. "Close App" finishes the activity and
 * removes its task; "Later" only dismisses the prompt. Nothing is sent back to Unity, and the app
 * is not relaunched.
 */
package com.velberel.mu.bridge.caller;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.velberel.mu.GameActivity;
import com.velberel.mu.bridge.interfaces.BridgeComponent;
import com.velberel.mu.bridge.interfaces.IBridgeCaller;

import org.json.JSONObject;

public class Caller_Reboot extends BridgeComponent implements IBridgeCaller {

    @Override
    public void execute(JSONObject data) {
        GameActivity activity = getActivity();

        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise.
        activity.runOnUiThread(() -> {
            new AlertDialog.Builder(activity)
                    .setTitle("Restart Required")
                    .setMessage("The app needs to restart to apply changes.\nPlease close and reopen the app.")
                    .setCancelable(false)
                    .setPositiveButton("Close App", (dialog, which) -> {
                        closeAppGracefully(activity);
                    })
                    .setNegativeButton("Later", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .show();
        });
    }

    private void closeAppGracefully(GameActivity activity) {
        // Finishes the activity and removes its task from the recent-tasks list. The user must
        // relaunch the app manually.
        activity.finishAndRemoveTask();
    }
}
