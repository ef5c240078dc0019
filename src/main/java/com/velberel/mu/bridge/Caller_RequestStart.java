/*
 * Builds the start reply from the base class data plus fixed root, config and APK addresses, and
 * stores it. The reply is sent with the device's ANDROID_ID once the SDK counts as initialized,
 * either at once in execute or when sdkInitedHandle is called later.
 */
package com.velberel.mu.bridge;

import android.provider.Settings;

import com.velberel.mu.GameActivity;
import com.velberel.mu.bridge.caller.Caller_RequestStartBase;

import org.json.JSONException;
import org.json.JSONObject;

public class Caller_RequestStart extends Caller_RequestStartBase {
    private JSONObject _jsonObject;
    private GameActivity _ac;

    @Override
    public void execute(JSONObject obj) {
        try {
            obj = getData(obj);
            _ac = getActivity();
            obj.put("rootURL", "https://cdn.game.example/");
            obj.put("configURL", "https://cdn.game.example/config_client.json");// Địa chỉ chứa các biến cấu hình
            obj.put("apkURL", "https://cdn.game.example/android/apk");//update app link
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The object is stored even when a put failed, so a partly filled object can still be
        // sent.
        _jsonObject = obj;

        if (getBridge().sdkInitSuccess) {
            sdkInitedHandle();
        }
    }

    public void sdkInitedHandle() {
        // Without a prior execute there is nothing to send, so a call that arrives first does
        // nothing.
        if (_jsonObject == null) return;
        String deviceId = Settings.Secure.getString(_ac.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            _jsonObject.put("deviceId", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        notifyUnity(_jsonObject);
    }
}
