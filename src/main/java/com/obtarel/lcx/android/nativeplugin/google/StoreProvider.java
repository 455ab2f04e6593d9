/*
 * Bridges the plugin's store requests to Google Play Billing and Google Sign-In. Each billing
 * method asks the shared BillingManager to set up a connection, does its work in the setup-success
 * listener, and answers through the StoreProviderCallback. On setup failure each billing method
 * logs a "purchase_error" event and reports SYSTEM_ERROR with the manager's error code.
 * billingManager is static and assigned only in initPurchase, so initPurchase must run before any
 * billing method. getStoreInfo stands apart: it reads a web client id from an asset JSON, signs
 * out, then launches the Google sign-in activity.
 */
package com.obtarel.lcx.android.nativeplugin.google;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.obtarel.lcx.android.nativeplugin.core.StoreProvider.StoreProviderCallback;
import com.obtarel.lcx.android.nativeplugin.core.error.ErrorType;
import com.obtarel.lcx.android.nativeplugin.core.error.LCXNativeException;
import com.obtarel.lcx.android.nativeplugin.core.model.PurchaseFinishResult;
import com.obtarel.lcx.android.nativeplugin.core.model.PurchaseResult;
import com.obtarel.lcx.android.nativeplugin.core.model.Transaction;
import com.obtarel.lcx.android.nativeplugin.core.utility.LCXInternalLog;
import com.obtarel.lcx.android.nativeplugin.core.utility.LCXLog;
import com.obtarel.lcx.android.nativeplugin.core.utility.Util;
import com.obtarel.lcx.android.nativeplugin.google.error.ErrorCode;
import com.obtarel.lcx.android.nativeplugin.google.model.IncompletePurchasesResult;
import com.obtarel.lcx.android.nativeplugin.google.model.Receipt;
import com.obtarel.lcx.android.nativeplugin.google.model.SubscriptionInfo;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初期化やユーザー情報の取得、決裁などのストアとLCXのブリッジとなり、ストアの抽象化を行う
 */
public class StoreProvider {

    private static final String TAG = StoreProvider.class.getSimpleName();
    /**
     * Asset read through Util.getJSONObject; a "web" object holding "client_id" supplies the ID
     * token audience for sign-in.
     */
    private static final String CONFIG_FILE = "lcx_google_signin.json";
    /**
     * Request code given to startActivityForResult; the host activity's onActivityResult receives
     * the sign-in result tagged with this value.
     */
    private static final int RC_SIGN_IN = 1111;
    /**
     * Shared by every billing method; it is null until initPurchase assigns it, and each
     * initPurchase call replaces it.
     */
    private static BillingManager billingManager;
    /**
     * Counts consume callbacks for finishPurchaseTransaction; one static counter serves every
     * call, so it is reset at the start of each batch.
     */
    private static int count;

    /**
     * Creates a fresh BillingManager and reports completion synchronously through the callback.
     */
    public static void initPurchase(final Activity activity, final StoreProviderCallback callback) {
        billingManager = new BillingManager();
        callback.onInitPurchase();
    }

