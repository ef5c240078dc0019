package com.io.link;

public class BurstLink {

    public static void InitNativeLib(String path, String appCachePath, int patchprov) {
        // init is native, so these three libraries are loaded before it is called.
        System.loadLibrary("main");
        System.loadLibrary("unity");
        System.loadLibrary("burstlink");
        init(path, appCachePath, patchprov);
    }

    public static native void init(String path, String appCachePath, int patchprov);

    public static native int getPatchVer();
}
