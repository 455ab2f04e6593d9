// Host-side part of the Google Play Billing stand-in (no real counterpart): the in-memory store
// that BillingClient talks to in place of Google Play. Tests and the example fill its catalog.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The catalog and the owned purchases, kept for the life of the JVM. The catalog is empty until
 * the host adds products, and purchase flows are cancelled unless the host sets it to pay.
 */
public final class StandInPlayStore {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** Product id to SkuDetails. */
    private static final Map<String, SkuDetails> catalog = new LinkedHashMap<>();
    /** Purchase token to purchase, for owned purchases. */
    private static final Map<String, Purchase> purchases = new LinkedHashMap<>();
    /** Purchase token to product type ("inapp" or "subs"). */
    private static final Map<String, String> purchaseTypes = new LinkedHashMap<>();
    private static boolean paying;

    private StandInPlayStore() {
    }

    /**
     * Puts a product of type skuType ("inapp" or "subs") in the catalog, replacing one with the
     * same id.
     */
    public static synchronized void addProduct(String sku, String skuType, String title, String description,
                                               long priceAmountMicros, String currencyCode, String formattedPrice) {
        try {
            JSONObject json = new JSONObject()
                    .put("productId", sku)
                    .put("type", skuType)
                    .put("title", title)
                    .put("description", description)
                    .put("price", formattedPrice)
                    .put("price_amount_micros", priceAmountMicros)
                    .put("price_currency_code", currencyCode);
            catalog.put(sku, new SkuDetails(json.toString()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * true: purchase flows end in a purchase; false (the default): the user cancels them.
     */
    public static synchronized void setPaying(boolean paying) {
        StandInPlayStore.paying = paying;
    }

    /**
     * Empties the catalog and the purchases and stops paying.
     */
    public static synchronized void reset() {
        catalog.clear();
        purchases.clear();
        purchaseTypes.clear();
        paying = false;
    }

    static synchronized List<SkuDetails> getSkuDetails(List<String> skus, String skuType) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : skus) {
            SkuDetails details = catalog.get(sku);
            if (details != null && details.getType().equals(skuType)) {
                found.add(details);
            }
        }
        return found;
    }

    /**
     * Records a new purchase of the product when paying; null when the user cancels.
     */
    static synchronized Purchase buy(SkuDetails skuDetails) {
        // A product already owned and not consumed is sold again as a new purchase; Google Play
        // refuses that with ITEM_ALREADY_OWNED.
        if (!paying) {
            return null;
        }
        String orderId = String.format(Locale.ROOT, "GPA.%04d-%04d-%04d-%05d", RANDOM.nextInt(10000),
                RANDOM.nextInt(10000), RANDOM.nextInt(10000), RANDOM.nextInt(100000));
        String token = UUID.randomUUID().toString();
        Purchase purchase = new Purchase(orderId, skuDetails.getSku(), token, Purchase.PurchaseState.PURCHASED, false);
        purchases.put(token, purchase);
        purchaseTypes.put(token, skuDetails.getType());
        return purchase;
    }

    static synchronized int consume(String purchaseToken) {
        if (purchases.remove(purchaseToken) == null) {
            return BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
        }
        purchaseTypes.remove(purchaseToken);
        return BillingClient.BillingResponseCode.OK;
    }

    static synchronized int acknowledge(String purchaseToken) {
        Purchase p = purchases.get(purchaseToken);
        if (p == null) {
            return BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
        }
        // Unacknowledged purchases stay owned here; Google Play refunds them after three days.
        purchases.put(purchaseToken,
                new Purchase(p.getOrderId(), p.getSku(), p.getPurchaseToken(), p.getPurchaseState(), true));
        return BillingClient.BillingResponseCode.OK;
    }

    static synchronized List<Purchase> getPurchases(String skuType) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase p : purchases.values()) {
            if (purchaseTypes.get(p.getPurchaseToken()).equals(skuType)) {
                owned.add(p);
            }
        }
        return owned;
    }
}
