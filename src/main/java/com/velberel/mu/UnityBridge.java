package com.velberel.mu;

import static com.velberel.mu.bridge.BridgeMethod.CALL_DOWNLOAD_PROGRESS;
import static com.velberel.mu.bridge.BridgeMethod.CALL_LOGOUT;
import static com.velberel.mu.bridge.BridgeMethod.CALL_USER_INFO;
import static com.velberel.mu.bridge.BridgeMethod.GET_INAPP_PRICE;
import static com.velberel.mu.bridge.BridgeMethod.REQUEST_BALANCE;
import static com.velberel.mu.bridge.BridgeMethod.REQUEST_CHARGE;
import static com.velberel.mu.bridge.BridgeMethod.REQUEST_CREATEROLE;
import static com.velberel.mu.bridge.BridgeMethod.REQUEST_ENTERGAME;
import static com.velberel.mu.bridge.BridgeMethod.REQUEST_INSTALL;
import static com.velberel.mu.bridge.BridgeMethod.REQUEST_LEVELUP;
import static com.velberel.mu.bridge.BridgeMethod.REQUEST_LOGIN;
import static com.velberel.mu.bridge.BridgeMethod.REQUEST_START;
import static com.velberel.mu.bridge.BridgeMethod.START_LOGIN;

import android.content.Intent;
import android.os.Bundle;

import com.IxmeRex.sdk_android.AuthCallback;
import com.IxmeRex.sdk_android.GameSDK;
import com.IxmeRex.sdk_android.models.UserLogin;
import com.IxmeRex.sdk_android.services.AccountListenerService;
import com.velberel.mu.bridge.Caller_DownloadApkProgress;
import com.velberel.mu.bridge.Caller_GetInAppPrice;
import com.velberel.mu.bridge.Caller_Installer;
import com.velberel.mu.bridge.Caller_Logout;
import com.velberel.mu.bridge.Caller_RequestBalance;
import com.velberel.mu.bridge.Caller_RequestCharge;
import com.velberel.mu.bridge.Caller_RequestCreateRole;
import com.velberel.mu.bridge.Caller_RequestEnterGame;
import com.velberel.mu.bridge.Caller_RequestLevelUp;
import com.velberel.mu.bridge.Caller_RequestLogin;
import com.velberel.mu.bridge.Caller_RequestStart;
import com.velberel.mu.bridge.Caller_UserInfo;
import com.velberel.mu.bridge.UnityBridgeBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps BridgeMethod names to their callers and relays IxmeRex GameSDK account events to Unity.
 */
class UnityBridge extends UnityBridgeBase {

    private GameActivity _ac;

    UnityBridge(GameActivity ac){
        super(ac);
        _ac = ac;
        registerCall(REQUEST_START, new Caller_RequestStart());
        registerCall(REQUEST_LOGIN, new Caller_RequestLogin());
        registerCall(REQUEST_INSTALL, new Caller_Installer());
        registerCall(REQUEST_CREATEROLE, new Caller_RequestCreateRole());
        registerCall(REQUEST_ENTERGAME, new Caller_RequestEnterGame());
        registerCall(REQUEST_LEVELUP, new Caller_RequestLevelUp());
        registerCall(REQUEST_CHARGE, new Caller_RequestCharge());
        registerCall(REQUEST_BALANCE, new Caller_RequestBalance());
        registerCall(GET_INAPP_PRICE, new Caller_GetInAppPrice());
        registerCall(CALL_LOGOUT, new Caller_Logout());
        registerCall(CALL_USER_INFO,new Caller_UserInfo());
        registerCall(CALL_DOWNLOAD_PROGRESS,new Caller_DownloadApkProgress()); // 下载进度
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        // This replaces the base onCreate. Only SDK setup runs here.
        initSDK();

    }

    private void initSDK() {
        // The auth listener is set before GameSDK init runs. The login and payment callbacks are
        // empty, so Unity gets no message for them from here.
        AccountListenerService.getInstance().setAuthListener(new AuthCallback() {
            @Override public void onLoginSuccess(UserLogin data) {
            }

            @Override public void onLoginFail(String error) {
            }

            // Logout and account deletion both send method START_LOGIN through "Call".
            @Override public void onLogoutSuccess() {
                try {
                    JSONObject json = new JSONObject();

                    json.put("method", START_LOGIN);
                    unitySendMessage("Call", json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override public void onPaymentInit(String orderId) {
            }

            @Override public void onPaymentCompleted(String orderId) {
            }

            @Override public void onPaymentFail(String orderId) {
            }

            @Override public void onDeleteAccountSuccess() {
                try {
                    JSONObject json = new JSONObject();

                    json.put("method", START_LOGIN);
                    unitySendMessage("Call", json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        GameSDK.getInstance().init(_ac);
        // Set as soon as init returns, without waiting for any result from the SDK.
        this.sdkInitSuccess = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the SDK receives activity results and resume events here; the base handlers are not
        // called.
        GameSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume(){
        GameSDK.getInstance().onResume();

    }
}
