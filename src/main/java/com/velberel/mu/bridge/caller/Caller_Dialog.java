/*
 * Shows a two-button confirmation dialog built from the request's "title" and "content", posted to
 * the main thread. OK replies true and CANCEL replies false. The reply writes "result" into the
 * same request object and hands it to notifyUnity, so Unity gets its original fields back plus the
 * answer.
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

public class Caller_Dialog extends BridgeComponent implements IBridgeCaller {

    @Override
    public void execute(JSONObject data) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Posted to the main looper because the dialog must be built on the UI thread. execute
        // returns before the user answers.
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
                String title = _data.getString("title");
                String content = _data.getString("content");

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(title);
                builder.setMessage(content);
                // Not cancelable, so the dialog can only close through OK or CANCEL. Each dialog
                // therefore produces exactly one reply.
                builder.setCancelable(false);
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reply(true);
                    }
                };
                builder.setPositiveButton("OK", okListener);

                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reply(false);
                    }
                };
                builder.setNegativeButton("CANCEL", cancelListener);

                builder.show();

            } catch (Exception e) {
                // Any exception, including a missing "title" or "content", is printed, no dialog
                // appears, and Unity gets no reply.
                e.printStackTrace();
            }

        }

        /**
         * Mutates the request object itself. put replaces any "result" already present. If put
         * fails, notifyUnity is skipped.
         */
        private void reply(boolean v) {
            try {
                _data.put("result", v);
                notifyUnity(_data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
