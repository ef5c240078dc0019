/*
 * Tracks device connectivity and pushes changes to Unity. awake keeps the bridge and activity,
 * then creates a WatcherHigh callback that registers with ConnectivityManager and computes the
 * status from the active network at once. Each callback folds network presence and the Wi-Fi
 * transport into a bitmask that set_status stores. Only a changed value is sent to Unity as
 * "OnNetworkChanged" through the static GameActivity bridge. status() reads the stored value, and
 * dispose unregisters the callback, so it must come after awake.
 */
package com.velberel.mu.bridge.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.util.Log;

import com.velberel.mu.GameActivity;
import com.velberel.mu.bridge.BridgeMethod;
import com.velberel.mu.bridge.UnityBridgeBase;
import com.velberel.mu.bridge.interfaces.IBridgeComponent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络监测者
 */
public class NetWatcher implements IBridgeComponent
{
    private GameActivity _activity;
    /**
     * Volatile because system network callbacks and status() callers may run on different threads.
     */
    private volatile int _status = 0;
    private static final int CONNECT    = 1;
    /**
     * WIFI is only ever set together with CONNECT, so the status is 0, 1 or 3.
     */
    private static final int WIFI       = 2;

    @Override
    public void awake(UnityBridgeBase bridge)
    {
        _activity = bridge.getActivity();
        _bridge = bridge;
        // _activity must already be set here, because WatcherHigh.awake reads it to get the
        // application context.
        _watcher = new WatcherHigh();
        _watcher.awake(this);
        Log.d("NetWatch", "high");
    }

    private WatcherHigh _watcher;
    private String _tag;
    /**
     * 设置标签
     * @param tag 标签名称
     */
    @Override
    public void setTag(String tag)
    {
        _tag = tag;
    }


    @Override
    public String getTag()
    {
        return _tag;
    }

    /**
     * 比较标签是否对等
     * @param tag 待比较的标签
     * @return 是否对等
     */
    @Override
    public Boolean compareTag(String tag)
    {
        return tag != null && tag.equals(_tag);
    }

    public int status()
    {
        return _status;
    }

    private void set_status(int status)
    {
        // The same value sends nothing, so repeated callbacks for an unchanged state stay quiet.
        // Because the start value is 0, a first check that finds no network sends nothing either.
        if (_status == status) {
            return;
        }
         _status = status;
        // This goes through the static GameActivity bridge, not the _bridge field.
        GameActivity.getBridge().unitySendMessage("OnNetworkChanged", Integer.toString(status));
    }

    private UnityBridgeBase _bridge;
    private void toast(String msg)
    {
        JSONObject b = new JSONObject();
        try {
            b.put("method", BridgeMethod.CALL_TOAST);
            b.put("content", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On a JSON error the request is still handed to the bridge with whichever fields were
        // set.
        _bridge.call(b);
    }

    /**
     * Needs awake to have run, or _watcher is null.
     */
    @Override
    public void dispose()
    {
        // The callback registered in awake holds this watcher and its activity until it is removed.
        _watcher._manager.unregisterNetworkCallback(_watcher);
    }


    private static class WatcherHigh extends ConnectivityManager.NetworkCallback
    {
        private NetWatcher _host;
        private ConnectivityManager _manager;

        private void awake(NetWatcher host)
        {
            _host = host;
            Context context = host._activity.getApplicationContext();
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            _manager = manager;
            // When a request has several transport types, a network that has any one of them
            // matches.
            NetworkRequest req = (new NetworkRequest.Builder())
                    .addTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH)
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                    .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
                    .build();
            manager.registerNetworkCallback(req, this);

            // The active network is read directly, so the status is set without waiting for the
            // first callback.
            Network nw = manager.getActiveNetwork();
            NetworkCapabilities caps = null;
            if (nw != null) {
                caps = manager.getNetworkCapabilities(nw);
            }

            // With no active network, both arguments are null and the status becomes 0.
            onCapabilitiesChanged(nw, caps);
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities)
        {
            int status = 0;
            if (network != null) {
                // Example: a Wi-Fi network with capabilities gives 1|2 = 3, a cellular one gives
                // 1, and a null network gives 0 whatever the capabilities are.
                status = CONNECT;
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        status |= WIFI;
                    }
                }
            }
            _host.set_status(status);
        }

        @Override
        public void onLost(Network network)
        {
            // The status falls back to the active network that is left, or 0 with none.
            Network nw = _manager.getActiveNetwork();
            // If the lost network is still reported as active, a null network is passed and the
            // status becomes 0.
            onCapabilitiesChanged(network.equals(nw) ? null : nw, nw == null ? null : _manager.getNetworkCapabilities(nw));
        }
    }
}
