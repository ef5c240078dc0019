package com.velberel.mu.bridge;

/**
 * Method names exchanged with Unity. Each value must match the "method" string on the Unity side
 * exactly.
 */
public class BridgeMethod {
    public static final String CALL_ALERT = "alert";
    public static final String CALL_TOAST = "toast";
    public static final String CALL_USER_INFO = "callUserInfo";
    public static final String CALL_DOWNLOAD_PROGRESS = "callAppDownloadProcess";

    /**
     * GameActivity checks for this code before forwarding permission results to
     * IPermissionReceiver.
     */
    public static final int CODE_REQUEST_UNITY_PERMISSION = 0;
    public static final int CODE_REQUEST_INSTALL_PERMISSION = 1;

    public static final String REQUEST_DIALOG = "dialog";
    public static final String REQUEST_LOGIN_TYPES = "requestLoginTypes";
    public static final String REQUEST_LOGIN = "requestLogin";
    public static final String REQUEST_CREATEROLE = "requestCreateRole";
    public static final String REQUEST_LEVELUP = "requestLevelUp";
    public static final String REQUEST_ENTERGAME = "requestEnterGame";
    public static final String REQUEST_CHARGE = "requestCharge";
    public static final String REQUEST_BALANCE = "requestBalance";
    public static final String REQUEST_START = "requestStart";
    public static final String CALL_LOGOUT = "logout";
    public static final String RECV_LOGOUT = "recvLogout";
    public static final String REQUEST_PERMISSION = "requestPermission";
    public static final String REQUEST_INSTALL = "requestInstaller";
    public static final String REQUEST_DOWNLOAD_PROGRESS = "requestAppDownloadProcess";
    public static final String GET_INAPP_PRICE = "getInAppPrice";

    /**
     * UnityBridge and Caller_Logout both send this same value to make Unity start login again.
     */
    public static final String START_LOGIN = "startLogin";


    public static final String CALL_POSTEVENT = "postevent";

    /**
     * 带视频广告的方式
     */
    public static final String CALL_LOAD_VIDEO = "loadvideo";
    public static final String CALL_SHOW_VIDEO = "showvideo";
    public static final String CALL_REBOOT = "reboot";

    public static final String INVOKE_NETWORK_STATUS = "getNetStatus";
    public static final String INVOKE_GET_BUILD_CONFIG = "getBuildConfig";

    public static final int DOWNLOAD_BY_UNITY = 0;
    public static final int DOWNLOAD_BY_ANDROID= 1;
}
