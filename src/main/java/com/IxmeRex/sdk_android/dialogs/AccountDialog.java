/*
 * Account screen built on CustomDialog: it fills its labels from the user stored in
 * DatabaseHelper, logs out by clearing that storage, and deletes the account through
 * DeleteAccountAPI. After each action it tells the AuthCallback held by AccountListenerService.
 * Logout dismisses the screen at once. Deletion dismisses it only after the server confirms; on
 * failure it shows the server's message and keeps the screen open.
 */
package com.IxmeRex.sdk_android.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.IxmeRex.sdk_android.AuthCallback;
import com.IxmeRex.sdk_android.GameSDK;
import com.IxmeRex.sdk_android.R;
import com.IxmeRex.sdk_android.apis.DeleteAccountAPI;
import com.IxmeRex.sdk_android.dialogs.core.CustomDialog;
import com.IxmeRex.sdk_android.helpers.CustomToast;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.IxmeRex.sdk_android.models.UserInfo;
import com.IxmeRex.sdk_android.services.AccountListenerService;

import org.json.JSONObject;

/**
 * The account screen: the signed-in user's name and id, logout, delete account and close.
 */
public class AccountDialog extends CustomDialog {
    public AccountDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_account);
        // With no stored user, the name and id labels keep the layout's text.
        UserInfo user = DatabaseHelper.getInstance().getUserInfo();
        if (user != null) {
            ((TextView) findViewById(R.id.txtUserName)).setText(user.getUsername());
            ((TextView) findViewById(R.id.txtUserId)).setText(getContext().getString(R.string.ACCOUNT_user_id, user.getId()));
        }
        findViewById(R.id.btnLogout).setOnClickListener(v -> {
            dismiss();
            // Storage is cleared before the AuthCallback runs, so the game is already signed out
            // when it is told.
            GameSDK.getInstance().logout();
            AuthCallback authCallback = AccountListenerService.getInstance().getAuthListener();
            if (authCallback != null) {
                authCallback.onLogoutSuccess();
            }
        });
        findViewById(R.id.btnDeleteAccount).setOnClickListener(v -> deleteAccount());
        findViewById(R.id.btnClose).setOnClickListener(v -> dismiss());
    }

    private void deleteAccount() {
        // The loading view stays up until either handler hides it; BaseAPI runs both handlers on
        // the main thread, so they may touch views.
        showLoadingView();
        new DeleteAccountAPI(getContext()) {
            @Override
            protected void onSuccess(JSONObject answer) {
                hideLoadingView();
                dismiss();
                // Clears the stored session the same way logout does, before the AuthCallback
                // hears of the deletion.
                DatabaseHelper.getInstance().clearDatabase();
                AuthCallback authCallback = AccountListenerService.getInstance().getAuthListener();
                if (authCallback != null) {
                    authCallback.onDeleteAccountSuccess();
                }
            }

            @Override
            protected void onError(String message, int code) {
                hideLoadingView();
                CustomToast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        }.Request();
    }
}
