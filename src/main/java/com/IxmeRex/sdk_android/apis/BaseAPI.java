package com.IxmeRex.sdk_android.apis;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.IxmeRex.sdk_android.R;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Shared base of the SDK server requests. Request() posts params as JSON to the SDK server
 * (R.string.sdk_base_url plus the path) on a background thread, with the stored access token. The
 * answer {code, message, data} comes back on the main thread: code 0 to onSuccess, any other code,
 * or -1 when the server can't be reached, to onError.
 */
public abstract class BaseAPI {
    private static final String TAG = "BaseAPI";

    protected final Context context;
    protected final JSONObject params = new JSONObject();
    private final String path;

    protected BaseAPI(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    protected String getUrl() {
        return context.getString(R.string.sdk_base_url) + path;
    }

    public void Request() {
        final String url = getUrl();
        final String token = DatabaseHelper.getInstance(context).getAccessToken();
        final String body = params.toString();
        final Handler main = new Handler(Looper.getMainLooper());
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                final JSONObject answer = post(url, token, body);
                final int code = answer.optInt("code", -1);
                main.post(() -> {
                    if (code == 0) {
                        onSuccess(answer);
                    } else {
                        onError(answer.optString("message"), code);
                    }
                });
            } catch (Exception e) {
                Log.w(TAG, url + ": " + e);
                main.post(() -> onError(String.valueOf(e.getMessage()), -1));
            }
        });
    }

    private static JSONObject post(String url, String token, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + token);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
                return new JSONObject(in.useDelimiter("\\A").next());
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The whole answer of a request that succeeded: "message", and "data" where the server sends it.
     */
    protected void onSuccess(JSONObject answer) {
    }

    protected void onError(String message, int code) {
        Log.w(TAG, path + " failed (" + code + "): " + message);
    }
}
