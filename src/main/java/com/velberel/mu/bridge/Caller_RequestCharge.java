/*
 * Takes a purchase request from the game and validates the role, server and product fields and the
 * stored access token. It then asks the user to confirm in a dialog and charges through
 * GameSDK.payment for product ids containing "inappmoa" or through PayGameAPI for all others.
 * Control runs from execute to showPurchaseConfirmationDialog to processPurchase and then to one
 * payment route, and each reply is written into the incoming JSONObject and sent with notifyUnity.
 * Dialogs and toasts are built inside getActivity().runOnUiThread. On PayGameAPI error code 201, a
 * remote config flag chooses between a top-up dialog, which can open a browser page, and a toast.
 */
package com.velberel.mu.bridge;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.IxmeRex.sdk_android.GameSDK;
import com.IxmeRex.sdk_android.R;
import com.IxmeRex.sdk_android.apis.PayGameAPI;
import com.IxmeRex.sdk_android.apis.QuickLoginAPI;
import com.IxmeRex.sdk_android.apis.listener.PaymentResponseListener;
import com.IxmeRex.sdk_android.helpers.CustomToast;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.velberel.mu.bridge.interfaces.BridgeComponent;
import com.velberel.mu.bridge.interfaces.IBridgeCaller;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge handler for a purchase request from the game. The reply always reuses the incoming JSON
 * object with "code" set: 1 for missing fields or exceptions, -1 when the user cancels, and 0 or
 * the SDK code from the payment listener.
 */
public class Caller_RequestCharge extends BridgeComponent implements IBridgeCaller {
    private static final String TAG = "Caller_RequestCharge";

    @Override
    public void execute(JSONObject object) {
        Log.d(TAG, "Received JSON from Unity/Lua: " + object.toString());
        try {
            // Use optString() so missing fields don't throw
            String roleId = object.optString("roleId", "");
            String serverId = object.optString("serverId", "");
            // The request key "productId" is carried as rechargeId from here on. productName and
            // productPrice are never validated, so when absent they reach the confirmation text as
            // empty strings.
            String rechargeId = object.optString("productId", "");
            String productName = object.optString("productName", "");
            String productPrice = object.optString("productPrice", "");

            // Validate required fields
            if (roleId.isEmpty() || serverId.isEmpty() || rechargeId.isEmpty()) {
                // Name and price are not required. For example,
                // {"roleId":"7","serverId":"","productId":"p1"} fails here, and the message shows
                // "serverId=" with an empty value so the game can see which field was blank.
                String errorMsg = "Missing required fields: roleId=" + roleId + ", serverId=" + serverId + ", productId=" + rechargeId;
                Log.e(TAG, errorMsg);

                // Report the error to Unity via notifyUnity
                object.put("code", 1);
                object.put("error", errorMsg);
                notifyUnity(object);
                return;
            }

            // Read stored access token (not taken from the request)
            String accessToken = DatabaseHelper.getInstance().getAccessToken();
            // The token only gates the flow and is not passed to either payment route. If
            // getAccessToken returned null, isEmpty would throw and the catch block would report
            // code 1.
            if (accessToken.isEmpty()) {
                Log.e(TAG, "Access token is empty, cannot process payment");

                object.put("code", 1);
                object.put("error", "Access token is empty, cannot process payment");
                notifyUnity(object);
                return;
            }

            // Show confirmation dialog BEFORE processing payment
            showPurchaseConfirmationDialog(productName, productPrice, roleId, serverId, rechargeId, object);

        } catch (Exception e) {
            // Only exceptions raised before the dialog is scheduled land here. Anything thrown
            // later inside the dialog buttons or payment listeners runs on another call stack and
            // is not caught by this block.
            Log.e(TAG, "Error in execute(): " + e.getMessage());
            e.printStackTrace();
            try {
                object.put("code", 1);
                object.put("error", e.getMessage());
                object.put("success", false);
                notifyUnity(object);
            } catch (JSONException jsonException) {
                Log.e(TAG, "Error sending error notification to Unity: " + jsonException.getMessage());
                jsonException.printStackTrace();
            }
        }
    }

