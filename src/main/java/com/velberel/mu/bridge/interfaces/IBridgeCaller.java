package com.velberel.mu.bridge.interfaces;

import org.json.JSONObject;

/**
 * 桥有参调用者
 */
public interface IBridgeCaller extends IBridgeComponent
{
    /**
     * 执行桥方法
     * @param data 调用参数
     */
    void execute(JSONObject data);
}
