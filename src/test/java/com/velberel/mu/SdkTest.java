/*
 * Signs in, logs out, opens the account screen, reads the coin balance, charges products and sends
 * role events through bridge calls. The tests check the replies, the session the SDK stores,
 * toasts, dialogs and what SdkServer recorded. Accounts, their coins and product prices come from
 * the server's data file, so the expected ids, names and balances follow from that file. Each test
 * completes CHARGE with or without a productId.
 */
package com.velberel.mu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;

import host.Start;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Unity's calls that go through the IxmeRex SDK and its server (the stand-in).
 */
public class SdkTest extends GameTestBase {
    /**
     * Ends without a productId and without a closing brace: tests append ,"productId":...} or only
     * } to finish the JSON.
     */
    private static final String CHARGE = "{\"method\":\"requestCharge\",\"roleId\":\"r7\",\"serverId\":\"s1\",\"productName\":\"Gems\",\"productPrice\":\"300 coins\"";

    @Test
    public void signInStoresTheSessionAndReplies() throws Exception {
        // Unity is paused before sign-in; a successful login is expected to resume it.
        activity.mUnityPlayer.pause();
        signIn("alice", "alice123");
        JSONObject reply = reply();
        assertEquals("requestLogin", reply.getString("method"));
        // The same account id fills Channel_userid and open_id, and the token matches the one the
        // SDK stored.
        assertEquals(1001, reply.getInt("Channel_userid"));
        assertEquals(1001, reply.getInt("open_id"));
        assertEquals("Alice", reply.getString("nickname"));
        assertEquals("Alice", reply.getString("username"));
        assertEquals(DatabaseHelper.getInstance().getAccessToken(), reply.getString("token"));
        assertFalse(reply.getString("token").isEmpty());
        assertEquals(1001, DatabaseHelper.getInstance().getUserId());
        assertEquals("Alice", DatabaseHelper.getInstance().getUserInfo().getUsername());
        assertEquals("Signed in successfully.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.mUnityPlayer.isPaused());
        assertNull(Start.onScreen());
    }

    @Test
    public void emptyFieldOrWrongPasswordShowsAnErrorAndNoReply() throws Exception {
        call("{\"method\":\"requestLogin\"}");
        type("Account", "alice");
        press("Sign in");
        assertEquals("Please enter your account and password.", ShadowToast.getTextOfLatestToast());
        type("Password", "wrong");
        press("Sign in");
        // The wrong-password toast repeats the server's login message word for word.
        assertEquals("Wrong account or password", ShadowToast.getTextOfLatestToast());
        // A failed sign-in keeps the dialog open and sends Unity nothing.
        assertNotNull(Start.onScreen());
        assertNull(reply());
        assertEquals("", DatabaseHelper.getInstance().getAccessToken());
    }

    @Test
    public void logoutClearsTheSessionAndStartsLogin() throws Exception {
        signIn("alice", "alice123");
        UnityPlayer.messages.clear();
        call("{\"method\":\"logout\"}");
        assertEquals("", DatabaseHelper.getInstance().getAccessToken());
        assertNull(DatabaseHelper.getInstance().getUserInfo());
        // Logout sends exactly one startLogin to Unity.
        assertEquals(1, startLogins());
    }

    @Test
    public void accountScreenShowsTheUserAndDeletesTheAccount() throws Exception {
        signIn("alice", "alice123");
        UnityPlayer.messages.clear();
        call("{\"method\":\"callUserInfo\"}");
        assertEquals("startLogin", reply().getString("method"));
        assertNotNull(Start.find(Start.onScreen(), TextView.class, "Alice"));
        assertNotNull(Start.find(Start.onScreen(), TextView.class, "ID: 1001"));

        UnityPlayer.messages.clear();
        // Log out on the account screen closes it, clears the token and asks Unity to start login
        // once.
        press("Log out");
        assertEquals(1, startLogins());
        assertNull(Start.onScreen());
        assertEquals("", DatabaseHelper.getInstance().getAccessToken());

        signIn("alice", "alice123");
        call("{\"method\":\"callUserInfo\"}");
        UnityPlayer.messages.clear();
        // Delete account also ends the session, and because the server removed the account,
        // signing in again with the same password fails.
        press("Delete account");
        assertEquals("startLogin", reply().getString("method"));
        assertNull(Start.onScreen());
        assertEquals("", DatabaseHelper.getInstance().getAccessToken());
        signIn("alice", "alice123");
        assertEquals("Wrong account or password", ShadowToast.getTextOfLatestToast());
    }

    /** How many startLogin messages Unity received. */
    private static long startLogins() {
        // Counts by substring, so every message whose JSON holds "method":"startLogin" is counted.
        return UnityPlayer.messages.stream().filter(message -> message.contains("\"method\":\"startLogin\"")).count();
    }

    @Test
    public void balanceIsTheServersCoinsOrZeroSignedOut() throws Exception {
        call("{\"method\":\"requestBalance\"}");
        // Signed out, the balance reply is 0; once signed in it is the server's coin count for the
        // account, 500.
        assertEquals(0, reply().getInt("value"));
        signIn("alice", "alice123");
        call("{\"method\":\"requestBalance\"}");
        assertEquals(500, reply().getInt("value"));
    }

    @Test
    public void confirmedChargeTakesThePriceAndCancelRepliesMinusOne() throws Exception {
        signIn("alice", "alice123");
        call(CHARGE + ",\"productId\":\"gem_300\"}");
        assertNotNull(Start.find(Start.onScreen(), TextView.class, "Buy Gems for 300 coins?"));
        press("Cancel");
        assertEquals(-1, reply().getInt("code"));

        call(CHARGE + ",\"productId\":\"gem_300\"}");
        press("Confirm");
        assertEquals(0, reply().getInt("code"));
        call("{\"method\":\"requestBalance\"}");
        // Worked balance: 500 coins minus the 300 price of gem_300 leaves 200; the cancelled first
        // attempt took nothing.
        assertEquals(200, reply().getInt("value"));
    }

    @Test
    public void chargeWithoutProductOrSessionRepliesOne() throws Exception {
        // Signed out, the charge fails at once with code 1 and shows no confirmation dialog.
        call(CHARGE + ",\"productId\":\"gem_60\"}");
        assertEquals(1, reply().getInt("code"));
        assertNull(Start.onScreen());
        signIn("alice", "alice123");
        call(CHARGE + "}");
        assertEquals(1, reply().getInt("code"));
        // The error text contains productId=, naming the field the request lacked.
        assertTrue(reply().getString("error").contains("productId="));
    }

    @Test
    public void notEnoughCoinsReplies201AndOffersTopUp() throws Exception {
        // This account has fewer coins than gem_60 costs, so the server answers 201 and that value
        // comes back as the reply code.
        signIn("bob", "bob123");
        call(CHARGE + ",\"productId\":\"gem_60\"}");
        press("Confirm");
        assertEquals(201, reply().getInt("code"));
        // Top up opens a browser VIEW link that carries the current access token.
        press("Top up");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:18080/quick-login?token=" + DatabaseHelper.getInstance().getAccessToken(), browser.getDataString());
    }

    @Test
    public void notEnoughCoinsShowsAToastWhenConfigSaysNoDialog() throws Exception {
        // The server sends its config object as it stands on each config request, so after this
        // change a newly built activity starts with the top-up dialog turned off.
        server.config.addProperty("enable_topup_dialog_on_insufficient_balance", false);
        Robolectric.buildActivity(GameActivity.class).setup();
        Start.settle();
        signIn("bob", "bob123");
        call(CHARGE + ",\"productId\":\"gem_60\"}");
        press("Confirm");
        assertEquals(201, reply().getInt("code"));
        assertEquals("Not enough coins", ShadowToast.getTextOfLatestToast());
        assertNull(Start.onScreen());
    }

    @Test
    public void roleCallsSendOneTrackingEventEach() throws Exception {
        signIn("alice", "alice123");
        // Role fields shared by the three calls; the closing brace ends each JSON.
        String role = "\"RoleId\":\"r7\",\"RoleName\":\"Hero\",\"ServerId\":\"s1\",\"RoleLevel\":\"12\"}";
        call("{\"method\":\"requestCreateRole\"," + role);
        call("{\"method\":\"requestEnterGame\"," + role);
        call("{\"method\":\"requestLevelUp\"," + role);
        List<String> types = new ArrayList<>();
        for (JsonObject event : server.events) {
            // Each recorded event pairs the event body with the signed-in account id, 1001.
            types.add(event.getAsJsonObject("event").get("upload_type").getAsString());
            assertEquals(1001, event.get("user").getAsInt());
            assertEquals("12", event.getAsJsonObject("event").get("level").getAsString());
        }
        // The order matches the calls: create role, enter game, level up.
        assertEquals(List.of("create_role", "joined_server", "level_achieved"), types);
    }
}
