package com.velberel.mu.bridge.interfaces;

import com.velberel.mu.bridge.UnityBridgeBase;

/**
 * 桥组件
 */
public interface IBridgeComponent
{
    /**
     * 组件被唤醒执行
     * 可以保证桥实例与活动绑定, 执行一系列初始化操作
     * @param bridge 绑定的桥梁
     */
    void awake(UnityBridgeBase bridge);

    /**
     * 组件即将被释放执行
     */
    void dispose();

    /**
     * 设置标签
     * @param tag 标签名称
     */
    void setTag(String tag);

    /**
     * 获取标签
     * @return 标签
     */
    String getTag();

    /**
     * 比较标签是否一致
     * @param tag 待比较的标签
     * @return 比较结果
     */
    Boolean compareTag(String tag);
}
