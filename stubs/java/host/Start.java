/*
 * Drives GameActivity under Robolectric from standard-input commands in place of a phone and the
 * engine's C# side, so unlike a real device each permission answer, button press, typed field and
 * push message happens only when an input line asks for it.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.IxmeRex.sdk_android.services.PushNotificationService;
import com.google.firebase.messaging.RemoteMessage;
import com.velberel.mu.GameActivity;
import com.velberel.mu.bridge.BridgeManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The start, the host's part: plays the phone's launcher and Unity's C# side. Boots GameActivity
 * under Robolectric with the SDK server stand-in running, then reads lines from standard input:
 * "call {json}" and "invoke {json}" go to BridgeManager, "static Class.method [args]" calls a static
 * method as Unity's C# side does (e.g. BridgeManager.log, BurstLink), "push {json}" delivers a
 * Firebase message (its data keys) to PushNotificationService, "press text" clicks that button of the
 * dialog on screen (Allow or Deny answers a permission request), "type field text" fills the field
 * of that hint. After each line it prints what Unity received, the dialogs, toasts, notifications,
 * permission requests and activities shown, what Unity logged, and whether the game finished.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final Set<String> notifications = new HashSet<>();
    private int dialogs;
    private int toasts;
    private int logs;
    private ShadowActivity.PermissionsRequest lastRequest;
    private Intent permissions;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        SdkServer server = SdkServer.start();
        try {
            preparePhone();
            GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
            settle();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while (!activity.isFinishing() && (line = in.readLine()) != null) {
                String[] words = line.trim().split(" ", 2);
                String rest = words.length > 1 ? words[1] : "";
                try {
                    if (words[0].equals("call")) {
                        BridgeManager.unityCall(rest);
                    } else if (words[0].equals("invoke")) {
                        System.out.println("invoke -> " + BridgeManager.unityInvoke(rest));
                    } else if (words[0].equals("static")) {
                        System.out.println("static -> " + callStatic(rest));
                    } else if (words[0].equals("push")) {
                        JSONObject json = new JSONObject(rest);
                        Bundle message = new Bundle();
                        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            message.putString(key, json.getString(key));
                        }
                        Robolectric.buildService(PushNotificationService.class).create().get().onMessageReceived(new RemoteMessage(message));
                    } else if (words[0].equals("press")) {
                        press(activity, rest);
                    } else if (words[0].equals("type")) {
                        String[] field = rest.split(" ", 2);
                        EditText edit = find(onScreen(), EditText.class, field[0]);
                        if (edit == null) {
                            System.out.println("no field " + field[0] + " on screen");
                        } else {
                            edit.setText(field.length > 1 ? field[1] : "");
                        }
                    } else if (!line.isBlank()) {
                        System.out.println("? call {json} | invoke {json} | static Class.method [args] | push {json} | press <button> | type <field> <text>");
                    }
                } catch (Exception e) {
                    System.out.println("error: " + (e instanceof InvocationTargetException ? e.getCause() : e));
                }
                settle();
                report(activity);
            }
            System.out.println(activity.isFinishing() ? "game finished" : "end of input");
        } finally {
            server.stop();
        }
    }

    /**
     * Sets the phone up as a device has it: its own id (requestStart's deviceId), and the public
     * folders (installDir) on its external storage.
     */
    public static void preparePhone() {
        // The secure Android ID here is one fixed string for every run, whereas on Android 8 and
        // later a device gives each app signing key and user its own value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5c1d0a9e7b3f2468");
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /**
     * Waits for the SDK's background requests and runs what they post to the main thread, until
     * both are quiet.
     */
    public static void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (true) {
            CountDownLatch requestsDone = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(requestsDone::countDown);
            requestsDone.await(10, TimeUnit.SECONDS);
            if (main.isIdle()) {
                return;
            }
            main.idle();
        }
    }

    /** Calls "package.Class.method [json args]" with the arguments of a JSON array. */
    private static Object callStatic(String line) throws Exception {
        String[] parts = line.split(" ", 2);
        int dot = parts[0].lastIndexOf('.');
        JSONArray json = new JSONArray(parts.length > 1 ? parts[1] : "[]");
        for (Method method : Class.forName(parts[0].substring(0, dot)).getMethods()) {
            if (method.getName().equals(parts[0].substring(dot + 1)) && method.getParameterCount() == json.length()) {
                Object[] args = new Object[json.length()];
                for (int i = 0; i < args.length; i++) {
                    args[i] = method.getParameterTypes()[i] == int.class ? json.getInt(i) : json.get(i);
                }
                return method.invoke(null, args);
            }
        }
        return "no such method";
    }

    /** The dialog on screen: the latest shown that still shows. */
    public static Dialog onScreen() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The visible view of that type whose text (or hint, for a field) is the given one. */
    public static <T extends TextView> T find(Dialog dialog, Class<T> type, String text) {
        for (View view : dialog == null ? List.<View>of() : views(dialog.getWindow().getDecorView(), new ArrayList<>())) {
            CharSequence label = !type.isInstance(view) ? null : view instanceof EditText ? ((EditText) view).getHint() : ((TextView) view).getText();
            if (label != null && label.toString().equalsIgnoreCase(text)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /** The visible views of a tree, in layout order. */
    private static List<View> views(View view, List<View> into) {
        if (view.getVisibility() == View.VISIBLE) {
            into.add(view);
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    private void press(Activity activity, String text) {
        // One answer here covers every requested permission at once, whereas the system asks about
        // each permission group in turn, so its results can mix granted and denied.
        if (permissions != null && (text.equals("Allow") || text.equals("Deny"))) {
            String[] names = permissions.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            int[] results = new int[names.length];
            // Allow leaves every entry of results at zero, which is PERMISSION_GRANTED, so only
            // Deny needs to fill the array.
            if (text.equals("Allow")) {
                shadowOf(activity.getApplication()).grantPermissions(names);
            } else {
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            }
            // Answered as the system does: the result of the request, which also ends it.
            Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
            shadowOf(activity).receiveResult(permissions, Activity.RESULT_OK, answer);
            permissions = null;
            return;
        }
        Button button = find(onScreen(), Button.class, text);
        if (button == null) {
            System.out.println("no button " + text + " on screen");
        } else {
            button.performClick();
        }
    }

    private void report(Activity activity) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++) {
            StringBuilder text = new StringBuilder("dialog:");
            for (View view : views(shown.get(dialogs).getWindow().getDecorView(), new ArrayList<>())) {
                if (view instanceof EditText) {
                    text.append(" {").append(((EditText) view).getHint()).append(": ").append(((EditText) view).getText()).append("}");
                } else if (view instanceof Button) {
                    text.append(" [").append(((Button) view).getText()).append("]");
                } else if (view instanceof TextView && ((TextView) view).length() > 0) {
                    text.append(" ").append(((TextView) view).getText()).append(" |");
                }
            }
            System.out.println(text);
        }
        List<ShadowLog.LogItem> unityLogs = ShadowLog.getLogsForTag("unity");
        for (; logs < unityLogs.size(); logs++) {
            System.out.println("log " + "??VDIWEA".charAt(unityLogs.get(logs).type) + ": " + unityLogs.get(logs).msg);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            String text = "notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (notifications.add(text)) {
                System.out.println(text);
            }
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != lastRequest) {
            lastRequest = request;
            System.out.println("permission request: " + String.join(",", request.requestedPermissions) + " [Allow] [Deny]");
        }
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                permissions = intent;
            }
            System.out.println("activity: " + intent.getAction() + " " + intent.getData() + (intent.getType() == null ? "" : " " + intent.getType()));
        }
    }
}
