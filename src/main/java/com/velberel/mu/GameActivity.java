package com.velberel.mu;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.velberel.mu.bridge.BridgeMethod;
import com.velberel.mu.bridge.UnityBridgeBase;
import com.velberel.mu.bridge.interfaces.IPermissionReceiver;
import com.velberel.mu.bridge.unity.UnityNotifier;
import com.velberel.mu.bridge.utils.NetWatcher;
import com.velberel.mu.error.GlobalUnCaughtErrorHandler;

public class GameActivity extends UnityPlayerActivity {


    /**
     * Set in onCreate; before that getInstance returns null and getAssetManager throws.
     */
    private static GameActivity instance;
    /**
     * Created in onCreate; every lifecycle forward below expects onCreate to have run first.
     */
    private static UnityBridgeBase bridge;
    private boolean _paused;

    public static UnityBridgeBase getBridge() {
        return bridge;
    }
    public static GameActivity getInstance() {return instance;}
    public static AssetManager getAssetManager(){return instance.getAssets();}
    public boolean paused(){
        return _paused;
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        GlobalUnCaughtErrorHandler handler = new GlobalUnCaughtErrorHandler();
        handler.init(getApplicationContext());
        instance = this;
        // Components are added before bridge.onCreate runs, so they are already registered during
        // it.
        bridge = new UnityBridge(this);
        bridge.addComponent(new NetWatcher());
        bridge.addComponent(new UnityNotifier());
        //保持亮屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        bridge.onCreate(saveInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause clears the keep-screen-on flag, so it is added again on every resume.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        _paused = false;
        bridge.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        _paused = true;
        bridge.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        bridge.onStop();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        bridge.onStart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        bridge.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only CODE_REQUEST_UNITY_PERMISSION is also passed to the IPermissionReceiver component,
        // and only when one is registered.
        if(requestCode == BridgeMethod.CODE_REQUEST_UNITY_PERMISSION) {
            IPermissionReceiver receiver = bridge.getComponent(IPermissionReceiver.class);
            if (receiver != null) {
                receiver.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The bridge receives the result before the superclass does.
        bridge.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        bridge.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        bridge.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        bridge.onBackPressed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        bridge.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        bridge.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bridge.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Log.d("kxd","onKeyDown, keyCode = " + keyCode);
        // The back key is not passed to the superclass here, and returning false reports it as
        // unhandled. Other keys keep the default handling.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            Log.d("kxd","onKeyDown, KEYCODE_BACK = " + keyCode);
            return false;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }
}
