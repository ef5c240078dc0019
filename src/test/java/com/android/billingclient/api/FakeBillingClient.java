/*
 * Test BillingClient whose callbacks all run synchronously on the calling thread, so a test sees
 * the whole purchase path finish inside one call. Connection setup always reports OK, and the
 * purchase query always finds no owned purchases. Consume records each token in consumed, which
 * lets a test assert which purchases were consumed.
 */
package com.android.billingclient.api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Test-only Play billing: one in-app product at $0.99; the Play flow answers purchaseResponse (a
 * purchase when OK), and consume answers consumeResponse. Unused calls throw.
 */
public class FakeBillingClient extends BillingClient {
    /**
     * Response code that the next billing flow reports to the purchases listener; set it to
     * anything but OK to make the purchase fail.
     */
    public int purchaseResponse = BillingResponseCode.OK;
    /**
     * Code that every consume reports; a value other than OK lets a test check a purchase that was
     * bought but not consumed.
     */
    public int consumeResponse = BillingResponseCode.OK;
    public final List<String> consumed = new ArrayList<>();
    /**
     * Listener given at construction; it receives every purchase result.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener;

    public FakeBillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * Every result carries a debug message of "fake" plus its code, so code 7 gives "fake 7".
     */
    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("fake " + code).build();
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        try {
            // priceAmountMicros 990000 is 990000 / 1000000 = 0.99 USD, which matches the formatted
            // price of $0.99.
            listener.onProductDetailsResponse(result(BillingResponseCode.OK), List.of(new ProductDetails(
                    "{\"productId\":\"gems.inappmoa.1\",\"type\":\"inapp\",\"title\":\"Gems\",\"name\":\"Gems\","
                            + "\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"$0.99\",\"priceCurrencyCode\":\"USD\",\"priceAmountMicros\":990000}}")));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> purchases = null;
        if (purchaseResponse == BillingResponseCode.OK) {
            try {
                // System.nanoTime makes each purchase token different, so repeated purchases in
                // one test leave distinct tokens in consumed.
                purchases = List.of(new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"gems.inappmoa.1\",\"purchaseState\":1,"
                        + "\"purchaseToken\":\"token-" + System.nanoTime() + "\",\"acknowledged\":false}", "signature"));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        // The listener runs before launchBillingFlow returns, and gets null purchases when
        // purchaseResponse isn't OK.
        purchasesUpdatedListener.onPurchasesUpdated(result(purchaseResponse), purchases);
        // The launch itself always reports OK; the outcome reaches the test only through the
        // listener.
        return result(BillingResponseCode.OK);
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        // The token is recorded before the listener runs, whatever consumeResponse is.
        consumed.add(params.getPurchaseToken());
        listener.onConsumeResponse(result(consumeResponse), params.getPurchaseToken());
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        // Reports OK with an empty list for any query.
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>());
    }

    @Override public int getConnectionState() { throw new UnsupportedOperationException(); }
    @Override public BillingResult isFeatureSupported(String feature) { throw new UnsupportedOperationException(); }
    @Override public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener listener) { throw new UnsupportedOperationException(); }
    @Override public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) { throw new UnsupportedOperationException(); }
    @Override public void endConnection() { throw new UnsupportedOperationException(); }
    @Override public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) { throw new UnsupportedOperationException(); }
    @Override public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) { throw new UnsupportedOperationException(); }
    @Override public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener) { throw new UnsupportedOperationException(); }
    @Override public void queryPurchasesAsync(String type, PurchasesResponseListener listener) { throw new UnsupportedOperationException(); }
    @Override public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) { throw new UnsupportedOperationException(); }
    @Override public boolean isReady() { throw new UnsupportedOperationException(); }
}
