/*
 * A Dialog subclass whose two methods show the view with id loadingView (VISIBLE) or hide it
 * (GONE); when the current content has no such view, both calls do nothing.
 */
package com.IxmeRex.sdk_android.dialogs.core;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.IxmeRex.sdk_android.R;

public class CustomDialog extends Dialog {
    public CustomDialog(Context context) {
        super(context);
    }

    public void showLoadingView() {
        RelativeLayout loadingView = findViewById(R.id.loadingView);
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoadingView() {
        RelativeLayout loadingView = findViewById(R.id.loadingView);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

}
