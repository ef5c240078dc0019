/*
 * Base for the game tests. Before each test it starts a new SdkServer, prepares the phone through
 * Start, builds and sets up GameActivity, clears the SDK database so no one is signed in, then
 * settles and empties UnityPlayer.messages. Its helpers send a bridge call or press a button and
 * then settle, read the latest UIRoot.Call reply, type into fields and sign in through the login
 * dialog.
 */
package com.velberel.mu;

import android.widget.Button;
import android.widget.EditText;

import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.unity3d.player.UnityPlayer;
import com.velberel.mu.bridge.BridgeManager;

import host.SdkServer;
import host.Start;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Boots GameActivity as the start does, with the SDK server stand-in, signed out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected SdkServer server;
    protected ActivityController<GameActivity> controller;
    protected GameActivity activity;

    @Before
    public void startGame() throws Exception {
        // The server starts before the activity so that requests the SDK makes during setup find
        // it listening; stopServer frees the fixed port for the next test's server.
        server = SdkServer.start();
        Start.preparePhone();
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        DatabaseHelper.getInstance().clearDatabase();
        Start.settle();
        // Startup messages are dropped so that the first reply() a test reads is its own.
        UnityPlayer.messages.clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void call(String json) throws Exception {
        BridgeManager.unityCall(json);
        Start.settle();
    }

    /** The last message Unity received through UIRoot.Call, or null. */
    protected static JSONObject reply() throws Exception {
        // Scanning backward returns the newest UIRoot.Call and skips other messages such as
        // UIRoot.OnNetworkChanged. A call that sends nothing leaves an older reply in place, so
        // tests clear the messages when that matters.
        for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
            if (UnityPlayer.messages.get(i).startsWith("UIRoot.Call ")) {
                return new JSONObject(UnityPlayer.messages.get(i).substring("UIRoot.Call ".length()));
            }
        }
        return null;
    }

    protected static void press(String button) throws Exception {
        Start.find(Start.onScreen(), Button.class, button).performClick();
        Start.settle();
    }

    protected static void type(String field, String text) {
        Start.find(Start.onScreen(), EditText.class, field).setText(text);
    }

    protected void signIn(String account, String password) throws Exception {
        // These steps need requestLogin to show a dialog with Account and Password fields and a
        // Sign in button.
        call("{\"method\":\"requestLogin\"}");
        type("Account", account);
        type("Password", password);
        press("Sign in");
    }
}
