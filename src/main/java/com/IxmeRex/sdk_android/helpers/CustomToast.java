/*
 * Builds the SDK's toasts; callers still call show() on the Toast returned.
 */
package com.IxmeRex.sdk_android.helpers;

import android.content.Context;
import android.widget.Toast;

/**
 * The SDK's toasts.
 */
public class CustomToast {
    public static Toast makeText(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
