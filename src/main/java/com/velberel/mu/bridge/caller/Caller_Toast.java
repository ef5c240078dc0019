/*
 * Shows the request's "content" as a short toast on the main thread. One Toast instance is created
 * on first use and reused afterwards. Later messages replace its text and show it again, rather
 * than queuing new toasts.
 */
package com.velberel.mu.bridge.caller;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.velberel.mu.bridge.interfaces.BridgeComponent;
import com.velberel.mu.bridge.interfaces.IBridgeCaller;

import org.json.JSONObject;

public class Caller_Toast extends BridgeComponent implements IBridgeCaller {

    /**
     * Created lazily and touched only inside main-thread posts, so it needs no locking.
     */
    private Toast _toast;


    @Override
    public void execute(JSONObject data) {
        try {
            // A missing "content" key is printed and no toast is shown.
            String content = data.getString("content");
            this.toast(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void toast(String content) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (this._toast == null) {
                _toast = Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT);
                _toast.show();
            } else {
                _toast.setText(content);
                _toast.show();
            }
        });
    }

}
