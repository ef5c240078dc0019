package com.velberel.mu.bridge.utils;

/**
 * 桥工具类
 */
public class BridgeTools
{
}
