package com.obtarel.lcx.android.nativeplugin.core;

import android.app.Activity;

import com.obtarel.lcx.android.nativeplugin.core.error.ErrorCode;
import com.obtarel.lcx.android.nativeplugin.core.error.LCXNativeException;
import com.obtarel.lcx.android.nativeplugin.core.model.Product;
import com.obtarel.lcx.android.nativeplugin.core.utility.StoreType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Bridges the core plugin to the China-region plugin's "CNWrapperProvider", found by reflection
 * like StoreProvider, so the core compiles without the CN plugin present. Every member calls the
 * provider's public instance method of the same name and parameter types on a fresh instance, and
 * returns its value. A missing plugin or method, or any other reflection failure, throws
 * LCXNativeException with CORE_STORE_PLUGIN_ERROR; an LCXNativeException thrown by the provider
 * itself is passed on as it is.
 */
public class CNWrapper {

    /**
     * Appended to the CN package name to form the provider's class name.
     */
    private static final String CLASS_NAME_CN_WRAPPER_PROVIDER = ".CNWrapperProvider";

    /**
     * Holds no state. Each call still builds a new provider instance in invoke.
     */
    private static final CNWrapper cnWrapper = new CNWrapper();

    private CNWrapper() {
    }

    public static CNWrapper getInstance() {
        return cnWrapper;
    }

    /**
     * Answers through storeProviderCallback (onInitResult or onInitPurchase).
     */
    public void initNativePlugin(Activity activity, boolean sandbox,
                                 StoreProvider.StoreProviderCallback storeProviderCallback) throws LCXNativeException {
        // sandbox is declared as boolean.class and getMethod matches types exactly, so the
        // provider's parameter must be the primitive boolean, not Boolean.
        invoke("initNativePlugin",
                new Class[] {Activity.class, boolean.class, StoreProvider.StoreProviderCallback.class},
                activity, sandbox, storeProviderCallback);
    }

    /**
     * A null return stays null. A non-String return throws ClassCastException here, after invoke
     * has returned, so it is not wrapped as LCXNativeException.
     */
    public String getAffCode(Activity activity) throws LCXNativeException {
        return (String) invoke("getAffCode", new Class[] {Activity.class}, activity);
    }

    public String getPaymentStoreType(Activity activity) throws LCXNativeException {
        return (String) invoke("getPaymentStoreType", new Class[] {Activity.class}, activity);
    }

    public String getPushProviderType(Activity activity) throws LCXNativeException {
        return (String) invoke("getPushProviderType", new Class[] {Activity.class}, activity);
    }

    public String getImei(Activity activity) throws LCXNativeException {
        return (String) invoke("getImei", new Class[] {Activity.class}, activity);
    }

    /**
     * Starts the CN sign-in; the provider answers by LCXSDK.setResult.
     */
    public void getStoreInfo(Activity activity) throws LCXNativeException {
        invoke("getStoreInfo", new Class[] {Activity.class}, activity);
    }

    /**
     * The provider answers by LCXSDK.setResult.
     */
    public void signOut(Activity activity) throws LCXNativeException {
        invoke("signOut", new Class[] {Activity.class}, activity);
    }

    /**
     * The provider answers by LCXSDK.setResult.
     */
    public void getProductList(Activity activity, List<String> productIdList) throws LCXNativeException {
        // The provider must declare this parameter as List exactly; a method declared with
        // ArrayList would not be found and gives CORE_STORE_PLUGIN_ERROR.
        invoke("getProductList", new Class[] {Activity.class, List.class}, activity, productIdList);
    }

    /**
     * The provider answers by LCXSDK.setResult.
     */
    public void purchase(Activity activity, String tradeName, Product product, String contentName) throws LCXNativeException {
        invoke("purchase", new Class[] {Activity.class, String.class, Product.class, String.class},
                activity, tradeName, product, contentName);
    }

