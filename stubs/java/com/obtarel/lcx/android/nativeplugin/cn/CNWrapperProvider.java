// Stand-in for the CN store plugin's CNWrapperProvider (a separate plugin, not part of this
// repository). core.CNWrapper calls these methods by reflection; each answers plainly from its
// input, asynchronously on the main thread, without any CN service.
package com.obtarel.lcx.android.nativeplugin.cn;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.obtarel.lcx.android.nativeplugin.core.CNWrapper;
import com.obtarel.lcx.android.nativeplugin.core.LCXSDK;
import com.obtarel.lcx.android.nativeplugin.core.PushProvider;
import com.obtarel.lcx.android.nativeplugin.core.StoreProvider;
import com.obtarel.lcx.android.nativeplugin.core.error.ErrorCode;
import com.obtarel.lcx.android.nativeplugin.core.error.ErrorType;
import com.obtarel.lcx.android.nativeplugin.core.model.Product;
import com.obtarel.lcx.android.nativeplugin.core.model.PurchaseFinishResult;
import com.obtarel.lcx.android.nativeplugin.core.model.Result;
import com.obtarel.lcx.android.nativeplugin.core.model.Transaction;
import com.obtarel.lcx.android.nativeplugin.core.utility.Util;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CNWrapperProvider {

    private static final String AFF_CODE = "CNAFF0001";
    private static final String PAYMENT_STORE_TYPE = "CN";
    private static final String PUSH_PROVIDER_TYPE = "FCM";

    /**
     * The store's products by id, filled by the host side with {@link #addProduct}.
     */
    private static final Map<String, Product> CATALOG = Collections.synchronizedMap(new LinkedHashMap<String, Product>());

    /**
     * Adds a product to the store's catalog (host side: the example and tests).
     */
    public static void addProduct(String productId, String title, BigDecimal price, String currencyCode) {
        String priceText = currencyCode + " " + price.toPlainString();
        CATALOG.put(productId, new Product(productId, title, price, currencyCode, priceText, title, null));
    }

    /**
     * Empties the catalog (host side).
     */
    public static void reset() {
        CATALOG.clear();
    }

    public String getAffCode(Activity activity) {
        return AFF_CODE;
    }

    public String getPaymentStoreType(Activity activity) {
        return PAYMENT_STORE_TYPE;
    }

    public String getPushProviderType(Activity activity) {
        return PUSH_PROVIDER_TYPE;
    }

    /**
     * The device's ANDROID_ID.
     */
    public String getImei(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void initNativePlugin(Activity activity, boolean sandbox, final StoreProvider.StoreProviderCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onInitResult("OK", null, null, null);
            }
        });
    }

    /**
     * Signs in at once: the session token is "cn-session-" + SHA-1 hex of the package name.
     */
    public void getStoreInfo(Activity activity) {
        setResult(new Result("cn-session-" + sha1Hex(activity.getPackageName()), null, null, null));
    }

    public void signOut(Activity activity) {
        setResult(new Result("succeed to sign out", null, null, null));
    }

    /**
     * Answers the List.toString() of the Product JSONs of the asked ids the catalog holds, in the
     * order asked.
     */
    public void getProductList(Activity activity, List<String> productIdList) {
        List<String> products = new ArrayList<>();
        for (String productId : productIdList) {
            Product product = CATALOG.get(productId);
            if (product != null) {
                products.add(product.toJsonString());
            }
        }
        setResult(new Result(products.toString(), null, null, null));
    }

    /**
     * Nothing is ever paid: every purchase answers as cancelled by the user.
     */
    public void purchase(Activity activity, String tradeName, Product product, String contentName) {
        setResult(new Result(null, "purchase canceled", ErrorType.CANCEL.name(), ErrorCode.USER_CANCEL.name()));
    }

    /**
     * Answers a PurchaseFinishResult holding one finished Transaction whose order id is the
     * transaction id.
     */
    public void finishPurchaseTransaction(Activity activity, String transactionId, String receipt) {
        List<Transaction> transactions = new ArrayList<>();
        transactions.add(new Transaction(null, transactionId, null, null, null, null, null));
        setResult(new Result(new PurchaseFinishResult(transactions).toJsonString(), null, null, null));
    }

    /**
     * There are never incomplete purchases: the value is null.
     */
    public void getIncompletePurchases(Activity activity) {
        setResult(new Result(null, null, null, null));
    }

    /**
     * Answers a JSON object echoing token, code and redirectUri.
     */
    public void governmentSignInNotify(Activity activity, String token, String code, String redirectUri,
                                       CNWrapper.GovernmentProviderCallback callback) {
        JsonObject value = new JsonObject();
        value.addProperty("token", token);
        value.addProperty("code", code);
        value.addProperty("redirectUri", redirectUri);
        notify(callback, value.toString());
    }

    /**
     * Answers a JSON object echoing the headers and body strings.
     */
    public void governmentPurchaseNotify(Activity activity, String headersJson, String bodyJson,
                                         CNWrapper.GovernmentProviderCallback callback) {
        JsonObject value = new JsonObject();
        value.addProperty("headers", headersJson);
        value.addProperty("body", bodyJson);
        notify(callback, value.toString());
    }

    /**
     * Answers a JSON object echoing the auth code.
     */
    public void governmentRefreshAccessToken(Activity activity, String authCode,
                                             CNWrapper.GovernmentProviderCallback callback) {
        JsonObject value = new JsonObject();
        value.addProperty("authCode", authCode);
        notify(callback, value.toString());
    }

    /**
     * The token is "cn-push-" + SHA-1 hex of the package name.
     */
    public void getNotificationDeviceToken(Activity activity, final PushProvider.PushProviderCallback callback) {
        final String token = "cn-push-" + sha1Hex(activity.getPackageName());
        post(new Runnable() {
            @Override
            public void run() {
                callback.onGetNotificationDeviceToken(token, null, null, null);
            }
        });
    }

    /**
     * Answers the JSON it was given.
     */
    public void putInGameUserInfo(Activity activity, final String json, final CNWrapper.InGameUserInfoCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(json, null, null, null);
            }
        });
    }

    private static void notify(final CNWrapper.GovernmentProviderCallback callback, final String value) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onFinishedNotify(value, null, null, null);
            }
        });
    }

    private static void setResult(final Result result) {
        post(new Runnable() {
            @Override
            public void run() {
                LCXSDK.setResult(result);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String sha1Hex(String text) {
        try {
            return Util.sha1Hex(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