    /**
     * Show purchase confirmation dialog.
     * User must confirm before payment is processed.
     * If user cancels, return JSON with code=-1 to Unity.
     */
    private void showPurchaseConfirmationDialog(String productName, String productPrice,
                                                String roleId, String serverId, String rechargeId,
                                                JSONObject object) {
        // Building and showing the dialog must happen on the UI thread. The lambdas capture the
        // incoming object, so the eventual reply is written into the same request JSON.
        getActivity().runOnUiThread(() -> {
            String title = getActivity().getString(R.string.PURCHASE_CONFIRM_TITLE);
            String message = getActivity().getString(R.string.PURCHASE_CONFIRM_MESSAGE, productName, productPrice);
            String positiveButton = getActivity().getString(R.string.CONFIRM);
            String negativeButton = getActivity().getString(R.string.CANCEL);

            // setCancelable(false) stops the back key and outside taps from dismissing the dialog,
            // so the user has to press one of the two buttons, and each of them leads to a reply
            // path.
            new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton, (dialog, which) -> {
                    Log.d(TAG, "User confirmed purchase");
                    // Continue with payment processing
                    processPurchase(roleId, serverId, rechargeId, object);
                })
                .setNegativeButton(negativeButton, (dialog, which) -> {
                    Log.d(TAG, "User cancelled purchase");
                    // Return code=-1 to Unity
                    try {
                        // Cancelling never starts a payment. This reply puts its text under
                        // "message" rather than "error".
                        object.put("code", -1);
                        object.put("message", "User cancelled");
                        object.put("success", false);
                        notifyUnity(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                })
                .setCancelable(false)
                .show();
        });
    }

    /**
     * Process purchase after user confirms.
     * Google Play In-App products go through Google Play Billing; others go through PayGameAPI.
     */
    private void processPurchase(String roleId, String serverId, String rechargeId, JSONObject object) {
        Log.d(TAG, "========== PROCESSING PURCHASE ==========");
        Log.d(TAG, "Starting payment request...");
        Log.d(TAG, "rechargeId to check: " + rechargeId);

        // Product IDs containing "inappmoa" are Google Play In-App
        if (isGooglePlayInAppProduct(rechargeId)) {
            Log.d(TAG, ">>> ROUTE: Google Play In-App payment");
            Log.d(TAG, ">>> Detected product: " + rechargeId);

            processGooglePlayInAppPurchase(roleId, serverId, rechargeId, object);
            return;
        }

        Log.d(TAG, ">>> ROUTE: Regular PayGameAPI payment");

        // PayGameAPI receives the role, server and product ids but not the access token checked in
        // execute. setListener comes before Request(), so the listener is attached when the
        // request is issued.
        PayGameAPI payGameAPI = new PayGameAPI(getActivity(), roleId, serverId, rechargeId);
        payGameAPI.setListener(new PaymentResponseListener() {
            @Override
            public void onSuccess(String message) {
                Log.d(TAG, "Payment successful: " + message);
                try {
                    object.put("code", 0);
                    object.put("message", message);
                    object.put("success", true);
                    Log.d(TAG, "Notifying Unity with success: " + object.toString());
                    notifyUnity(object);
                    // The reply goes to Unity first. A toast follows only when the success text is
                    // not exactly "Successful", so onSuccess("Successful") shows nothing while any
                    // other text appears as a long toast.
                    if (!message.equals("Successful")) {
                        showToast(message);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Error creating success response: " + e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message, int code) {
                Log.e(TAG, "Payment failed - Code: " + code + ", Message: " + message);
                try {
                    // The SDK error code is passed to Unity unchanged, so the game sees values
                    // such as 201 directly.
                    object.put("code", code);
                    object.put("message", message);
                    object.put("success", false);
                    Log.d(TAG, "Notifying Unity with error: " + object.toString());
                    notifyUnity(object);

                    // Check if out of balance (error code 201) and remote config enabled
                    if (code == 201) {
                        boolean shouldShowTopUpDialog = GameSDK.getInstance()
                            .getRemoteConfigBoolean("enable_topup_dialog_on_insufficient_balance");

                        Log.d(TAG, "Out of balance detected (code 201)");
                        Log.d(TAG, "Remote config 'enable_topup_dialog_on_insufficient_balance': " + shouldShowTopUpDialog);

                        if (shouldShowTopUpDialog) {
                            Log.d(TAG, "Showing top-up dialog");
                            showTopUpDialog();
                        } else {
                            Log.d(TAG, "Top-up dialog disabled by remote config");
                            showToast(message);
                        }
                    } else if (code != 0) {
                        showToast(message);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Error creating error response: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
        // On this route, results reach Unity only through the listener above. processPurchase
        // itself sends no reply.
        payGameAPI.Request();
        Log.d(TAG, "Payment request sent. Waiting for response...");
        Log.d(TAG, "==========================================");
    }

    /**
     * Check if this is a Google Play In-App product
     * Product IDs containing "inappmoa" are Google Play In-App
     */
    private boolean isGooglePlayInAppProduct(String rechargeId) {
        // The match is a case-sensitive substring test anywhere in the id. "pack_inappmoa_01" goes
        // to Google Play, "pack_INAPPMOA_01" goes to PayGameAPI, and a null id returns false.
        return rechargeId != null && rechargeId.contains("inappmoa");
    }

    /**
     * Process Google Play In-App purchase
     * Calls GameSDK.getInstance().payment() and reports the listener result to Unity
     */
    private void processGooglePlayInAppPurchase(String roleId, String serverId, String rechargeId, JSONObject object) {
        try {
            // Get userId from Database instead of using roleId
            String userId = String.valueOf(DatabaseHelper.getInstance().getUserId());
            Log.d(TAG, "UserId from Database: " + userId);

            // Call GameSDK payment method with PaymentResponseListener
            Log.d(TAG, "Calling GameSDK.getInstance().payment() with listener...");

            PaymentResponseListener paymentListener = new PaymentResponseListener() {
                @Override
                public void onSuccess(String message) {
                    try {
                        object.put("code", 0);
                        object.put("message", message);
                        object.put("success", true);

                        Log.d(TAG, "Payment success, notifying Unity: " + object.toString());

                        // Resume Unity before notifying
                        getActivity().OnResumeUnity();
                        notifyUnity(object);
                    } catch (JSONException e) {
                        Log.e(TAG, "Error creating success response: " + e.getMessage());
                    }
                }

                @Override
                public void onError(String message, int errorCode) {
                    try {
                        object.put("code", errorCode);
                        object.put("message", message);
                        object.put("success", false);

                        Log.d(TAG, "Payment error, notifying Unity: " + object.toString());

                        // Resume Unity before notifying
                        getActivity().OnResumeUnity();
                        notifyUnity(object);
                    } catch (JSONException e) {
                        Log.e(TAG, "Error creating error response: " + e.getMessage());
                    }
                }
            };

            // Arguments go in the order product, server, role, user id, which differs from this
            // method's own parameter order.
            GameSDK.getInstance().payment(rechargeId, serverId, roleId, userId, paymentListener);

        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getClass().getName());
            Log.e(TAG, "Error message: " + e.getMessage());
            e.printStackTrace();
            try {
                object.put("code", 1);
                object.put("message", "Error: " + e.getMessage());
                object.put("success", false);
                Log.e(TAG, "Error response to Unity: " + object.toString());
                notifyUnity(object);
            } catch (JSONException jsonException) {
                Log.e(TAG, "Error notifying Unity: " + jsonException.getMessage());
            }
        }
    }

    /**
     * Show top-up dialog when user is out of balance
     */
    private void showTopUpDialog() {
        // This dialog appears after Unity already has the code-201 reply, so neither button sends
        // anything further to Unity, and cancel only logs.
        getActivity().runOnUiThread(() -> {
            String title = getActivity().getString(R.string.PAYMENT_OUT_OF_BALANCE_TITLE);
            String message = getActivity().getString(R.string.PAYMENT_OUT_OF_BALANCE_MESSAGE);
            String positiveButton = getActivity().getString(R.string.PAYMENT_TOPUP_NOW);
            String negativeButton = getActivity().getString(R.string.CANCEL);

            new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(positiveButton, (dialog, which) -> {
                        Log.d(TAG, "User chose to top up balance");
                        openTopUpPage();
                    })
                    .setNegativeButton(negativeButton, (dialog, which) -> {
                        Log.d(TAG, "User cancelled top-up");
                    })
                    .setCancelable(false)
                    .show();
        });
    }

    /**
     * Open top-up page in browser
     */
    private void openTopUpPage() {
        try {
            Log.d(TAG, "Opening top-up page in browser");

            // Get top-up URL from QuickLoginAPI
            String loginUrl = new QuickLoginAPI(getActivity()).getFullUrl();
            Log.d(TAG, "Top-up URL: " + loginUrl);

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(loginUrl));
            getActivity().startActivity(browserIntent);
        } catch (Exception e) {
            Log.e(TAG, "Error opening top-up page: " + e.getMessage());
            e.printStackTrace();
            showToast("Error opening top-up page");
        }
    }

    /**
     * Show Toast message
     */
    private void showToast(String message) {
        // Posting through runOnUiThread lets the listener callbacks call this without knowing
        // which thread they run on.
        getActivity().runOnUiThread(() -> {
            CustomToast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        });
    }
}