    /**
     * The provider answers by LCXSDK.setResult.
     */
    public void finishPurchaseTransaction(Activity activity, String transactionId, String receipt) throws LCXNativeException {
        invoke("finishPurchaseTransaction", new Class[] {Activity.class, String.class, String.class},
                activity, transactionId, receipt);
    }

    /**
     * The provider answers by LCXSDK.setResult.
     */
    public void getIncompletePurchases(Activity activity) throws LCXNativeException {
        invoke("getIncompletePurchases", new Class[] {Activity.class}, activity);
    }

    /**
     * Answers through callback, unlike the store calls above that answer by LCXSDK.setResult.
     */
    public void governmentSignInNotify(Activity activity, String token, String code, String redirectUri,
                                       GovernmentProviderCallback callback) throws LCXNativeException {
        invoke("governmentSignInNotify",
                new Class[] {Activity.class, String.class, String.class, String.class, GovernmentProviderCallback.class},
                activity, token, code, redirectUri, callback);
    }

    public void governmentPurchaseNotify(Activity activity, String headersJson, String bodyJson,
                                         GovernmentProviderCallback callback) throws LCXNativeException {
        invoke("governmentPurchaseNotify",
                new Class[] {Activity.class, String.class, String.class, GovernmentProviderCallback.class},
                activity, headersJson, bodyJson, callback);
    }

    public void governmentRefreshAccessToken(Activity activity, String authCode,
                                             GovernmentProviderCallback callback) throws LCXNativeException {
        invoke("governmentRefreshAccessToken",
                new Class[] {Activity.class, String.class, GovernmentProviderCallback.class},
                activity, authCode, callback);
    }

    public void getNotificationDeviceToken(Activity activity,
                                           PushProvider.PushProviderCallback callback) throws LCXNativeException {
        invoke("getNotificationDeviceToken",
                new Class[] {Activity.class, PushProvider.PushProviderCallback.class},
                activity, callback);
    }

    public void putInGameUserInfo(Activity activity, String json,
                                  InGameUserInfoCallback callback) throws LCXNativeException {
        invoke("putInGameUserInfo",
                new Class[] {Activity.class, String.class, InGameUserInfoCallback.class},
                activity, json, callback);
    }

    /**
     * Calls the provider's method on a new instance, which needs a public no-arg constructor.
     */
    private Object invoke(String methodName, Class<?>[] parameterTypes, Object... args) throws LCXNativeException {
        try {
            Class<?> clazz = Class.forName(StoreType.CN.getPackageName() + CLASS_NAME_CN_WRAPPER_PROVIDER);
            Method method = clazz.getMethod(methodName, parameterTypes);
            // The instance is built even for a static method, whose receiver is then ignored. A
            // class without an accessible no-arg constructor fails here and is caught below.
            return method.invoke(clazz.newInstance(), args);
        } catch (InvocationTargetException e) {
            // Reflection wraps whatever the provider throws. Unwrapping keeps the provider's own
            // error code for the caller.
            Throwable cause = e.getCause();
            if (cause instanceof LCXNativeException) {
                throw (LCXNativeException) cause;
            } else {
                // String.valueOf turns a null cause into the message "null" instead of throwing.
                throw new LCXNativeException(String.valueOf(cause), ErrorCode.CORE_STORE_PLUGIN_ERROR.name());
            }
        } catch (Exception e) {
            // Reached for ClassNotFoundException when the CN plugin is absent,
            // NoSuchMethodException on a signature mismatch, and IllegalAccessException or
            // InstantiationException from building the instance.
            throw new LCXNativeException(e.toString(), ErrorCode.CORE_STORE_PLUGIN_ERROR.name());
        }
    }

    /**
     * Answer of the government notify calls, called by the CN plugin.
     */
    public interface GovernmentProviderCallback {
        void onFinishedNotify(String result, String errorMessage, String errorType, String errorCode);
    }

    /**
     * Answer of putInGameUserInfo, called by the CN plugin.
     */
    public interface InGameUserInfoCallback {
        void onResult(String result, String errorMessage, String errorType, String errorCode);
    }
}
