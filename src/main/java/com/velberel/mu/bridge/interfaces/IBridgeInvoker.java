package com.velberel.mu.bridge.interfaces;

import org.json.JSONObject;

/**
 * 桥带返回值调用者
 */

public interface IBridgeInvoker extends IBridgeComponent
{
    /**
     * 执行桥方法
     * @param data 调用参数
     * @return 执行返回结果
     */
    Object execute(JSONObject data);
}
