/*
 * Routes JSON requests from Unity to registered bridge components and sends replies back to the
 * Unity object "UIRoot". The constructor tags and registers a fixed set of callers and invokers.
 * call and invoke read the "method" field and dispatch to the first component whose tag matches
 * and whose interface kind fits. Each component receives awake(this) when added and dispose() in
 * onDestroy, and it reaches the activity and Unity through this bridge.
 */
package com.velberel.mu.bridge;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.velberel.mu.GameActivity;
import com.velberel.mu.bridge.caller.Caller_Alert;
import com.velberel.mu.bridge.caller.Caller_Dialog;
import com.velberel.mu.bridge.caller.Caller_Permission;
import com.velberel.mu.bridge.caller.Caller_Reboot;
import com.velberel.mu.bridge.caller.Caller_RequestLoginTypes;
import com.velberel.mu.bridge.caller.Caller_Toast;
import com.velberel.mu.bridge.interfaces.IBridgeCaller;
import com.velberel.mu.bridge.interfaces.IBridgeComponent;
import com.velberel.mu.bridge.interfaces.IBridgeInvoker;
import com.velberel.mu.bridge.invoker.Invoker_BuildConfig;
import com.velberel.mu.bridge.invoker.Invoker_NetworkStatus;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class UnityBridgeBase {

    private static final String LOG_TAG = "UnityBridge";

    /**
     * Components in registration order. Every lookup scans from the front, so when two components
     * match, the one registered first wins.
     */
    private ArrayList<IBridgeComponent> _components;

    public boolean sdkInitSuccess;

    private GameActivity _activity;

    public UnityBridgeBase(GameActivity activity) {

        this._components = new ArrayList<>();

        this._activity = activity;

        // Registration order here is also lookup order for getComponent and getComponentByTag.
        this.registerCall(BridgeMethod.REQUEST_DIALOG, new Caller_Dialog());
        this.registerCall(BridgeMethod.REQUEST_PERMISSION, new Caller_Permission());

        this.registerCall(BridgeMethod.REQUEST_LOGIN_TYPES, new Caller_RequestLoginTypes());

        this.registerCall(BridgeMethod.CALL_TOAST, new Caller_Toast());
        this.registerCall(BridgeMethod.CALL_REBOOT, new Caller_Reboot());
        this.registerCall(BridgeMethod.CALL_ALERT, new Caller_Alert());

        this.registerInvoke(BridgeMethod.INVOKE_NETWORK_STATUS, new Invoker_NetworkStatus());
        this.registerInvoke(BridgeMethod.INVOKE_GET_BUILD_CONFIG, new Invoker_BuildConfig());

    }


    /**
     * Protected so subclasses can register more callers. The tag is set before addComponent, so
     * awake already runs on a tagged component.
     */
    protected void registerCall(String tag, IBridgeCaller caller) {
        caller.setTag(tag);
        addComponent(caller);
    }

    private void registerInvoke(String tag, IBridgeInvoker invoker) {
        invoker.setTag(tag);
        addComponent(invoker);
    }

    /**
     * Fire-and-forget dispatch. A missing "method" key, an unknown method or an exception thrown
     * by the caller is only logged or printed, never passed back to Unity.
     */
    public void call(JSONObject data) {
        try {
            String method = data.getString("method");
            IBridgeCaller caller = getComponentByTag(method, IBridgeCaller.class);
            if (caller != null) caller.execute(data);
            else {
                Log.d(LOG_TAG, String.format("%s no found", method));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the invoker's result, or null when "method" is missing, no invoker matches, or
     * execute throws. A null result therefore cannot tell these cases apart from a genuine null.
     */
    public Object invoke(JSONObject data) {
        try {
            String method = data.getString("method");
            IBridgeInvoker invoker = getComponentByTag(method, IBridgeInvoker.class);
            if (invoker != null) {
                return invoker.execute(data);
            } else {
                Log.d(LOG_TAG, String.format("%s no found", method));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Appends the component, then calls awake with this bridge, and returns the same instance for
     * chaining.
     */
    public <T extends IBridgeComponent> T addComponent(T component) {
        this._components.add(component);
        component.awake(this);
        return component;
    }

    /**
     * Matches by type only, including subclasses and implementers. Returns the earliest match, or
     * null when none is registered.
     */
    public <T extends IBridgeComponent> T getComponent(Class<T> clazz) {
        int count = this._components.size();
        for (int i = 0; i < count; i++) {
            IBridgeComponent component = this._components.get(i);
            if (clazz.isInstance(component)) {
                return (T) component;
            }
        }
        return null;
    }

    /**
     * Both the tag and the type must match. A component with the right tag but the wrong interface
     * is skipped and the scan goes on, so a caller and an invoker can share a tag.
     */
    public <T extends IBridgeComponent> T getComponentByTag(String tag, Class<T> clazz) {
        int count = this._components.size();
        for (int i = 0; i < count; i++) {
            IBridgeComponent component = this._components.get(i);
            if (component.compareTag(tag)) {
                if (clazz.isInstance(component)) {
                    return (T) component;
                }
            }
        }
        return null;
    }


    public GameActivity getActivity() {
        return this._activity;
    }


    /**
     * Always targets the Unity object named "UIRoot". Only funcName selects the receiving method.
     */
    public void unitySendMessage(String funcName, String value) {
        UnityPlayer.UnitySendMessage("UIRoot", funcName, value);
    }

    public void unitySendMessage(String funcName) {
        unitySendMessage(funcName, "");
    }

    /**
     * Reads FLAG_DEBUGGABLE from the application info. Any exception, such as a null activity,
     * yields false.
     */
    public boolean isDebugMode() {
        boolean mode = false;
        try {
            mode = (_activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
        }
        return mode;
    }

    /**
     * Lifecycle hooks. A subclass overrides the ones it needs; the rest do nothing, but onDestroy
     * disposes the components.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    /**
     * Disposes components in registration order. The list is not cleared, so the components stay
     * reachable after disposal.
     */
    public void onDestroy() {
        for (IBridgeComponent component : _components) {
            component.dispose();
        }
    }

    public void onNewIntent(Intent intent) {
    }

    public void onBackPressed() {
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


}
