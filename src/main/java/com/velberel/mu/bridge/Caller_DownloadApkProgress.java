package com.velberel.mu.bridge;

import androidx.core.app.NotificationCompat;

import com.velberel.mu.bridge.interfaces.BridgeComponent;
import com.velberel.mu.bridge.interfaces.IBridgeCaller;
import com.velberel.mu.net.NotificationUtils;

import org.json.JSONObject;

/**
 * 在通知栏显示下载进度
 * */
public class Caller_DownloadApkProgress extends BridgeComponent implements IBridgeCaller {
    /**
     * Last percent shown. The notification is rebuilt only when the whole percent changes.
     */
    private long _ratio = 0;
    private NotificationCompat.Builder _builder;

    @Override
    public void execute(JSONObject json) {
        try {
            long len = json.getLong("loaded");
            long total = json.getLong("total");
            if (_builder == null) {
                _builder = NotificationUtils.getProgressNotification(getActivity());
            }

            // For example, loaded 512 of total 2048 gives 25. A total of 0 gives 0 when loaded is
            // 0, otherwise 2147483647.
            int ratio = (int) ((len / (float) total) * 100f);

            if (_ratio != ratio) {
                

                _builder.setProgress(100, ratio, false)
                        .setContentText("Loaded:" + ratio + "%");
                NotificationUtils.notify(_builder.build());
                _ratio = ratio;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
