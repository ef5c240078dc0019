package com.velberel.mu.bridge;

import android.util.Log;

import com.IxmeRex.sdk_android.GameSDK;
import com.IxmeRex.sdk_android.services.GooglePlayBillingService;
import com.velberel.mu.bridge.interfaces.BridgeComponent;
import com.velberel.mu.bridge.interfaces.IBridgeCaller;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Caller to get Google Play Billing product price
 *
 * This class handles requests from Unity to get the price of InApp products
 * using Google Play Billing service.
 *
 * @see GooglePlayBillingService
 */
public class Caller_GetInAppPrice extends BridgeComponent implements IBridgeCaller {
    private static final String TAG = "Caller_GetInAppPrice";

    /**
     * Execute price fetch request from Unity
     *
     * Expected JSON format:
     * {
     *   "productId": "com.example.gem_1"
     * }
     *
     * @param json JSON object containing productId field
     */
    @Override
    public void execute(JSONObject json) {
        Log.d(TAG, "Received JSON from Unity: " + json.toString());

        try {
            // Extract product ID from request
            String productId = json.optString("productId", "");

            if (productId.isEmpty()) {
                Log.e(TAG, "Missing productId");
                // Replies reuse the request object, so Unity gets its own fields back plus the
                // result. This early reply sets no success field.
                json.put("code", 1);
                json.put("error", "Missing productId");
                notifyUnity(json);
                return;
            }

            Log.d(TAG, "Getting price for product: " + productId);

            // Call GameSDK to get InApp product price from Google Play
            GameSDK.getInstance().getInAppProductPrice(productId, new GooglePlayBillingService.ProductPriceListener() {
                @Override
                public void onPriceReceived(String formattedPrice, String currencyCode, long priceAmountMicros) {
                    try {
                        // Add price information to the JSON object
                        json.put("code", 0);
                        json.put("success", true);
                        json.put("formattedPrice", formattedPrice);
                        json.put("currencyCode", currencyCode);
                        json.put("priceAmountMicros", priceAmountMicros);

                        Log.d(TAG, "Price received: " + formattedPrice + " (" + currencyCode + ")");

                        // Send response back to Unity
                        notifyUnity(json);
                    } catch (JSONException e) {
                        Log.e(TAG, "Error creating success response: " + e.getMessage());
                    }
                }

                @Override
                public void onError(String message) {
                    try {
                        // Add error information to the JSON object
                        json.put("code", 1);
                        json.put("success", false);
                        json.put("error", message);

                        Log.e(TAG, "Error getting price: " + message);

                        // Send error response back to Unity
                        notifyUnity(json);
                    } catch (JSONException e) {
                        Log.e(TAG, "Error creating error response: " + e.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "Error in execute(): " + e.getMessage());
            e.printStackTrace();

            // Exceptions raised while setting up the request are also sent to Unity as code 1.
            try {
                json.put("code", 1);
                json.put("error", e.getMessage());
                json.put("success", false);
                notifyUnity(json);
            } catch (JSONException e2) {
                Log.e(TAG, "Error sending error notification to Unity: " + e2.getMessage());
            }
        }
    }
}