    public static void getStoreInfo(final Activity activity, String[] permissions) throws LCXNativeException {
        activity.getAssets();
        // Kept as the default when the JSON lacks either the "web" object or its "client_id" key.
        String googleClientId = "";
        try {
            final JSONObject json = Util.getJSONObject(activity, CONFIG_FILE);
            if (json.has("web")) {
                final JSONObject web = json.getJSONObject("web");
                if (web.has("client_id")) {
                    googleClientId = web.getString("client_id");
                }
            }
            LCXLog.d(TAG, "getStoreInfo: googleClientId: " + googleClientId);
            // DEFAULT_SIGN_IN with requestIdToken asks Google Sign-In to return an ID token issued
            // for the web client id.
            GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(googleClientId);
            GoogleSignInOptions signInOptions = builder.build();

            final GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(activity, signInOptions);
            // Signing out first clears the previously signed-in account. The sign-in intent is
            // launched only after sign-out completes, and the listener is scoped to the activity's
            // lifecycle.
            googleSignInClient.signOut().addOnCompleteListener(activity,
                    new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // Runs whether sign-out succeeded or failed, because the task result
                            // is not checked.
                            Intent signInIntent = googleSignInClient.getSignInIntent();
                            activity.startActivityForResult(signInIntent, RC_SIGN_IN);
                        }
                    });

        } catch (IOException e) {
            // An IOException while reading the asset gets a fixed message; both catch blocks tag
            // the failure GOOGLE_SIGN_IN_ERROR.
            throw new LCXNativeException("lcx_google_signin.json cannot parse error.",ErrorCode.GOOGLE_SIGN_IN_ERROR.name());
        } catch (Exception e) {
            // Any other failure, such as a JSON key error or a sign-in client error, keeps its own
            // message.
            throw new LCXNativeException(e.getMessage(),ErrorCode.GOOGLE_SIGN_IN_ERROR.name());
        }
    }

    /**
     * isSubscription selects whether subscriptions or one-time products are queried.
     * BillingManager.getProductList reports the result to the callback itself, so only setup
     * failure is handled here.
     */
    public static void getProductList(final List<String> productIdList, final Activity activity,final boolean isSubscription, final StoreProviderCallback callback) {
        billingManager.billingSetup(activity, new BillingManager.StartConnectionListener() {
            @Override
            public void onBillingSetupSucceed(BillingClient billingClient) {
                BillingManager.getProductList(productIdList, billingClient, isSubscription, callback);
            }

            @Override
            public void onBillingSetupFailure(String message, ErrorCode errorCode) {
                LCXInternalLog.reportEvent("purchase_error", "getProductList#onBillingSetupFailure result: " + errorCode.name());
                callback.onGetProductList(null, message, ErrorType.SYSTEM_ERROR.name(), errorCode.name());
            }
        });
    }

    /**
     * productJsonString must be SkuDetails JSON, the form returned by a product query. It is
     * parsed here, and only purchases for its SKU are reported back.
     */
    public static void purchase(final Activity activity,final String productType, final String productJsonString, final StoreProviderCallback callback) {
        billingManager.billingSetup(activity, new BillingManager.StartConnectionListener() {
            @Override
            public void onBillingSetupSucceed(final BillingClient billingClient) {
                try {
                    final SkuDetails skuDetails = new SkuDetails(productJsonString);
                    final String sku = skuDetails.getSku();
                    BillingManager.purchase(activity, skuDetails, billingClient, new BillingManager.PurchaseCallback() {
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                            // A null ErrorCode means the billing response counts as success; any
                            // other code is mapped to an ErrorType and reported with the raw
                            // response code.
                            ErrorCode errorCode = BillingManager.getLCXErrorCode(billingResult.getResponseCode());
                            if (errorCode == null) {
                                if (purchases != null && purchases.size() > 0) {
                                    List<String> receipts = new ArrayList<>();
                                    for (Purchase item : purchases) {
                                        // The update may carry purchases for other SKUs. Only
                                        // entries matching the requested SKU produce a callback,
                                        // so if none match, nothing is reported.
                                        if (item.getSku().equals(sku)) {
                                            //購入失敗
                                            if (item.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                                // A pending purchase has not been paid yet, so it is
                                                // reported as an error and is neither consumed nor
                                                // turned into a receipt.
                                                LCXInternalLog.reportEvent("purchase_error", "purchase#pendingTransaction");
                                                callback.onPurchaseResult(null, "purchase pending transaction", ErrorType.SYSTEM_ERROR.name(), ErrorCode.GOOGLE_PURCHASE_STATE_PENDING_ERROR.name());
                                            } else if (item.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                                                LCXInternalLog.reportEvent("purchase_error", "purchase#unspecifiedState");
                                                // An unspecified-state purchase is consumed first.
                                                // The error is reported from the consume callback
                                                // whatever that consume's result is.
                                                BillingManager.consumePurchase(item.getSku(), item.getPurchaseToken(), billingClient, new BillingManager.FinishPurchaseCallback() {
                                                    @Override
                                                    public void onConsumedPurchase(BillingResult billingResult, String status) {
                                                        callback.onPurchaseResult(null, "purchase unspecified state error", ErrorType.SYSTEM_ERROR.name(), ErrorCode.GOOGLE_PURCHASE_STATE_UNSPECIFIED_ERROR.name());
                                                    }
                                                });
                                            } else {
                                                // Each receipt is stored as JSON, and
                                                // receipts.toString() wraps them as a bracketed
                                                // list. For example, one receipt gives "[{...}]",
                                                // which finishPurchaseTransaction later parses as a
                                                // Receipt array.
                                                receipts.add(new Receipt(item.getPurchaseToken(), item.getSku(), item.getOrderId(), item.getPurchaseState()).toJsonString());
                                                // The result carries the order id, the receipt list
                                                // string and the purchase token, and no error
                                                // fields.
                                                PurchaseResult purchaseResult = new PurchaseResult(item.getOrderId(), receipts.toString(), item.getPurchaseToken());
                                                callback.onPurchaseResult(purchaseResult, null, null, null);
                                            }
                                        }
                                    }
                                } else {
                                    // The response was a success, but the purchase list was null
                                    // or empty.
                                    LCXInternalLog.reportEvent("purchase_error", "purchase#productIsNull#Error");
                                    callback.onPurchaseResult(null, "purchases is null", ErrorType.SYSTEM_ERROR.name(), ErrorCode.GOOGLE_PURCHASE_ERROR.name());
                                }
                            } else {
                                ErrorType errorType = BillingManager.getLCXErrorType(errorCode);
                                LCXInternalLog.reportEvent("purchase_error", "purchase#Error productId: " + skuDetails.getSku() + " result: " + errorCode.name());
                                callback.onPurchaseResult(null, "purchase billing response error. BillingResponseCode: " + billingResult.getResponseCode(), errorType.name(), errorCode.name());
                            }
                        }
                    });
                } catch (JSONException e) {
                    // The SkuDetails constructor throws JSONException on malformed input, so the
                    // purchase flow is never started.
                    LCXInternalLog.reportEvent("purchase_error", "purchase#productJsonString#Error");
                    callback.onPurchaseResult(null, "productJsonString is failed", ErrorType.SYSTEM_ERROR.name(), ErrorCode.GOOGLE_PURCHASE_ERROR.name());
                }
            }

            @Override
            public void onBillingSetupFailure(String message, ErrorCode errorCode) {
                LCXInternalLog.reportEvent("purchase_error", "purchase#onBillingSetupFailure result: " + errorCode.name());
                callback.onPurchaseResult(null, message, ErrorType.SYSTEM_ERROR.name(), errorCode.name());
            }
        });
    }

    /**
     * receiptString is the JSON array produced by purchase. Only receipts whose order id appears
     * in orderIdList are consumed, and a single callback fires once every consume has answered.
     * isSubscription plays no part in this path.
     */
    public static void finishPurchaseTransaction(Activity activity, final boolean isSubscription, final String receiptString, final List<String> orderIdList, final StoreProviderCallback callback) {
        billingManager.billingSetup(activity, new BillingManager.StartConnectionListener() {
            @Override
            public void onBillingSetupSucceed(BillingClient billingClient) {
                // Gson fills Receipt objects by field name from the JSON array built in purchase.
                final Receipt[] receipts = new Gson().fromJson(receiptString, Receipt[].class);
                final List<Transaction> productResultList = new ArrayList<>();
                // Reset before any consume starts, so the completion check counts only callbacks
                // from this batch.
                count = 0;
                // Example: receipts for orders A and B with orderIdList [A] consume only A; count
                // reaches 1, which is at least 1, so the callback fires with one Transaction.
                for (Receipt receipt : receipts) {
                    if (orderIdList.contains(receipt.getOrderId())) {
                        BillingManager.consumePurchase(receipt.getProductId(), receipt.getPurchaseToken(), billingClient, new BillingManager.FinishPurchaseCallback() {
                            @Override
                            public void onConsumedPurchase(BillingResult billingResult, String status) {
                                ErrorCode errorCode = BillingManager.getLCXErrorCode(billingResult.getResponseCode());
                                if (errorCode == null) {
                                    // A successful consume records only the product id, order id
                                    // and token; its status and error fields stay null.
                                    productResultList.add(new Transaction(receipt.getProductId(), receipt.getOrderId(), receipt.getPurchaseToken(), null, null, null, null));
                                } else {
                                    ErrorType errorType = BillingManager.getLCXErrorType(errorCode);
                                    LCXInternalLog.reportEvent("purchase_error", "finishPurchaseTransaction#onConsumedPurchase#Error productId: " + receipt.getProductId() + " result: " + errorCode.name());
                                    // A failed consume is still recorded, with the purchase result
                                    // mapped from the receipt's state and the error details. One
                                    // failure therefore does not fail the batch, and per-item
                                    // errors travel inside the Transactions.
                                    productResultList.add(new Transaction(receipt.getProductId(), receipt.getOrderId(), receipt.getPurchaseToken(), BillingManager.getLCXPurchaseResult(receipt.getPurchaseState()), "finishPurchaseTransaction billing response error. BillingResponseCode: " + billingResult.getResponseCode(), errorType.name(), errorCode.name()));
                                }

                                count++;
                                // Completion is judged against the number of requested order ids,
                                // not the number of receipts.
                                if (count >= orderIdList.size()) {
                                    // The overall error arguments are always null here; any
                                    // failures are carried per transaction.
                                    callback.onFinishPurchaseTransactionResult(new PurchaseFinishResult(productResultList), null, null, null);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onBillingSetupFailure(String message, ErrorCode errorCode) {
                LCXInternalLog.reportEvent("purchase_error", "finishPurchaseTransaction#onBillingSetupFailure result: " + errorCode.name());
                callback.onFinishPurchaseTransactionResult(null, message, ErrorType.SYSTEM_ERROR.name(), errorCode.name());
            }
        });
    }

    /**
     * isSubscription chooses which purchase type BillingManager queries. A null error message in
     * its result signals success.
     */
    public static void getIncompletePurchases(Activity activity, final boolean isSubscription, final StoreProviderCallback callback) {
        billingManager.billingSetup(activity, new BillingManager.StartConnectionListener() {
            @Override
            public void onBillingSetupSucceed(BillingClient billingClient) {
                // The query returns its outcome directly, and errors are reported as strings
                // already carried by the result.
                IncompletePurchasesResult result = BillingManager.getIncompletePurchases(billingClient, isSubscription);
                if (result.getErrorMessage() == null) {
                    callback.onGetIncompletePurchases(result.getIncompletePurchases(), null, null, null);
                } else {
                    LCXInternalLog.reportEvent("purchase_error", "getIncompletePurchases#getIncompletePurchases#Error result: " + result.getErrorCode());
                    callback.onGetIncompletePurchases(null, result.getErrorMessage(), result.getErrorType(), result.getErrorCode());
                }
            }

            @Override
            public void onBillingSetupFailure(String message, ErrorCode errorCode) {
                LCXInternalLog.reportEvent("purchase_error", "getIncompletePurchases#onBillingSetupFailure result: " + errorCode.name());
                callback.onGetIncompletePurchases(null, message, ErrorType.SYSTEM_ERROR.name(), errorCode.name());
            }
        });
    }

    /**
     * Follows the same setup-then-query pattern as getIncompletePurchases, but it has no
     * subscription flag.
     */
    public static void getSubscriptionInfo(Activity activity, final StoreProviderCallback callback) {
        billingManager.billingSetup(activity, new BillingManager.StartConnectionListener() {
            @Override
            public void onBillingSetupSucceed(BillingClient billingClient) {
                SubscriptionInfo result = BillingManager.getSubscriptionInfo(billingClient);
                if (result.getErrorMessage() == null) {
                    // The subscription data reaches the callback in its toString form.
                    callback.onGetSubscriptionInfo(result.getSubscriptionInfo().toString(), null, null, null);
                } else {
                    LCXInternalLog.reportEvent("purchase_error", "getSubscriptionInfo#getSubscriptionInfo#Error result: " + result.getErrorCode());
                    callback.onGetSubscriptionInfo(null, result.getErrorMessage(), result.getErrorType(), result.getErrorCode());
                }
            }

            @Override
            public void onBillingSetupFailure(String message, ErrorCode errorCode) {
                LCXInternalLog.reportEvent("purchase_error", "getSubscriptionInfo#onBillingSetupFailure result: " + errorCode.name());
                callback.onGetSubscriptionInfo(null, message, ErrorType.SYSTEM_ERROR.name(), errorCode.name());
            }
        });
    }
}
