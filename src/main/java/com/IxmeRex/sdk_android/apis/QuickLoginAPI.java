package com.IxmeRex.sdk_android.apis;

import android.content.Context;
import android.net.Uri;

import com.IxmeRex.sdk_android.helpers.DatabaseHelper;

/**
 * The top-up web page, opened signed in with the stored session.
 */
public class QuickLoginAPI extends BaseAPI {
    public QuickLoginAPI(Context context) {
        super(context, "quick-login");
    }

    public String getFullUrl() {
        return getUrl() + "?token=" + Uri.encode(DatabaseHelper.getInstance(context).getAccessToken());
    }
}
