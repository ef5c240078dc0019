/*
 * Base caller that fills the request with device and app details and echoes it to Unity. These are
 * network status from the registered NetWatcher component, fixed brand, mode and version values,
 * the locale as a lowercase tag, the API level, the public Downloads path and the package name.
 */
package com.velberel.mu.bridge.caller;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;

import com.velberel.mu.bridge.interfaces.BridgeComponent;
import com.velberel.mu.bridge.interfaces.IBridgeCaller;
import com.velberel.mu.bridge.utils.NetWatcher;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Caller_RequestStartBase extends BridgeComponent implements IBridgeCaller {

    @Override
    public void execute(JSONObject data) {
        data = this.getData(data);
        this.notifyUnity(data);
    }

    protected JSONObject getData(JSONObject data) {

        // A NetWatcher must be registered on the bridge. Otherwise getComponent returns null, and
        // status() throws a NullPointerException that the JSONException handler does not catch.
        NetWatcher watcher = this.getBridge().getComponent(NetWatcher.class);

        try {
            data.put("netStatus", watcher.status());
            data.put("brand", "default");
            data.put("mode", "release");
            data.put("lang", this.get_lang());
            // The key is spelled "skdVersion"; its value is the device API level as an integer.
            data.put("skdVersion", Build.VERSION.SDK_INT);
            data.put("versionCode", 1);
            data.put("versionName", "1.0.35");
            data.put("installDir", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
            data.put("packageName", this.getActivity().getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }


    private String get_lang() {
        Configuration config = this.getActivity().getResources().getConfiguration();
        Locale locale = get_locale_high(config);

        // Example: language "en" and country "US" give "en_US", then "en_us". An empty country
        // gives "en_".
        String lang = locale.getLanguage() + "_" + locale.getCountry();
        lang = lang.toLowerCase();
        return lang;
    }

    private Locale get_locale_low(Configuration config) {
        return config.locale;
    }

    @SuppressLint({"ObsoleteSdkInt", "NewApi"})
    private Locale get_locale_high(Configuration config) {
        // getLocales is an API 24 method. get(0) returns the highest-priority locale in the user's
        // list.
        return config.getLocales().get(0);
    }
}
