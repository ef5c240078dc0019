package com.IxmeRex.sdk_android;

import android.app.Activity;
import android.content.Intent;

import com.IxmeRex.sdk_android.apis.RemoteConfigAPI;
import com.IxmeRex.sdk_android.apis.TrackEventAPI;
import com.IxmeRex.sdk_android.apis.listener.PaymentResponseListener;
import com.IxmeRex.sdk_android.dialogs.AccountDialog;
import com.IxmeRex.sdk_android.dialogs.LoginDialog;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.IxmeRex.sdk_android.services.AccountListenerService;
import com.IxmeRex.sdk_android.services.GooglePlayBillingService;

import org.json.JSONObject;

/**
 * Entry point of the IxmeRex SDK. init(Activity) must run before any other call.
 */
public class GameSDK {
    private static volatile GameSDK _instance;

    private Activity _activity;
    private GooglePlayBillingService _billingService;
    private JSONObject _remoteConfig = new JSONObject();

    public static GameSDK getInstance() {
        if (_instance == null) {
            synchronized (GameSDK.class) {
                if (_instance == null) {
                    _instance = new GameSDK();
                }
            }
        }
        return _instance;
    }

    /**
     * Run after the AuthCallback is set: the billing service captures it here.
     */
    public void init(Activity activity) {
        _activity = activity;
        DatabaseHelper.getInstance(activity);
        _billingService = new GooglePlayBillingService(activity);
        new RemoteConfigAPI(activity) {
            @Override
            protected void onSuccess(JSONObject answer) {
                _remoteConfig = answer.optJSONObject("data");
            }
        }.Request();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onResume() {
        _billingService.onResume();
    }

    /**
     * Opens the sign-in screen; its result goes to loginCallBack and to the AuthCallback.
     */
    public void loginCallBack(LoginCallBack loginCallBack) {
        AccountListenerService.getInstance().setLoginCallBack(loginCallBack);
        new LoginDialog(_activity).show();
    }

    /**
     * Clears the session. The game's own logout tells Unity itself; the account screen's logout
     * tells it through the AuthCallback.
     */
    public void logout() {
        DatabaseHelper.getInstance().clearDatabase();
    }

    public void showInfo() {
        new AccountDialog(_activity).show();
    }

    public void trackEventRole(String json) {
        new TrackEventAPI(_activity, json).Request();
    }

    /**
     * The value of the remote config fetched in init; false when absent.
     */
    public boolean getRemoteConfigBoolean(String key) {
        return _remoteConfig.optBoolean(key, false);
    }

    public void payment(String product, String serverId, String roleId, String userId, PaymentResponseListener listener) {
        _billingService.payment(product, serverId, roleId, userId, listener);
    }

    public void getInAppProductPrice(String productId, GooglePlayBillingService.ProductPriceListener listener) {
        _billingService.getProductPrice(productId, listener);
    }
}
