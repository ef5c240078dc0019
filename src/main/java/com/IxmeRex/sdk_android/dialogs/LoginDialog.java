/*
 * Sign-in screen: it checks both fields on the device, then posts them through LoginAPI. On
 * success it stores the tokens, user id, login type and user from the answer in DatabaseHelper,
 * and only then tells the LoginCallBack and AuthCallback registered with AccountListenerService.
 */
package com.IxmeRex.sdk_android.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.IxmeRex.sdk_android.AuthCallback;
import com.IxmeRex.sdk_android.LoginCallBack;
import com.IxmeRex.sdk_android.R;
import com.IxmeRex.sdk_android.apis.LoginAPI;
import com.IxmeRex.sdk_android.dialogs.core.CustomDialog;
import com.IxmeRex.sdk_android.helpers.CustomToast;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.IxmeRex.sdk_android.models.UserInfo;
import com.IxmeRex.sdk_android.models.UserLogin;
import com.IxmeRex.sdk_android.models.enums.LoginType;
import com.IxmeRex.sdk_android.services.AccountListenerService;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * The sign-in screen. A right account and password store the session, close the screen and reach
 * the LoginCallBack and AuthCallback; a failure shows the server's message and leaves it open.
 */
public class LoginDialog extends CustomDialog {
    public LoginDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login);
        // Back presses and taps outside can't close it, so the screen stays open until a sign-in
        // succeeds.
        setCancelable(false);
        findViewById(R.id.btnLogin).setOnClickListener(v -> login());
    }

    private void login() {
        // The account is trimmed but the password isn't, so any spaces in a password are sent as
        // typed.
        String account = ((EditText) findViewById(R.id.edtAccount)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.edtPassword)).getText().toString();
        // Empty fields stop here with a toast: no request is made and no callback runs.
        if (account.isEmpty() || password.isEmpty()) {
            CustomToast.makeText(getContext(), getContext().getString(R.string.SIGN_IN_empty_field), Toast.LENGTH_SHORT).show();
            return;
        }
        showLoadingView();
        new LoginAPI(getContext(), account, password) {
            @Override
            protected void onSuccess(JSONObject answer) {
                hideLoadingView();
                JSONObject data = answer.optJSONObject("data");
                // Gson maps data.user onto UserInfo, which supplies the id and username used
                // below.
                UserInfo user = new Gson().fromJson(data.optJSONObject("user").toString(), UserInfo.class);
                DatabaseHelper db = DatabaseHelper.getInstance();
                // The session is stored before any callback runs, because BaseAPI reads the access
                // token from DatabaseHelper for every later request, including any the game starts
                // from its callback.
                db.setAccessToken(data.optString("access_token"));
                db.setRefreshToken(data.optString("refresh_token"));
                db.setUserId(user.getId());
                db.setLoginType(LoginType.NEXT_ID);
                db.setUserInfo(user);
                dismiss();

                // The token handed out is read back from storage, not taken from the answer.
                UserLogin userLogin = new UserLogin(user.getId(), user.getUsername(), db.getAccessToken());
                // The LoginCallBack set by GameSDK.loginCallBack for this sign-in is told first,
                // then the AuthCallback.
                LoginCallBack loginCallBack = AccountListenerService.getInstance().getLoginCallBack();
                if (loginCallBack != null) {
                    loginCallBack.LoginThanhCong(userLogin);
                }
                AuthCallback authCallback = AccountListenerService.getInstance().getAuthListener();
                if (authCallback != null) {
                    authCallback.onLoginSuccess(userLogin);
                }
            }

            @Override
            protected void onError(String message, int code) {
                // A failed sign-in keeps the screen open with the fields still filled, so the user
                // can try again; both callbacks still hear of each failure.
                hideLoadingView();
                CustomToast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                LoginCallBack loginCallBack = AccountListenerService.getInstance().getLoginCallBack();
                if (loginCallBack != null) {
                    loginCallBack.LoginThatBai(message);
                }
                AuthCallback authCallback = AccountListenerService.getInstance().getAuthListener();
                if (authCallback != null) {
                    authCallback.onLoginFail(message);
                }
            }
        }.Request();
    }
}
