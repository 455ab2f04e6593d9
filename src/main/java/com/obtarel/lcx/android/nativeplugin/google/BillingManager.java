/*
 * Wraps the Play Billing client for the plugin. It sets up one shared connection, queries product
 * details, launches purchases, acknowledges or consumes them, and lists owned purchases, turning
 * billing response codes into the plugin's ErrorCode and ErrorType names. The client and the
 * purchase callback are static, so every instance and static method shares them. billingSetup
 * comes first, and the client it reports is then passed to the other static methods. Purchase
 * outcomes travel from the client to onPurchasesUpdated and on to the callback stored by purchase,
 * until consumePurchase clears it.
 */
package com.obtarel.lcx.android.nativeplugin.google;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.obtarel.lcx.android.nativeplugin.core.error.ErrorType;
import com.obtarel.lcx.android.nativeplugin.core.model.IncompletePurchases;
import com.obtarel.lcx.android.nativeplugin.core.model.Product;
import com.obtarel.lcx.android.nativeplugin.core.model.Transaction;
import com.obtarel.lcx.android.nativeplugin.core.utility.LCXInternalLog;
import com.obtarel.lcx.android.nativeplugin.core.utility.LCXLog;
import com.obtarel.lcx.android.nativeplugin.core.utility.LCXPurchaseState;
import com.obtarel.lcx.android.nativeplugin.google.error.ErrorCode;
import com.obtarel.lcx.android.nativeplugin.google.model.IncompletePurchasesResult;
import com.obtarel.lcx.android.nativeplugin.google.model.Receipt;
import com.obtarel.lcx.android.nativeplugin.google.model.SubscriptionInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = BillingManager.class.getSimpleName();

    /**
     * Shared connection. billingSetup replaces it whenever it is missing or not ready.
     */
    private static BillingClient billingClient;

    /**
     * Set by purchase and cleared by consumePurchase. While it is null, purchase updates are only
     * logged.
     */
    private static PurchaseCallback callback;

    @Override
    public void onPurchasesUpdated(BillingResult result, @Nullable List<Purchase> purchases) {
        // The debug message is logged for every update, including those that arrive with no
        // callback set.
        LCXLog.d(TAG, result.getDebugMessage());
        if (callback != null){
            callback.onPurchasesUpdated(result, purchases);
        }
    }

    public interface PurchaseCallback {
        void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
    }

    public interface FinishPurchaseCallback {
        void onConsumedPurchase(BillingResult result, String purchaseToken);
    }

    public interface StartConnectionListener {
        void onBillingSetupSucceed(BillingClient client);

        void onBillingSetupFailure(String message, ErrorCode code);
    }

    /**
     * A ready client is reused and reported at once. Otherwise the old client is closed and a new
     * one is built with this instance as its purchase listener, so its updates reach
     * onPurchasesUpdated and then the static callback.
     */
    void billingSetup(Activity activity,
                      final StartConnectionListener listener) {
        if (billingClient != null && billingClient.isReady()) {
            listener.onBillingSetupSucceed(billingClient);
        } else {
            endConnection();
            billingClient =
                    BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
            billingClient.startConnection(
                    new BillingClientStateListener() {
                        @Override
                        public void onBillingServiceDisconnected() {
                            LCXLog.d(TAG, "onBillingServiceDisconnected: ");
                        }

                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            LCXLog.d(TAG, "onBillingSetupFinished: ");
                            // The listener is called only when the client reports ready; otherwise
                            // neither success nor failure is sent, and a disconnect is only
                            // logged.
                            if (billingClient.isReady()) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    listener.onBillingSetupSucceed(billingClient);
                                } else {
                                    listener.onBillingSetupFailure("BillingClient start connection failed.",
                                            getLCXErrorCode(billingResult.getResponseCode()));
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Does nothing when no client exists yet. The field keeps the closed client, so billingSetup
     * depends on isReady returning false to decide that a rebuild is needed.
     */
    static void endConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    /**
     * Asks the store for details of the given SKUs and reports each one as a Product JSON string.
     * A null ErrorCode means OK, and only then is the list built. Any other response sends a
     * message, an ErrorType name and an ErrorCode name instead, and records a purchase_error
     * event.
     */
    static void getProductList(final List<String> skuList,
                               final BillingClient billingClient,
                               final boolean isSubscription,
                               final com.obtarel.lcx.android.nativeplugin.core.StoreProvider.StoreProviderCallback callback) {
        LCXLog.d(TAG, "getProductList: ");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // The flag picks the query type: subscriptions use "subs" and everything else uses
        // "inapp".
        params.setSkusList(skuList).setType(isSubscription ? "subs" : "inapp");
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        ErrorCode errorCode = getLCXErrorCode(billingResult.getResponseCode());
                        if (errorCode == null) {
                            LCXLog.d(TAG, skuDetailsList.toString());
                            List<String> productList = new ArrayList<>();
                            for (SkuDetails details : skuDetailsList) {
                                // micros to currency units, rounded to two decimals
                                BigDecimal price = BigDecimal.valueOf(details.getPriceAmountMicros()).scaleByPowerOfTen(-6)
                                        .setScale(2, RoundingMode.HALF_UP);
                                // The price is stored as the rounded BigDecimal, e.g. 1995000
                                // micros becomes 1.995 and rounds half up to 2.00. The store's own
                                // formatted price string is kept in a separate field.
                                productList.add(new Product(
                                        details.getSku(),
                                        details.getTitle(),
                                        price,
                                        details.getPriceCurrencyCode(),
                                        details.getPrice(),
                                        details.getDescription(),
                                        details.getOriginalJson()).toJsonString());

                            }
                            callback.onGetProductList(productList, null, null, null);
                        } else {
                            ErrorType type = getLCXErrorType(errorCode);
                            // The event text names the failed query, e.g.
                            // "Subscription#getProductList#querySkuDetailsAsync#Error result:
                            // GOOGLE_PURCHASE_SERVICE_TIMEOUT".
                            String name = (isSubscription) ? "Subscription" : "Purchase";
                            LCXInternalLog.reportEvent("purchase_error", name + "#getProductList#querySkuDetailsAsync#Error result: " + errorCode.name());
                            callback.onGetProductList(null, "getProductList billing response error. " +
                                    "BillingResponseCode: " + billingResult.getResponseCode(), type.name(), errorCode.name());
                        }
                    }
                });
    }

    /**
     * The callback must be stored before the flow starts, because the outcome arrives later
     * through onPurchasesUpdated, not from launchBillingFlow.
     */
    static void purchase(Activity activity,
                         SkuDetails skuDetails,
                         BillingClient client,
                         PurchaseCallback callback) {
        BillingManager.callback = callback;
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        client.launchBillingFlow(activity, flowParams);
    }

    /**
     * Clears the purchase callback first, so later updates are no longer forwarded. SKUs starting
     * with "noncons." or "subs." are acknowledged and remain owned; all others are consumed.
     * Either way, the given callback receives the store result and a token.
     */
    static void consumePurchase(final String sku,
                                final String purchaseToken,
                                BillingClient client,
                                final FinishPurchaseCallback callback) {
        BillingManager.callback = null;
        // matches must cover the whole SKU, so each pattern anchors a prefix followed by anything,
        // e.g. "subs.monthly" matches but "monthly.subs" does not.
        if (sku.matches("^noncons\\..*") || sku.matches("^subs\\..*")) {
            client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build(),
                    new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult result) {
                            // The acknowledge response carries no token, so the token passed in is
                            // echoed back.
                            callback.onConsumedPurchase(result, purchaseToken);
                        }
                    });
        } else {
            client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(),
                    new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult result, String purchaseToken) {
                            // Here the token comes from the consume response itself.
                            callback.onConsumedPurchase(result, purchaseToken);
                        }
                    });
        }
    }

    /**
     * Runs a blocking purchase query and collects the purchases that still need finishing.
     * Acknowledged "noncons."/"subs." purchases are skipped as done. Purchased ones yield both a
     * receipt and a transaction, and pending ones yield only a transaction marked with a pending
     * error. Those in any other state are acknowledged or consumed with an empty callback and are
     * not reported.
     */
    static IncompletePurchasesResult getIncompletePurchases(BillingClient client,
                                                            boolean isSubscription) {
        Purchase.PurchasesResult purchasesResult = client.queryPurchases(isSubscription ? "subs" : "inapp");
        ErrorCode errorCode = getLCXErrorCode(purchasesResult.getResponseCode());
        if (errorCode == null) {
            List<String> receiptList = new ArrayList<>();
            List<Transaction> transactions = new ArrayList<>();
            for (Purchase p : purchasesResult.getPurchasesList()) {
                // A purchase is kept unless its SKU has one of the two prefixes and it is already
                // acknowledged; consumable SKUs are kept whatever their acknowledged flag.
                if (!((p.getSku().matches("^noncons\\..*") || p.getSku().matches("^subs\\..*")) && p.isAcknowledged())) {
                    if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        receiptList.add(new Receipt(
                                p.getPurchaseToken(),
                                p.getSku(),
                                p.getOrderId(),
                                p.getPurchaseState()).toJsonString());
                        transactions.add(new Transaction(
                                p.getSku(),
                                p.getOrderId(),
                                p.getPurchaseToken(),
                                getLCXPurchaseResult(p.getPurchaseState()),
                                null,
                                null,
                                null));
                    } else if (p.getPurchaseState() == Purchase.PurchaseState.PENDING) { // pending error
                        transactions.add(new Transaction(
                                p.getSku(),
                                p.getOrderId(),
                                p.getPurchaseToken(),
                                getLCXPurchaseResult(p.getPurchaseState()),
                                "purchase pending transaction",
                                ErrorType.SYSTEM_ERROR.name(),
                                ErrorCode.GOOGLE_PURCHASE_STATE_PENDING_ERROR.name()));
                    } else {
                        // Going through consumePurchase also clears the stored purchase callback.
                        consumePurchase(p.getSku(), p.getPurchaseToken(), client, new FinishPurchaseCallback() {
                            @Override
                            public void onConsumedPurchase(BillingResult result, String purchaseToken) {
                            }
                        });
                    }
                }
            }
            // The result is empty when only other-state purchases were seen. Receipts are joined
            // with List.toString, so two purchased items give "[{...}, {...}]", while one
            // purchased and one pending item give one receipt but two transactions.
            if (transactions.isEmpty()) return new IncompletePurchasesResult(null, null, null, null);
            else
                return new IncompletePurchasesResult(
                        new IncompletePurchases(receiptList.toString(), transactions), null, null, null);
        } else {
            ErrorType type = getLCXErrorType(errorCode);
            return new IncompletePurchasesResult(null, "getIncompletePurchases billing response error. " +
                    "BillingResponseCode: " + purchasesResult.getResponseCode(), type.name(), errorCode.name());
        }
    }

    /**
     * Lists a receipt for every subscription purchase the query returns, with no filtering by
     * state or acknowledgement. An empty query gives an empty list, not null.
     */
    static SubscriptionInfo getSubscriptionInfo(BillingClient client) {
        Purchase.PurchasesResult purchasesResult = client.queryPurchases("subs");
        ErrorCode errorCode = getLCXErrorCode(purchasesResult.getResponseCode());
        if (errorCode == null) {
            List<String> receiptList = new ArrayList<>();
            for (Purchase p : purchasesResult.getPurchasesList()) {
                receiptList.add(new Receipt(
                        p.getPurchaseToken(),
                        p.getSku(),
                        p.getOrderId(),
                        p.getPurchaseState()).toJsonString());
            }
            return new SubscriptionInfo(receiptList, null, null, null);
        } else {
            ErrorType type = getLCXErrorType(errorCode);
            return new SubscriptionInfo(null,
                    "getSubscriptionInfo billing response error. " +
                            "BillingResponseCode: " + purchasesResult.getResponseCode(), type.name(), errorCode.name());
        }

    }

    /**
     * Maps Play purchase states onto the plugin's states; unspecified and unrecognized values both
     * become UNKNOWN.
     */
    static LCXPurchaseState getLCXPurchaseResult(int purchaseState) {
        switch (purchaseState) {
            case Purchase.PurchaseState.PENDING:
                return LCXPurchaseState.PENDING;
            case Purchase.PurchaseState.PURCHASED:
                return LCXPurchaseState.PURCHASED;
            case Purchase.PurchaseState.UNSPECIFIED_STATE:
            default:
                return LCXPurchaseState.UNKNOWN;
        }
    }

    /**
     * Returns null only for OK, which every caller here uses as its success test. Codes without
     * their own case, such as ERROR, DEVELOPER_ERROR and FEATURE_NOT_SUPPORTED, fall to
     * GOOGLE_PURCHASE_ERROR.
     */
    static ErrorCode getLCXErrorCode(int responseCode) {
        switch (responseCode) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                return ErrorCode.GOOGLE_PURCHASE_SERVICE_TIMEOUT;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return ErrorCode.GOOGLE_PURCHASE_SERVICE_DISCONNECTED;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return ErrorCode.GOOGLE_PURCHASE_BILLING_UNAVAILABLE;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return ErrorCode.GOOGLE_PURCHASE_SERVICE_UNAVAILABLE;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return ErrorCode.GOOGLE_PURCHASE_ITEM_UNAVAILABLE;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return ErrorCode.GOOGLE_PURCHASE_ITEM_NOT_OWNED;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return ErrorCode.GOOGLE_PURCHASE_ITEM_ALREADY_OWNED;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return ErrorCode.USER_CANCEL;
            case BillingClient.BillingResponseCode.OK:
                return null;
            case BillingClient.BillingResponseCode.ERROR:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            default:
                return ErrorCode.GOOGLE_PURCHASE_ERROR;
        }
    }

    /**
     * The argument must not be null, because a switch on a null enum throws NullPointerException;
     * callers reach this only after the null (OK) check. Only cancel and the service unavailable
     * or timeout codes get their own types; everything else is SYSTEM_ERROR.
     */
    static ErrorType getLCXErrorType(ErrorCode googleErrorCode) {
        switch (googleErrorCode) {
            case USER_CANCEL:
                return ErrorType.CANCEL;
            case GOOGLE_PURCHASE_SERVICE_UNAVAILABLE:
            case GOOGLE_PURCHASE_SERVICE_TIMEOUT:
                return ErrorType.NETWORK_ERROR;
            default:
                return ErrorType.SYSTEM_ERROR;
        }
    }
}
