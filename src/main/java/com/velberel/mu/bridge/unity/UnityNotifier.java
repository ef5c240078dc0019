/*
 * Sends JSON to Unity by calling the method "Call" on the object "UIRoot". unitySendMessage always
 * sends. sendMessageAsActive first asks the activity whether it is paused and drops the message if
 * so.
 */
package com.velberel.mu.bridge.unity;

import com.unity3d.player.UnityPlayer;
import com.velberel.mu.bridge.interfaces.BridgeComponent;

import org.json.JSONObject;

/**
 * 传递消息给Unity
 */
public class UnityNotifier extends BridgeComponent
{
    /**
     * 发送消息给unity
     * @param messageData 消息对象
     */
    public void unitySendMessage(JSONObject messageData)
    {
        UnityPlayer.UnitySendMessage("UIRoot", "Call", messageData.toString());
    }

    /**
     * 激活时发送消息
     * @param messageData 消息对象
     */
    public void sendMessageAsActive(JSONObject messageData)
    {
        // A message sent while paused is lost, not queued; getActivity needs awake to have run
        // first.
        if (getActivity().paused()) {
            return;
        }
        UnityPlayer.UnitySendMessage("UIRoot", "Call", messageData.toString());
    }
}
