/*
 * Abstract base that bridge components extend. awake stores the bridge and takes the activity from
 * it, and the tag methods let components be told apart. notifyUnity looks up the bridge's
 * UnityNotifier component on first use and forwards JSON through it. awake must run before
 * getActivity, getBridge or notifyUnity give anything useful, since all three read fields that
 * only awake fills.
 */
package com.velberel.mu.bridge.interfaces;

import com.velberel.mu.GameActivity;
import com.velberel.mu.bridge.UnityBridgeBase;
import com.velberel.mu.bridge.unity.UnityNotifier;

import org.json.JSONObject;

/**
 * 桥组件抽象类
 */
public abstract class BridgeComponent implements IBridgeComponent
{
    // 活动对象实例
    private GameActivity _activity;
    // 标签
    private String _tag;
    // 桥实例
    private UnityBridgeBase _bridge;
    // 通知器
    private UnityNotifier _notifier;

    /*-------------------------------
    注意: awake并不能保证标签被设定!
     */

    /**
     * 获取活动实例
     * @return 实例对象
     */
    protected GameActivity getActivity()
    {
        return _activity;
    }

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
        // A null argument gives false even when no tag was set, so an untagged component never
        // matches.
        return tag != null && tag.equals(_tag);
    }

    /**
     * 获取桥实例
     * @return 实例
     */
    protected UnityBridgeBase getBridge()
    {
        return _bridge;
    }

    /**
     * 组件被唤醒执行
     * 可以保证桥实例与活动绑定, 执行一系列初始化操作
     * @param bridge 绑定的桥梁
     */
    @Override
    public void awake(UnityBridgeBase bridge)
    {
        _bridge         = bridge;
        // The activity is read once here, so getActivity returns null until awake has run.
        _activity       = bridge.getActivity();
    }

    /**
     * 组件即将被释放执行
     */
    @Override
    public void dispose()
    {

    }

    /**
     * 传递数据给unity侧
     * @param messageData 消息内容
     */
    protected void notifyUnity(JSONObject messageData)
    {
        ensureNotifier();
        if (_notifier != null) {
            _notifier.unitySendMessage(messageData);
        }
    }

    /**
     * 确保传递引用实例存在
     */
    private void ensureNotifier()
    {
        if (_notifier == null) {
            // The lookup is retried on each call while the bridge has no UnityNotifier. Once one
            // is found it is cached, and while none exists the message is dropped.
            _notifier = _bridge.getComponent(UnityNotifier.class);
        }
    }
}
