/*
 * Sends bridge calls and invokes as Unity would and checks what comes back. The test reads replies
 * in UnityPlayer.messages, dialogs found on screen, toasts, started activities, notifications and
 * log entries through Robolectric shadows. Other tests drive the Android side directly: network
 * callbacks, permission results, the activity lifecycle and the default uncaught-exception handler
 * installed at start. Each test begins from the GameTestBase setup, so the activity is already
 * running and its startup messages are gone.
 */
package com.velberel.mu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;
import com.velberel.mu.bridge.BridgeManager;
import com.velberel.mu.bridge.unity.UnityNotifier;
import com.velberel.mu.bridge.utils.NetWatcher;
import com.velberel.mu.error.GlobalUnCaughtErrorHandler;
import com.velberel.mu.net.NotificationUtils;

import host.Start;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Unity's calls and invokes that the bridge answers itself, and the host side.
 */
public class BridgeTest extends GameTestBase {

    @Test
    public void requestStartRepliesWithDeviceAndAppInfo() throws Exception {
        // The expected values depend on the Robolectric device and on the app's build settings, so
        // changing either one changes this test.
        call("{\"method\":\"requestStart\"}");
        JSONObject reply = reply();
        assertEquals("requestStart", reply.getString("method"));
        // netStatus 1 is the value before any network callback has fired; the network test checks
        // the same starting value.
        assertEquals(1, reply.getInt("netStatus"));
        assertEquals("default", reply.getString("brand"));
        assertEquals("en_us", reply.getString("lang"));
        assertEquals("com.branelia.atlansglo", reply.getString("packageName"));
        // installDir is the public Downloads folder as Robolectric resolves it, the same folder
        // the installer test puts the APK in.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), reply.getString("installDir"));
        assertEquals("https://cdn.game.example/android/apk", reply.getString("apkURL"));
        assertEquals("5c1d0a9e7b3f2468", reply.getString("deviceId"));
    }

    @Test
    public void loginTypesAreNormalised() throws Exception {
        // Example of the normalising: "sdk,,guest," loses only its trailing comma, so the empty
        // entry between sdk and guest stays.
        call("{\"method\":\"requestLoginTypes\",\"LoginTypes\":\"sdk,,guest,\"}");
        assertEquals("sdk,,guest", reply().getString("LoginTypes"));
    }

    @Test
    public void dialogRepliesWithThePressedButton() throws Exception {
        call("{\"method\":\"dialog\",\"title\":\"Quit\",\"content\":\"Leave the game?\"}");
        // The reply is sent only after a button is pressed; CANCEL maps to result false.
        press("CANCEL");
        assertFalse(reply().getBoolean("result"));
        assertEquals("Leave the game?", reply().getString("content"));
    }

    @Test
    public void alertShowsOneButtonAndRepliesNothing() throws Exception {
        call("{\"method\":\"alert\",\"title\":\"Maintenance\",\"content\":\"Back soon\"}");
        // An alert has only an OK button, so the search for CANCEL returns null, and closing the
        // alert sends nothing back to Unity.
        assertNotNull(Start.find(Start.onScreen(), android.widget.TextView.class, "Back soon"));
        assertNull(Start.find(Start.onScreen(), android.widget.Button.class, "CANCEL"));
        press("OK");
        assertNull(Start.onScreen());
        assertNull(reply());
    }

