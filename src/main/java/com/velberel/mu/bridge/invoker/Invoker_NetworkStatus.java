/*
 * Returns the status bitmask kept by the bridge's NetWatcher component, or 0 when the bridge has
 * no such component. The data argument is ignored.
 */
package com.velberel.mu.bridge.invoker;

import com.velberel.mu.bridge.interfaces.BridgeComponent;
import com.velberel.mu.bridge.interfaces.IBridgeInvoker;
import com.velberel.mu.bridge.utils.NetWatcher;

import org.json.JSONObject;

public class Invoker_NetworkStatus extends BridgeComponent implements IBridgeInvoker
{
    @Override
    public Object execute(JSONObject data)
    {
        NetWatcher watcher = getBridge().getComponent(NetWatcher.class);
        return watcher != null ? watcher.status() : 0;
    }
}
