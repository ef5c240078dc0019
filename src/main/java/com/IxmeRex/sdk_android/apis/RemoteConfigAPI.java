package com.IxmeRex.sdk_android.apis;

import android.content.Context;

/**
 * The remote config values; data holds them by key.
 */
public class RemoteConfigAPI extends BaseAPI {
    public RemoteConfigAPI(Context context) {
        super(context, "config");
    }
}