    @Test
    public void toastShowsContent() throws Exception {
        call("{\"method\":\"toast\",\"content\":\"Saved\"}");
        // Only the newest toast's text is read, so the content of the second call has to be the
        // one shown.
        call("{\"method\":\"toast\",\"content\":\"Saved again\"}");
        assertEquals("Saved again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rebootCloseAppFinishesTheActivity() throws Exception {
        call("{\"method\":\"reboot\"}");
        // Later dismisses the reboot prompt without finishing the activity, so a second prompt is
        // needed to test Close App.
        press("Later");
        assertFalse(activity.isFinishing());
        call("{\"method\":\"reboot\"}");
        press("Close App");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionGrantedRepliesAtOnceElseAfterTheSystemAnswer() throws Exception {
        // Three rounds follow: a permission already granted, a request that is partly granted, and
        // one that is denied.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        call("{\"method\":\"requestPermission\",\"permission\":\"android.permission.CAMERA\"}");
        // A permission that is already granted is answered at once, and no system request is
        // recorded.
        assertTrue(reply().getBoolean("result"));
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Messages are cleared between rounds so that reply() cannot return the previous round's
        // answer.
        UnityPlayer.messages.clear();
        call("{\"method\":\"requestPermission\",\"permission\":\"android.permission.CAMERA,android.permission.RECORD_AUDIO\"}");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Of CAMERA and RECORD_AUDIO, only the permission not yet granted goes to the system, so
        // the request holds one name.
        assertEquals(1, request.requestedPermissions.length);
        // No reply is sent until onRequestPermissionsResult runs.
        assertNull(reply());
        activity.onRequestPermissionsResult(0, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(reply().getBoolean("result"));

        UnityPlayer.messages.clear();
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        call("{\"method\":\"requestPermission\",\"permission\":\"android.permission.CAMERA,android.permission.RECORD_AUDIO\"}");
        request = shadowOf(activity).getLastRequestedPermission();
        // With CAMERA now denied, both names are asked for; a single denial among the results
        // still makes result false.
        activity.onRequestPermissionsResult(0, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertFalse(reply().getBoolean("result"));
    }

    @Test
    public void installerGetsTheApkOrTheSettingFirst() throws Exception {
        String apk = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/game.apk";
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // An empty path starts no activity.
        call("{\"method\":\"requestInstaller\",\"path\":\"\"}");
        assertNull(shadowOf(activity).getNextStartedActivity());
        call("{\"method\":\"requestInstaller\",\"path\":\"" + apk + "\"}");
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The file is handed out as a FileProvider content URI, which the installer can read only
        // with FLAG_GRANT_READ_URI_PERMISSION, checked next.
        assertEquals("content://com.branelia.atlansglo.fileprovider/download/game.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Without permission to install packages, the bridge instead opens the unknown-sources
        // setting for a result with request code 1, and Unity gets no reply at this point.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        call("{\"method\":\"requestInstaller\",\"path\":\"" + apk + "\"}");
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals(1, settings.requestCode);
        assertNull(reply());
    }

    @Test
    public void downloadProgressPostsThePercent() throws Exception {
        // Worked percent: 512 of 2048 bytes is 25, posted against a maximum of 100 and shown as
        // Loaded:25%.
        call("{\"method\":\"callAppDownloadProcess\",\"loaded\":512,\"total\":2048}");
        // The notification is looked up under the app icon's resource id as its notification id.
        Notification notification = shadowOf(notificationManager()).getNotification(R.drawable.app_icon);
        assertEquals(25, notification.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(100, notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals("Loaded:25%", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("download_progress", notification.getChannelId());
    }

    @Test
    public void networkChangesReachUnityAndTheStatusCalls() throws Exception {
        assertEquals(1, BridgeManager.netStatus());
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            // The same Wi-Fi capabilities arrive twice on every registered callback, yet Unity
            // gets only one OnNetworkChanged, so an unchanged status is not sent again.
            callback.onCapabilitiesChanged(ShadowNetwork.newInstance(7), wifi);
            callback.onCapabilitiesChanged(ShadowNetwork.newInstance(7), wifi);
        }
        assertEquals(List.of("UIRoot.OnNetworkChanged 3"), UnityPlayer.messages);
        assertEquals(3, BridgeManager.netStatus());
        // The status shows up three ways: the push message, BridgeManager.netStatus() and the
        // getNetStatus invoke, and all three report 3 for Wi-Fi.
        assertEquals(3, BridgeManager.unityInvoke("{\"method\":\"getNetStatus\"}"));

        // Clearing the active network before onLost makes the status 0, which is appended after
        // the earlier 3.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(ShadowNetwork.newInstance(7));
        }
        assertEquals(List.of("UIRoot.OnNetworkChanged 3", "UIRoot.OnNetworkChanged 0"), UnityPlayer.messages);
        assertEquals(0, BridgeManager.netStatus());
    }

    @Test
    public void buildConfigInvokeReturnsTypeAndChannel() throws Exception {
        JSONObject config = new JSONObject((String) BridgeManager.unityInvoke("{\"method\":\"getBuildConfig\"}"));
        assertEquals("release", config.getString("buildType"));
        assertEquals("dev", config.getString("channel"));
        // An unknown invoke name returns null rather than throwing.
        assertNull(BridgeManager.unityInvoke("{\"method\":\"noSuchInvoke\"}"));
    }

    @Test
    public void logLevelsMapToAndroidLog() {
        // The mapping checked below: 2 goes to WARN, 3 to DEBUG and 0 to ERROR, all under the tag
        // unity.
        BridgeManager.log("careful", 2);
        BridgeManager.log("details", 3);
        BridgeManager.log("broken", 0);
        List<Integer> levels = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("unity")) {
            levels.add(item.type);
        }
        assertEquals(List.of(Log.WARN, Log.DEBUG, Log.ERROR), levels);
    }

    @Test
    public void activityStartAndLifecycle() {
        // Setup installed the crash handler, registered the NetWatcher and UnityNotifier
        // components and set the static instance.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof GlobalUnCaughtErrorHandler);
        assertNotNull(GameActivity.getBridge().getComponent(NetWatcher.class));
        assertNotNull(GameActivity.getBridge().getComponent(UnityNotifier.class));
        assertSame(activity, GameActivity.getInstance());
        // The screen stays on only while the activity is resumed.
        assertTrue(keepsScreenOn());

        controller.pause();
        assertFalse(keepsScreenOn());
        assertTrue(activity.paused() && activity.mUnityPlayer.isPaused());
        controller.resume();
        assertTrue(keepsScreenOn());
        assertFalse(activity.paused() || activity.mUnityPlayer.isPaused());

        // Back returns false and does not finish the activity.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
        // Destroying the activity must also destroy the Unity player.
        controller.pause().stop().destroy();
        assertTrue(activity.mUnityPlayer.isDestroyed());
    }

    @Test
    public void notificationUtilsShowsAndCancelsProgress() {
        NotificationUtils.showNotificationProgress(activity, "Patch", "downloading", 7, "patch", 30, 60);
        // The second call uses a different id, 8, on the same channel, so one notification is left
        // after 7 is cancelled.
        NotificationUtils.showNotificationProgress(activity, "Patch", "downloading", 8, "patch", 60, 60);
        Notification notification = shadowOf(notificationManager()).getNotification(7);
        // Id 7 still shows its own 30 of 60, untouched by the second call.
        assertEquals(30, notification.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(60, notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals("patch", notification.getChannelId());

        NotificationUtils.cancelNotification(activity, 7);
        assertNull(shadowOf(notificationManager()).getNotification(7));
        assertEquals(1, shadowOf(notificationManager()).size());
        NotificationUtils.cancelAllNotifications(activity);
        assertEquals(0, shadowOf(notificationManager()).size());
    }

    @Test
    public void uncaughtExceptionIsLoggedAndHandedOn() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // The recording handler has to be the default before the activity is built, because the
        // handler installed at setup hands each error on to the one it replaced.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn.add(error));
        try {
            Robolectric.buildActivity(GameActivity.class).setup();
            RuntimeException crash = new RuntimeException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(List.of(crash), handedOn);
            // The crash is also logged, with its throwable, under the tag GlobalUnCaughtError.
            assertSame(crash, ShadowLog.getLogsForTag("GlobalUnCaughtError").get(0).throwable);
        } finally {
            // Restoring the previous default keeps later tests from running with a handler chained
            // to this list.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /**
     * The test checks FLAG_KEEP_SCREEN_ON on the activity's window to see whether the screen is
     * kept on.
     */
    private boolean keepsScreenOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
