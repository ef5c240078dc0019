/*
 * Runs an in-app purchase through Google Play Billing and the SDK's own server. payment stores the
 * product, server, role and username, connects the billing client and fetches product details. It
 * then asks the server to create an order through InAppPayCreateAPI and opens the Play purchase
 * screen. The purchases listener consumes each newly purchased item and reports it, with the
 * stored order id, through InAppPaySuccessAPI; every failure along the way goes to
 * handleOnPaymentFail. The purchase fields are instance state read by these asynchronous
 * callbacks, so a second payment call before the first finishes overwrites them; getProductPrice
 * is a separate price lookup on the same client.
 */
package com.IxmeRex.sdk_android.services;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.IxmeRex.sdk_android.AuthCallback;
import com.IxmeRex.sdk_android.apis.InAppPayCreateAPI;
import com.IxmeRex.sdk_android.apis.InAppPaySuccessAPI;
import com.IxmeRex.sdk_android.apis.listener.PaymentInitResponseListener;
import com.IxmeRex.sdk_android.apis.listener.PaymentResponseListener;
import com.IxmeRex.sdk_android.apis.listener.PaymentSuccessResponseListener;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.IxmeRex.sdk_android.helpers.Utilities;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.util.HashSet;

public class GooglePlayBillingService {
    private final String TAG = this.getClass().getSimpleName();
    // Purchase
    private BillingClient playStoreBillingClient;
    private final Context _context;
    private String productId;
    private String serverId;
    private String roleId;
    private String username;
    /**
     * Order id that the server returns when onStartPurchased creates the order, sent back when the
     * purchase is reported. It keeps the previous order's value until a new order succeeds.
     */
    private int verifyOrderId;
    /**
     * Captured once in the constructor, so a listener registered with AccountListenerService after
     * this object is built is not seen here; it may be null, and every use checks.
     */
    private final AuthCallback authCallback;
    /**
     * Per-payment listener; the four-argument payment call clears it to null, so only the
     * AuthCallback hears about that payment.
     */
    private PaymentResponseListener paymentResponseListener;


    /**
     * Building the client here lets payment start a connection right away. The context is also
     * used for the server API calls and to find the Activity that hosts the purchase screen.
     */
    public GooglePlayBillingService(@NonNull Context context) {
        _context = context;
        authCallback = AccountListenerService.getInstance().getAuthListener();
        startDataSourceConnections();
    }

    /**
     * Same flow as the listener overload, but with no per-payment listener, so results reach only
     * the AuthCallback.
     */
    public void payment(String product, String server, String role, String username) {
        productId = product;
        serverId = server;
        roleId = role;
        this.username = username;
        paymentResponseListener = null;
        connectToPlayBillingService();
    }

    public void payment(String product, String server, String role, String username, PaymentResponseListener listener) {
        productId = product;
        serverId = server;
        roleId = role;
        this.username = username;
        paymentResponseListener = listener;
        connectToPlayBillingService();
    }

