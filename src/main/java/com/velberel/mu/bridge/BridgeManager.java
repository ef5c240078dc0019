package com.velberel.mu.bridge;

import android.util.Log;

import com.velberel.mu.GameActivity;
import com.velberel.mu.bridge.utils.NetWatcher;

import org.json.JSONObject;

public class BridgeManager {
    /**
     * Unity 异步接口，无返回值
     * */
    public static void unityCall(String args) {
        try {
            JSONObject json = new JSONObject(args);
            // Invalid JSON and a null bridge before GameActivity.onCreate both end here. The error
            // is printed and the call is dropped.
            GameActivity.getBridge().call(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Unity 同步接口，有返回值
     * */
    public static Object unityInvoke(String args)
    {
        try {
            JSONObject json = new JSONObject(args);
            return GameActivity.getBridge().invoke(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // null means the arguments could not be parsed or the invoke failed.
        return null;
    }

    public static int netStatus(){
        NetWatcher w = GameActivity.getBridge()
                .getComponent(NetWatcher.class);
        // Reports 0 when no NetWatcher component is registered.
        return w != null ? w.status() : 0;
    }

    /**
     * 打印log
     * @param level
     *            2 : warning
     *            3 : debug
     *            其他 : error
     * */
    public static void log(String str,int level)
    {
        switch(level)
        {
            // Any level other than 2 or 3, such as 0, 1 or 4, logs as an error.
            default:
                Log.e("unity", str);
                break;
            case 2:
                Log.w("unity", str);
                break;
            case 3:
                Log.d("unity", str);
                break;
        }
    }

}
