/*
 * Drives the requestCharge and getInAppPrice bridge calls and reads the replies Unity receives.
 * Tests that need a working store first swap the SDK's Play billing client for a FakeBillingClient
 * through reflection, then sign in, send the call and press Confirm. The fake's purchaseResponse
 * and consumeResponse pick each outcome, and its consumed list records what was consumed. Without
 * the swap, the replies carry the billing setup error.
 */
package com.velberel.mu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.IxmeRex.sdk_android.GameSDK;
import com.IxmeRex.sdk_android.services.GooglePlayBillingService;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.FakeBillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * In-app purchases and prices through GooglePlayBillingService: the real library answers "billing
 * unavailable" here; a paid purchase needs the test's own FakeBillingClient.
 */
public class BillingTest extends GameTestBase {
    /**
     * Purchase request used by the purchase tests; its productId is the same one the price test
     * asks about.
     */
    private static final String CHARGE = "{\"method\":\"requestCharge\",\"roleId\":\"r7\",\"serverId\":\"s1\",\"productId\":\"gems.inappmoa.1\",\"productName\":\"Gems\",\"productPrice\":\"$0.99\"}";
    private static final String PRICE = "{\"method\":\"getInAppPrice\",\"productId\":\"gems.inappmoa.1\"}";

    /** Puts a FakeBillingClient, wired to the service's own purchase listener, into the SDK's billing service. */
    private FakeBillingClient fakePlay() throws Exception {
        // Reflection ties this helper to the private names _billingService,
        // initPurchasesUpdatedListener and playStoreBillingClient; renaming any of them in the SDK
        // makes every fake-backed test fail here with a reflective exception.
        Field serviceField = GameSDK.class.getDeclaredField("_billingService");
        serviceField.setAccessible(true);
        Object service = serviceField.get(GameSDK.getInstance());
        Method listener = GooglePlayBillingService.class.getDeclaredMethod("initPurchasesUpdatedListener");
        listener.setAccessible(true);
        // The listener comes from the service's own factory method, so results reported by the
        // fake run through the same handling as results from the real client.
        FakeBillingClient fake = new FakeBillingClient((PurchasesUpdatedListener) listener.invoke(service));
        Field client = GooglePlayBillingService.class.getDeclaredField("playStoreBillingClient");
        client.setAccessible(true);
        client.set(service, fake);
        return fake;
    }

    @Test
    public void paidPurchaseIsOrderedConsumedVerifiedAndReplied() throws Exception {
        // The fake has to be in place before the charge is sent, or the service keeps using the
        // real client.
        FakeBillingClient play = fakePlay();
        signIn("alice", "alice123");
        // Unity is paused first so the last assertion can show that the purchase flow resumes the
        // player once it has answered.
        activity.mUnityPlayer.pause();
        call(CHARGE);
        press("Confirm");
        JSONObject reply = reply();
        assertEquals(0, reply.getInt("code"));
        assertEquals("Successful", reply.getString("message"));
        // One confirmed purchase leads to exactly one consume.
        assertEquals(1, play.consumed.size());
        assertFalse(activity.mUnityPlayer.isPaused());
    }

    @Test
    public void cancelledPurchaseOrFailedConsumeRepliesTheError() throws Exception {
        FakeBillingClient play = fakePlay();
        play.purchaseResponse = BillingClient.BillingResponseCode.USER_CANCELED;
        signIn("alice", "alice123");
        call(CHARGE);
        press("Confirm");
        assertEquals(1, reply().getInt("code"));
        assertEquals("User canceled the purchase", reply().getString("message"));

        // The second round reuses the same fake: the purchase now succeeds but consuming fails,
        // and the expected message carries 6, the library's BillingResponseCode.ERROR value.
        play.purchaseResponse = BillingClient.BillingResponseCode.OK;
        play.consumeResponse = BillingClient.BillingResponseCode.ERROR;
        call(CHARGE);
        press("Confirm");
        assertEquals(1, reply().getInt("code"));
        assertEquals("Payment Fail: fake 6", reply().getString("message"));
    }

    @Test
    public void priceComesFromPlay() throws Exception {
        fakePlay();
        call(PRICE);
        JSONObject reply = reply();
        assertEquals(0, reply.getInt("code"));
        assertEquals("$0.99", reply.getString("formattedPrice"));
        assertEquals("USD", reply.getString("currencyCode"));
        // Micros are the price times one million: 0.99 × 1,000,000 = 990000.
        assertEquals(990000, reply.getLong("priceAmountMicros"));
    }

    @Test
    public void billingUnavailableRepliesCodeOneForPurchaseAndPrice() throws Exception {
        signIn("alice", "alice123");
        call(CHARGE);
        press("Confirm");
        assertEquals(1, reply().getInt("code"));
        // The purchase error arrives under message, while the price error below arrives under
        // error.
        assertTrue(reply().getString("message").startsWith("Billing setup failed"));
        call(PRICE);
        assertEquals(1, reply().getInt("code"));
        assertTrue(reply().getString("error").startsWith("Billing setup failed"));
        // A price request without a productId still gets a reply, one that names the missing
        // field.
        call("{\"method\":\"getInAppPrice\"}");
        assertEquals("Missing productId", reply().getString("error"));
    }
}