    /**
     * Get product price without initiating a purchase
     *
     * @param productId ID of the product
     * @param listener  Callback for the price information
     */
    public void getProductPrice(String productId, ProductPriceListener listener) {
        // A client released by endDataSourceConnections is rebuilt before use. startConnection is
        // then called on every lookup, and the listener's onError receives a setup failure or a
        // later disconnect.
        if (playStoreBillingClient == null) {
            startDataSourceConnections();
        }

        playStoreBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryProductPrice(productId, listener);
                } else {
                    if (listener != null) {
                        listener.onError("Billing setup failed: " + billingResult.getDebugMessage());
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (listener != null) {
                    listener.onError("Billing service disconnected");
                }
            }
        });
    }

    /**
     * Query product price from Google Play
     */
    private void queryProductPrice(String productId, ProductPriceListener listener) {
        // Looks up one INAPP product and uses only the first returned detail. priceAmountMicros is
        // the price in millionths of the currency unit, so a price of 1.99 arrives as 1990000.
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        playStoreBillingClient.queryProductDetailsAsync(
                params,
                (billingResult, productDetailsList) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && productDetailsList != null && !productDetailsList.isEmpty()) {
                        ProductDetails product = productDetailsList.get(0);

                        // Get price details from offer
                        if (product.getOneTimePurchaseOfferDetails() != null) {
                            String formattedPrice = product.getOneTimePurchaseOfferDetails().getFormattedPrice();
                            String currencyCode = product.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                            long priceAmountMicros = product.getOneTimePurchaseOfferDetails().getPriceAmountMicros();

                            Log.d(TAG, "Product price: " + formattedPrice + " (" + currencyCode + ")");

                            if (listener != null) {
                                listener.onPriceReceived(formattedPrice, currencyCode, priceAmountMicros);
                            }
                        } else {
                            if (listener != null) {
                                listener.onError("Product has no price details");
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onError("Failed to query product: " + billingResult.getDebugMessage());
                        }
                    }
                });
    }

    /**
     * Interface for receiving product price information
     */
    public interface ProductPriceListener {
        /**
         * Receives the display string, the ISO 4217 currency code and the micros amount. onError
         * covers setup failure, disconnect, a failed or empty query, and a product without
         * one-time offer details.
         */
        void onPriceReceived(String formattedPrice, String currencyCode, long priceAmountMicros);

        void onError(String errorMessage);
    }

    // Đặt Google Play Billing service
    public void startDataSourceConnections() {
        // Only builds the client with the purchases listener and pending-purchase support; no
        // connection is made until connectToPlayBillingService or getProductPrice calls
        // startConnection.
        Log.d(TAG, "startDataSourceConnections");
        final PurchasesUpdatedListener purchasesUpdatedListener = initPurchasesUpdatedListener();
        playStoreBillingClient = BillingClient.newBuilder(_context).setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
    }


    private PurchasesUpdatedListener initPurchasesUpdatedListener() {

        // Receives the outcome of the purchase screen. Only OK results reach verification. Cancel,
        // already-owned and unknown codes end the payment through handleOnPaymentFail, and a
        // disconnect restarts from connectToPlayBillingService.
        return (billingResult, purchases) -> {
            final int responseCode = billingResult.getResponseCode();
            final String debugMessage = billingResult.getDebugMessage();
            Log.d(TAG, String.format("onPurchasesUpdated: %s %s", responseCode, debugMessage));
            switch (responseCode) {
                case BillingClient.BillingResponseCode.OK:
                    if (purchases != null) {
                        // Copying into a HashSet drops entries that are equal under
                        // Purchase.equals before iterating. Only purchases that are PURCHASED and
                        // not yet acknowledged are consumed, so pending ones are skipped here and
                        // can be picked up later by onResume.
                        for (Purchase purchase : new HashSet<>(purchases)) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                                verifyPurchase(purchase);
                            }
                        }
                    } else {
                        Log.d(TAG, "onPurchasesUpdated: null purchase list");
                        handleOnPaymentFail("Purchase list is mull");
                    }
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                    handleOnPaymentFail("User canceled the purchase");
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                    handleOnPaymentFail("The user already owns this item");
                    break;
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    // Reconnecting reruns onBillingSetupFinished, which queries details for the
                    // stored productId and creates a new server order before showing the purchase
                    // screen again.
                    connectToPlayBillingService();
                    break;
                default:
                    // other BillingClient.BillingResponseCode values
                    handleOnPaymentFail("Unknown error! An error occurred. Please try again later.");
                    break;
            }
        };
    }

    // Kết nối với Google Billing
    private void connectToPlayBillingService() {
        // Each setup success starts the product lookup for the current productId, so every call
        // here begins the order flow anew, including the reconnect below and the one from the
        // purchases listener.
        Log.d(TAG, "connectToPlayBillingService");

        playStoreBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // A setup failure (e.g. no Play Store) ends the payment through the fail callbacks.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "onBillingSetupFinished" + billingResult.getDebugMessage());
                    handleOnPaymentFail("Billing setup failed: " + billingResult.getDebugMessage());
                } else {
                    Log.d(TAG, "onBillingSetupFinished successfully");
                    getProductDetails(productId);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected");
                // Retries the connection at once; a successful retry restarts the product lookup.
                connectToPlayBillingService();
            }
        });
    }

    /**
     * Queries a single INAPP product. Only an OK result with at least one detail continues to
     * onStartPurchased; every other code, listed or not, ends the payment through
     * handleOnPaymentFail with the code and debug message.
     */
    private void getProductDetails(String productId) {
        final ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        playStoreBillingClient.queryProductDetailsAsync(
                params,
                (billingResult, productDetailsList) -> {
                    Log.d(TAG, "querySkuDetailsAsync ResponseCode " + billingResult.getResponseCode());

                    final int responseCode = billingResult.getResponseCode();
                    final String debugMessage = billingResult.getDebugMessage();
                    switch (responseCode) {
                        case BillingClient.BillingResponseCode.OK:
                            // An unknown product id comes back as OK with no details
                            if (productDetailsList == null || productDetailsList.isEmpty()) {
                                handleOnPaymentFail("onSkuDetailsResponse: " + responseCode + " product not found");
                                break;
                            }
                            Log.d(TAG, "Sku" + productDetailsList.get(0));
                            // Only the first detail is used, since the query asked for one product
                            // id.
                            onStartPurchased(productDetailsList.get(0));
                            break;
                        case BillingClient.BillingResponseCode.USER_CANCELED:
                            Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                            handleOnPaymentFail("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                            break;
                        case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                        case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                        case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                        case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                        case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                        case BillingClient.BillingResponseCode.ERROR:
                            Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                            handleOnPaymentFail("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                            break;
                        default:
                            Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                            handleOnPaymentFail("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                    }
                }
        );
    }

    private void verifyPurchase(@NonNull Purchase purchase) {
        Log.d(TAG + "Purchase", purchase.toString());
        handleConsumablePurchasesAsync(purchase);
    }

    // Xác minh đã thanh toán.
    private void handleConsumablePurchasesAsync(final Purchase purchase) {
        // Consuming the purchase token lets the same product be bought again. The purchase is
        // reported to the server only after Play confirms consumption; a consume failure reports a
        // payment failure instead.
        final ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
        consumeParams.setPurchaseToken(purchase.getPurchaseToken());
        playStoreBillingClient.consumeAsync(consumeParams.build(),
                (billingResult, purchaseToken) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        disburseConsumableEntitlements(purchase);
                    } else {
                        Log.w(TAG, "Payment Fail: " + billingResult.getDebugMessage());
                        handleOnPaymentFail("Payment Fail: " + billingResult.getDebugMessage());
                    }
                });
    }

    // Gửi token cho máy chủ để tiến hành xác minh Thanh toán.
    private void disburseConsumableEntitlements(Purchase purchase) {
        // Sends the order id from onStartPurchased together with the stored product, user fields
        // and the purchase itself. The server's success text goes to both the AuthCallback and the
        // per-payment listener.
        InAppPaySuccessAPI inAppPaySuccessAPI = new InAppPaySuccessAPI(
                _context,
                verifyOrderId,
                productId,
                purchase,
                username,
                roleId,
                serverId
        );

        inAppPaySuccessAPI.setListener(new PaymentSuccessResponseListener() {
            @Override
            public void onSuccess(String paymentResult) {
                // Notify legacy callback
                if (authCallback != null) {
                    authCallback.onPaymentCompleted(paymentResult);
                }

                // Notify new callback
                if (paymentResponseListener != null) {
                    paymentResponseListener.onSuccess(paymentResult);
                }
            }

            @Override
            public void onError(String errorMessage) {
                handleOnPaymentFail(errorMessage);
            }
        });
        inAppPaySuccessAPI.Request();
    }

    private void onStartPurchased(ProductDetails productDetail) {
        // Creates the server order before any purchase screen is shown. On success the order id is
        // stored for disburseConsumableEntitlements and the Play purchase screen opens; a server
        // error ends the payment without showing it.
        InAppPayCreateAPI inAppPayCreateAPI = new InAppPayCreateAPI(
                _context,
                productId,
                roleId,
                serverId,
                username
        );

        inAppPayCreateAPI.setListener(new PaymentInitResponseListener() {
            @Override
            public void onSuccess(int orderId, String paymentResult) {
                verifyOrderId = orderId;
                // Notify legacy callback
                if (authCallback != null) {
                    authCallback.onPaymentInit(paymentResult);
                }
                launchBillingFlow(productDetail);
            }

            @Override
            public void onError(String errorMessage) {
                handleOnPaymentFail(errorMessage);
            }
        });
        inAppPayCreateAPI.Request();
    }

    /**
     * Single failure path for the whole flow: both the AuthCallback and the per-payment listener
     * receive the message, and the listener always gets error code 1.
     */
    private void handleOnPaymentFail(String paymentResult) {
        // Notify legacy callback
        if (authCallback != null) {
            authCallback.onPaymentFail(paymentResult);
        }

        // Notify new callback
        if (paymentResponseListener != null) {
            paymentResponseListener.onError(paymentResult, 1);
        }
    }

    private void launchBillingFlow(ProductDetails productDetail) {
        // Uses the no-argument getInstance, which throws unless
        // DatabaseHelper.getInstance(Context) was called earlier; with no stored user id the
        // account id becomes "-1".
        int userId = DatabaseHelper.getInstance().getUserId();
        ImmutableList<BillingFlowParams.ProductDetailsParams> productParams = ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetail)
                        .build()
        );
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productParams)
                .setObfuscatedAccountId(String.valueOf(userId))
                .build();
        playStoreBillingClient.launchBillingFlow(Utilities.getActivity(_context), billingFlowParams);
    }

    /**
     * Ends the connection and drops the client; afterwards onResume does nothing and
     * getProductPrice builds a new client.
     */
    void endDataSourceConnections() {
        if (playStoreBillingClient == null) {
            return;
        }
        playStoreBillingClient.endConnection();
        playStoreBillingClient = null;
        Log.d(TAG, "startDataSourceConnections");
    }

    public void onDestroy() {
        endDataSourceConnections();
    }

    /**
     * Queries the purchases Play still lists as owned and sends the purchased, unacknowledged ones
     * through the same consume-and-report path. This catches purchases whose handling did not
     * finish earlier. It is skipped once the client has been released.
     */
    public void onResume() {
        if (playStoreBillingClient == null) {
            return;
        }

        playStoreBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                (billingResult, list) -> {
                    Log.d(TAG, "queryPurchasesAsync InAPP results: " + list.size());
                    for (Purchase purchase : new HashSet<>(list)) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                            verifyPurchase(purchase);
                        }
                    }
                });
    }
}
