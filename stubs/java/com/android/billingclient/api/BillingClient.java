// Stand-in for the Google Play Billing Library's com.android.billingclient.api.BillingClient
// (outside code, not available here). It talks to StandInPlayStore instead of Google Play.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

/**
 * A connection to the store. Every answer given to a listener is posted to the main thread, as
 * the real library does; only queryPurchases answers at once.
 */
public class BillingClient {

    /**
     * Response codes of BillingResult.getResponseCode().
     */
    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;
    private boolean closed;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * True between a finished startConnection and endConnection.
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * Connects and then tells the listener; a client already ended cannot connect again.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = !closed;
                listener.onBillingSetupFinished(ready ? result(BillingResponseCode.OK)
                        : result(BillingResponseCode.SERVICE_DISCONNECTED));
            }
        });
    }

    public void endConnection() {
        closed = true;
        ready = false;
    }

    /**
     * Answers the details of the asked products that the store sells with the asked type.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        // Answers OK whether or not connected; the library answers SERVICE_DISCONNECTED when not
        // ready.
        final List<SkuDetails> details = StandInPlayStore.getSkuDetails(params.getSkusList(), params.getSkuType());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
            }
        });
    }

    /**
     * Starts the purchase flow; its outcome goes to the builder's PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Purchase purchase = StandInPlayStore.buy(params.getSkuDetails());
                if (purchase == null) {
                    purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                } else {
                    purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK),
                            Collections.singletonList(purchase));
                }
            }
        });
        // OK even when not connected; the library returns SERVICE_DISCONNECTED at once then.
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        final int code = StandInPlayStore.acknowledge(params.getPurchaseToken());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result(code));
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final int code = StandInPlayStore.consume(params.getPurchaseToken());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result(code), params.getPurchaseToken());
            }
        });
    }

    /**
     * The purchases of the given type ("inapp" or "subs") the user owns, read at once.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), StandInPlayStore.getPurchases(skuType));
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode, "");
    }

    public static final class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * No check here; the library's build throws IllegalArgumentException without a listener or
         * enablePendingPurchases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
