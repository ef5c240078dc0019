/*
 * Shows a modal alert with the request's "title" and "content" on the main thread. The OK button
 * calls reply, whose body is empty, so nothing is sent back to Unity.
 */
package com.velberel.mu.bridge.caller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.velberel.mu.bridge.interfaces.BridgeComponent;
import com.velberel.mu.bridge.interfaces.IBridgeCaller;

import org.json.JSONException;
import org.json.JSONObject;

public class Caller_Alert extends BridgeComponent implements IBridgeCaller {

    @Override
    public void execute(JSONObject data) {
        // Dialogs must be built on the UI thread, and execute may run on another thread, so the
        // work is posted to the main looper. execute returns before the dialog appears.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new DelayCall(data));
    }

    private class DelayCall implements Runnable {

        private JSONObject _data;

        DelayCall(JSONObject data) {
            _data = data;
        }

        @Override
        public void run() {

            try {
                // A missing "title" or "content" throws JSONException, which is printed, and no
                // dialog is shown.
                String title = _data.getString("title");
                String content = _data.getString("content");

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(title);
                builder.setMessage(content);
                // The dialog is not cancelable, so back and outside taps cannot close it; only OK
                // does.
                builder.setCancelable(false);

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reply(true);
                    }
                };
                builder.setPositiveButton("OK", listener);
                builder.show();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private void reply(boolean v) {
    }
}
