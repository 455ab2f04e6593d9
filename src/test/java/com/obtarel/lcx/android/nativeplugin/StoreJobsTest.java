/*
 * Exercises store calls through LCXSDK against a product catalog built in StandInPlayStore, and
 * against CNWrapperProvider for China. The calls covered are listing products, purchasing, listing
 * incomplete purchases, finishing transactions and reading subscriptions. Before each test a fresh
 * game is set up and three products are added, two one-time and one subscription. Small helpers
 * wrap each LCXSDK call so that it runs on the game thread. Whether a purchase is paid or
 * cancelled is switched with StandInPlayStore.setPaying.
 */
package com.obtarel.lcx.android.nativeplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.StandInPlayStore;
import com.google.gson.Gson;
import com.obtarel.lcx.android.nativeplugin.cn.CNWrapperProvider;
import com.obtarel.lcx.android.nativeplugin.core.LCXSDK;
import com.obtarel.lcx.android.nativeplugin.core.model.Product;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

    private Activity activity;

    @Before
    public void startGame() throws Exception {
        activity = TestGame.start().get();
        TestGame.init(activity);
        // Prices are given in micros: 120_000_000 becomes 120.00 JPY and 1_994_999 becomes 1.99
        // USD.
        StandInPlayStore.addProduct("gem.small", "inapp", "Small gems", "100 gems", 120_000_000L, "JPY", "¥120");
        StandInPlayStore.addProduct("gem.large", "inapp", "Large gems", "1200 gems", 1_994_999L, "USD", "$1.99");
        StandInPlayStore.addProduct("subs.monthly", "subs", "Monthly", "30 days", 480_000_000L, "JPY", "¥480");
    }

    private Product[] products(String ids, String isSubscription) throws Exception {
        // The value is a JSON array that Gson maps onto Product; the flag is passed as the strings
        // "True" or "False".
        return new Gson().fromJson(TestGame.value(() -> LCXSDK.getProductList(activity, ids, isSubscription)), Product[].class);
    }

    private JSONObject purchase(Product product) throws Exception {
        // The product is serialized on the test thread, and the lambda only captures the resulting
        // string.
        String json = product.toJsonString();
        return TestGame.call(() -> LCXSDK.purchase(activity, "trade", json, null));
    }

    private JSONObject finish(String receipts, String orderIds) throws Exception {
        return new JSONObject(TestGame.value(() -> LCXSDK.finishPurchaseTransaction(activity, "True", "", receipts, orderIds)));
    }

    private JSONObject incomplete(String fetch) throws Exception {
        // When nothing is pending, the result is an empty JSON object, which is why tests check
        // its length against 0.
        return TestGame.call(() -> LCXSDK.getIncompletePurchases(activity, fetch, null));
    }

    @Test
    public void productListHoldsCatalogProductsWithPriceFromMicros() throws Exception {
        // The unknown id "gem.none" is dropped, and the other two come back in the order they were
        // asked for.
        Product[] products = products("gem.small,gem.none,gem.large", "False");

        assertEquals(2, products.length);
        assertEquals("gem.small", products[0].getProductId());
        // BigDecimal.equals also compares scale, so the price must be 120.00 with two decimals,
        // not 120.
        assertEquals(new BigDecimal("120.00"), products[0].getPrice());
        assertEquals("JPY", products[0].getCurrencyCode());
        assertEquals("¥120", products[0].getPriceText());
        assertEquals(new BigDecimal("1.99"), products[1].getPrice());
        // productDetail keeps the store's own detail JSON, micros included.
        JSONObject detail = new JSONObject(products[1].getProductDetail());
        assertEquals("gem.large", detail.getString("productId"));
        assertEquals(1_994_999L, detail.getLong("price_amount_micros"));
    }

    @Test
    public void unpaidPurchaseIsCancelledByTheUser() throws Exception {
        // Without setPaying(true) the purchase ends as a user cancel with a null value.
        JSONObject result = purchase(products("gem.small", "False")[0]);

        assertTrue(result.isNull("value"));
        assertEquals("CANCEL", result.getString("errorType"));
        assertEquals("USER_CANCEL", result.getString("errorCode"));
    }

    @Test
    public void paidPurchaseStaysIncompleteUntilFinished() throws Exception {
        Product product = products("gem.small", "False")[0];
        StandInPlayStore.setPaying(true);
        JSONObject bought = new JSONObject(purchase(product).getString("value"));
        String orderId = bought.getString("orderId");
        // The receipt is a JSON array string whose first entry carries the same purchase token as
        // the order.
        JSONObject receipt = new JSONArray(bought.getString("receipt")).getJSONObject(0);
        assertEquals(bought.getString("purchaseToken"), receipt.getString("purchaseToken"));
        assertEquals("gem.small", receipt.getString("productId"));

        // An unfinished purchase is listed as incomplete with state PURCHASED, and its receipts
        // are reused to finish it.
        JSONObject pending = new JSONObject(incomplete("False").getString("value"));
        String receipts = pending.getString("receiptJsonString");
        assertEquals(orderId, new JSONArray(receipts).getJSONObject(0).getString("orderId"));
        assertEquals("PURCHASED", pending.getJSONArray("incompletePurchaseInfoList").getJSONObject(0).getString("purchaseState"));

        // Finishing it returns one transaction with a null errorCode, after which nothing is
        // incomplete.
        JSONObject transaction = finish(receipts, orderId).getJSONArray("transactionList").getJSONObject(0);
        assertEquals(orderId, transaction.getString("orderId"));
        assertTrue(transaction.isNull("errorCode"));
        assertEquals(0, incomplete("False").length());

        // Finishing it again: the store no longer owns it.
        transaction = finish(receipts, orderId).getJSONArray("transactionList").getJSONObject(0);
        // The second finish maps the store's not-owned response to a SYSTEM_ERROR but still
        // reports the purchase state.
        assertEquals("GOOGLE_PURCHASE_ITEM_NOT_OWNED", transaction.getString("errorCode"));
        assertEquals("SYSTEM_ERROR", transaction.getString("errorType"));
        assertEquals("PURCHASED", transaction.getString("purchaseState"));
    }

    @Test
    public void finishedSubscriptionIsAcknowledgedAndStillListed() throws Exception {
        Product product = products("subs.monthly", "True")[0];
        StandInPlayStore.setPaying(true);
        JSONObject bought = new JSONObject(purchase(product).getString("value"));

        // The receipt and order id from the purchase are passed straight back to finish the
        // subscription.
        JSONObject finished = finish(bought.getString("receipt"), bought.getString("orderId"));
        assertTrue(finished.getJSONArray("transactionList").getJSONObject(0).isNull("errorCode"));
        assertEquals(0, incomplete("True").length());

        // A finished subscription is no longer incomplete, yet getSubscriptionInfo still lists it,
        // matched by purchase token.
        JSONArray info = new JSONArray(TestGame.value(() -> LCXSDK.getSubscriptionInfo(activity)));
        assertEquals(1, info.length());
        assertEquals(bought.getString("purchaseToken"), info.getJSONObject(0).getString("purchaseToken"));
    }

    @Test
    public void chinaStoreJobsReachTheCnPlugin() throws Exception {
        // An unfinished Google purchase: only the CN route answers no incomplete purchases.
        StandInPlayStore.setPaying(true);
        purchase(products("gem.small", "False")[0]);
        TestGame.switchToCN(activity);
        // This product exists only in the CN catalog.
        CNWrapperProvider.addProduct("cn.gem", "CN gems", new BigDecimal("6.00"), "CNY");

        JSONObject subscription = TestGame.call(() -> LCXSDK.getSubscriptionInfo(activity));
        // The CN route does not support subscription info.
        assertEquals("CORE_SUBSCRIPTION_NOT_SUPPORT_ERROR", subscription.getString("errorCode"));

        Product[] products = products("cn.gem,gem.small", "False");
        // Only the CN product comes back; gem.small from the Google catalog is not visible on this
        // route.
        assertEquals(1, products.length);
        // The CN price text is the currency code followed by the two-decimal price.
        assertEquals("CNY 6.00", products[0].getPriceText());
        JSONObject cancelled = purchase(products[0]);
        // The CN purchase is cancelled, and the error carries USER_CANCEL with its own message.
        assertEquals("purchase canceled", cancelled.getString("errorMessage"));
        assertEquals("USER_CANCEL", cancelled.getString("errorCode"));
        JSONObject finished = new JSONObject(TestGame.value(
                () -> LCXSDK.finishPurchaseTransaction(activity, "True", "cn-order-1", "{}", "")));
        // The order id passed as the third argument is echoed in the transaction.
        assertEquals("cn-order-1", finished.getJSONArray("transactionList").getJSONObject(0).getString("orderId"));
        // The unfinished Google purchase made above is not reported on the CN route.
        assertEquals(0, incomplete("False").length());
    }
}
