package com.velberel.mu.bridge.interfaces;

/**
 * 权限响应接口
 */

public interface IPermissionReceiver extends IBridgeComponent
{
    /**
     * 权限响应
     * @param requestCode 请求代码
     * @param permissions 请求权限
     * @param grantResults 授权响应
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
