/*
 * Loads a store-specific plugin class at run time and relays each store operation to it by
 * reflection, so the core compiles without any store plugin present. The class name is built from
 * the package of the chosen StoreType plus a fixed suffix. A fresh plugin instance is made for
 * each call. Most operations wrap the caller's StoreProviderCallback in a dynamic proxy: the proxy
 * relays the operation's own result method to the caller and forwards every other callback method
 * to the caller by reflection. Failures in loading, lookup or the plugin call are reported through
 * that operation's result method with a null result, except getStoreInfo, which throws
 * LCXNativeException.
 */
package com.obtarel.lcx.android.nativeplugin.core;

import android.app.Activity;

import com.obtarel.lcx.android.nativeplugin.core.error.ErrorCode;
import com.obtarel.lcx.android.nativeplugin.core.error.ErrorType;
import com.obtarel.lcx.android.nativeplugin.core.error.LCXNativeException;
import com.obtarel.lcx.android.nativeplugin.core.model.IncompletePurchases;
import com.obtarel.lcx.android.nativeplugin.core.model.PurchaseFinishResult;
import com.obtarel.lcx.android.nativeplugin.core.model.PurchaseResult;
import com.obtarel.lcx.android.nativeplugin.core.model.Result;
import com.obtarel.lcx.android.nativeplugin.core.utility.StoreType;
import com.obtarel.lcx.android.nativeplugin.core.utility.Util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class StoreProvider {

    /**
     * Suffix appended to a store's package name to form the plugin class name; for a package "a.b"
     * the class loaded is "a.b.StoreProvider".
     */
    private static final String CLASS_NAME_STORE_PROVIDER = ".StoreProvider";

    /**
     * Starts purchase setup in the store plugin and reports back through onInitPurchase and
     * onInitResult on the given callback.
     */
    static void initPurchase(final String storeType, Activity activity, final StoreProviderCallback storeProviderCallback) {
        try {
            // Only GOOGLE goes on to the plugin; for any other value from StoreType.getStoreType
            // the method returns without calling any callback method.
            if (StoreType.getStoreType(storeType) != StoreType.GOOGLE) {
                return;
            }
            Class<?> clazz = Class.forName(StoreType.getStoreType(storeType).getPackageName() + CLASS_NAME_STORE_PROVIDER);
            // The plugin receives a proxy rather than the caller's callback. onInitPurchase is
            // matched by name; any other method falls through to the caller's callback.
            StoreProviderCallback proxyInstance = (StoreProviderCallback)
                    Proxy.newProxyInstance(activity.getClassLoader(),
                            new Class[] {StoreProviderCallback.class}, new InvocationHandler() {
                                @Override
                                public Object invoke(Object proxy, Method method,
                                                     Object[] args) throws Throwable {
                                    // onInitPurchase takes no arguments, so it is relayed
                                    // directly; a plugin call to onInitResult on the proxy falls
                                    // through to the reflective forward below with its original
                                    // arguments.
                                    if (method.getName().equals("onInitPurchase")) {
                                        storeProviderCallback.onInitPurchase();
                                        return null;
                                    }

                                    return method.invoke(storeProviderCallback, args);
                                }
                            });

            // The lookup matches exact parameter types, so the plugin must declare a public
            // initPurchase(Activity, StoreProviderCallback); otherwise NoSuchMethodException is
            // raised and reported by the catch below.
            Method method = clazz.getMethod("initPurchase", new Class[] {
                    Activity.class,
                    StoreProviderCallback.class});
            // The plugin is built with its no-argument constructor on every call, and nothing is
            // kept here between calls; an exception thrown inside the plugin arrives wrapped in
            // InvocationTargetException and is also caught below.
            method.invoke(clazz.newInstance(), activity, proxyInstance);
        } catch (Exception e) {
            // Any failure becomes an onInitResult with a null success message, a message from
            // Result.getErrorMessage tagged with this method's name, SYSTEM_ERROR and
            // CORE_STORE_PLUGIN_ERROR.
            storeProviderCallback.onInitResult(null, Result.getErrorMessage(e, Util.getMethodName()), ErrorType.SYSTEM_ERROR.name(), ErrorCode.CORE_STORE_PLUGIN_ERROR.name());
        }
    }

    /**
     * Probes every StoreType by trying to load its plugin class and returns the names of those
     * that load, in enum declaration order; a store whose class is absent is left out, and the
     * list is empty if none load.
     */
    static List<String> getStoreType() {
        List<String> storeTypeList = new ArrayList<>();
        for (StoreType storeType : StoreType.values()) {
            try {
                if (storeType == StoreType.CN) {
                    // CN は CN用 Wrapper の存在を確認する
                    Class.forName(storeType.getPackageName() + ".CNWrapperProvider");
                    storeTypeList.add(storeType.name());
                } else {
                    // Loading the class is only a presence test; the Class object is discarded and
                    // no instance is created.
                    Class.forName(storeType.getPackageName() + CLASS_NAME_STORE_PROVIDER);
                    storeTypeList.add(storeType.name());
                }
            } catch (ClassNotFoundException e) {
                // Nop
            }
        }
        return storeTypeList;
    }

    /**
     * Unlike the other operations this one passes no callback and reports failure by throwing
     * LCXNativeException.
     */
    static void getStoreInfo(String storeType, Activity activity, String[] productCodeList) throws LCXNativeException {
        try {
            Class<?> clazz = Class.forName(StoreType.getStoreType(storeType).getPackageName() + CLASS_NAME_STORE_PROVIDER);
            Method method;

            // For CN, productCodeList is not passed to the plugin at all.
            if (StoreType.getStoreType(storeType) == StoreType.CN) {
                // 中国側は、getStoreInfo メソッドの引数を (activity) のみにするので例外的に分岐
                method = clazz.getMethod("getStoreInfo", new Class[] {Activity.class});
                method.invoke(clazz.newInstance(), activity);
            } else {
                method = clazz.getMethod("getStoreInfo", new Class[] {Activity.class, String[].class});
                method.invoke(clazz.newInstance(), activity, productCodeList);
            }

        } catch (InvocationTargetException e) {
            // Exceptions thrown by the plugin method arrive wrapped. An LCXNativeException from
            // the plugin is rethrown as is, so its own error code survives; any other cause is
            // rewrapped with its message and CORE_STORE_PLUGIN_ERROR.
            Throwable cause = e.getCause();
            if (cause instanceof LCXNativeException) {
                throw (LCXNativeException) cause;
            } else {
                throw new LCXNativeException(cause.getMessage(), ErrorCode.CORE_STORE_PLUGIN_ERROR.name());
            }
        } catch (Exception e) {
            // Failures before or around the call, such as a missing class or method or a failed
            // instantiation, are wrapped with the same CORE_STORE_PLUGIN_ERROR code.
            throw new LCXNativeException(e.getMessage(), ErrorCode.CORE_STORE_PLUGIN_ERROR.name());
        }
    }

    /**
     * Ends the store session and reports the outcome through onCompleteSignOut, either from the CN
     * plugin or immediately here.
     */
    static void signOut(String storeType, Activity activity, final StoreProviderCallback storeProviderCallback) {
        try {
            // サインアウトは中国側のみストアプラグインに委譲する
            if (StoreType.getStoreType(storeType) == StoreType.CN) {
                Class<?> clazz = Class.forName(StoreType.getStoreType(storeType).getPackageName() + CLASS_NAME_STORE_PROVIDER);
                StoreProviderCallback proxyInstance = (StoreProviderCallback)
                        Proxy.newProxyInstance(activity.getClassLoader(),
                                new Class[] {StoreProviderCallback.class}, new InvocationHandler() {
                                    @Override
                                    public Object invoke(Object proxy, Method method,
                                                         Object[] args) throws Throwable {
                                        if (method.getName().equals("onCompleteSignOut")) {
                                            // The plugin's four arguments are cast and handed to
                                            // the caller in the same order.
                                            storeProviderCallback.onCompleteSignOut((String) args[0],
                                                    (String) args[1],
                                                    (String) args[2],
                                                    (String) args[3]);
                                            return null;
                                        }

                                        return method.invoke(storeProviderCallback, args);
                                    }
                                });

                Method method = clazz.getMethod("signOut", new Class[] {
                        Activity.class,
                        StoreProviderCallback.class});
                method.invoke(clazz.newInstance(), activity, proxyInstance);
            } else {
                // For every store type other than CN there is nothing to delegate, so success is
                // reported at once on the calling thread with all three error fields null.
                storeProviderCallback.onCompleteSignOut("succeed to sign out",
                        null,
                        null,
                        null);
            }
        } catch (Exception e) {
            storeProviderCallback.onCompleteSignOut(null,
                    Result.getErrorMessage(e, Util.getMethodName()),
                    ErrorType.SYSTEM_ERROR.name(),
                    ErrorCode.CORE_STORE_PLUGIN_ERROR.name());
        }
    }

    /**
     * Asks the store plugin for product data for productIdList; restore is passed through
     * unchanged, and the result comes back through onGetProductList.
     */
    static void getProductList(String storeType, List<String> productIdList, Activity activity,
                               final boolean restore, final StoreProviderCallback storeProviderCallback) {
        try {
            Class<?> clazz = Class.forName(StoreType.getStoreType(storeType).getPackageName() + CLASS_NAME_STORE_PROVIDER);
            StoreProviderCallback proxyInstance = (StoreProviderCallback)
                    Proxy.newProxyInstance(activity.getClassLoader(),
                            new Class[] {StoreProviderCallback.class}, new InvocationHandler() {
                                @Override
                                public Object invoke(Object proxy, Method method,
                                                     Object[] args) throws Throwable {
                                    if (method.getName().equals("onGetProductList")) {
                                        storeProviderCallback.onGetProductList((List<String>) args[0],
                                                (String) args[1],
                                                (String) args[2],
                                                (String) args[3]);
                                        return null;
                                    }
                                    return method.invoke(storeProviderCallback, args);
                                }
                            });

            // boolean.class is the primitive type, so the plugin's parameter must be a primitive
            // boolean; a Boolean parameter would not match and the lookup would fail.
            Method method = clazz.getMethod("getProductList", new Class[] {
                    List.class,
                    Activity.class,
                    boolean.class,
                    StoreProviderCallback.class});
            // The restore value is boxed for the reflective call and unboxed again to match the
            // primitive parameter.
            method.invoke(clazz.newInstance(),
                    productIdList,
                    activity,
                    restore,
                    proxyInstance);
        } catch (Exception e) {
            storeProviderCallback.onGetProductList(null, Result.getErrorMessage(e, Util.getMethodName()), ErrorType.SYSTEM_ERROR.name(), ErrorCode.CORE_STORE_PLUGIN_ERROR.name());
        }
    }

    /**
     * Starts a purchase of productId in the store plugin, with argument passed through as given;
     * the outcome arrives through onPurchaseResult.
     */
    static void purchase(Activity activity, String storeType, final String productId, final String argument,
                         final StoreProviderCallback storeProviderCallback) {
        try {
            Class<?> clazz = Class.forName(StoreType.getStoreType(storeType).getPackageName() + CLASS_NAME_STORE_PROVIDER);
            StoreProviderCallback proxyInstance = (StoreProviderCallback)
                    Proxy.newProxyInstance(activity.getClassLoader(),
                            new Class[] {StoreProviderCallback.class}, new InvocationHandler() {
                                @Override
                                public Object invoke(Object proxy, Method method,
                                                     Object[] args) throws Throwable {
                                    if (method.getName().equals("onPurchaseResult")) {
                                        // A relayed onPurchaseResult with null args is dropped
                                        // without reaching the caller, yet the proxy still returns
                                        // normally.
                                        if (args != null) {
                                            storeProviderCallback.onPurchaseResult((PurchaseResult) args[0],
                                                    (String) args[1],
                                                    (String) args[2],
                                                    (String) args[3]);
                                        }
                                        return null;
                                    }

                                    return method.invoke(storeProviderCallback, args);
                                }
                            });

            Method method = clazz.getMethod("purchase", new Class[] {
                    Activity.class,
                    String.class,
                    String.class,
                    StoreProviderCallback.class});
            method.invoke(clazz.newInstance(), activity, productId, argument, proxyInstance);
        } catch (Exception e) {
            // As in the other operations, a loading or plugin failure yields a null PurchaseResult
            // with the system error type and plugin error code.
            storeProviderCallback.onPurchaseResult(null, Result.getErrorMessage(e, Util.getMethodName()), ErrorType.SYSTEM_ERROR.name(), ErrorCode.CORE_STORE_PLUGIN_ERROR.name());
        }
    }

    /**
     * Asks the plugin to finish purchase transactions for the given product IDs, passing request
     * and reserved through unchanged; the outcome arrives through
     * onFinishPurchaseTransactionResult.
     */
    static void finishPurchaseTransaction(final Activity activity, String storeType, final boolean request, final String reserved,
                                          final List<String> productId, final StoreProviderCallback storeProviderCallback) {
        try {
            Class<?> clazz = Class.forName(StoreType.getStoreType(storeType).getPackageName() + CLASS_NAME_STORE_PROVIDER);
            StoreProviderCallback proxyInstance = (StoreProviderCallback)
                    Proxy.newProxyInstance(activity.getClassLoader(), new Class[] {StoreProviderCallback.class}, (proxy, method, args) -> {
                        if (method.getName().equals("onFinishPurchaseTransactionResult")) {
                            storeProviderCallback.onFinishPurchaseTransactionResult((PurchaseFinishResult) args[0], (String) args[1], (String) args[2], (String) args[3]);
                            return null;
                        }
                        return method.invoke(storeProviderCallback, args);
                    });
            // The plugin method must take exactly (Activity, boolean, String, List,
            // StoreProviderCallback) in that order, matching the argument order of the invoke on
            // the next line.
            Method method = clazz.getMethod("finishPurchaseTransaction", new Class[] {Activity.class, boolean.class, String.class, List.class, StoreProviderCallback.class});
            method.invoke(clazz.newInstance(), activity, request, reserved, productId, proxyInstance);
        } catch (Exception e) {
            storeProviderCallback.onFinishPurchaseTransactionResult(null, Result.getErrorMessage(e, Util.getMethodName()), ErrorType.SYSTEM_ERROR.name(), ErrorCode.CORE_STORE_PLUGIN_ERROR.name());
        }
    }

    /**
     * Asks the plugin for purchases not yet completed, passing ignoreSubscription as a primitive
     * boolean; the result arrives through onGetIncompletePurchases.
     */
    static void getIncompletePurchases(Activity activity, String storeType, final boolean ignoreSubscription,
                                       final StoreProviderCallback storeProviderCallback) {
        try {
            Class<?> clazz = Class.forName(StoreType.getStoreType(storeType).getPackageName() + CLASS_NAME_STORE_PROVIDER);
            StoreProviderCallback proxyInstance = (StoreProviderCallback)
                    Proxy.newProxyInstance(activity.getClassLoader(),
                            new Class[] {StoreProviderCallback.class}, (proxy, method, args) -> {
                                if (method.getName().equals("onGetIncompletePurchases")) {
                                    storeProviderCallback.onGetIncompletePurchases((IncompletePurchases) args[0],
                                            (String) args[1],
                                            (String) args[2],
                                            (String) args[3]);
                                    return null;
                                }

                                return method.invoke(storeProviderCallback, args);
                            });
            Method method = clazz.getMethod("getIncompletePurchases",
                    new Class[] {Activity.class, boolean.class, StoreProviderCallback.class});
            method.invoke(clazz.newInstance(), activity, ignoreSubscription, proxyInstance);
        } catch (Exception e) {
            storeProviderCallback.onGetIncompletePurchases(null, Result.getErrorMessage(e, Util.getMethodName()), ErrorType.SYSTEM_ERROR.name(), ErrorCode.CORE_STORE_PLUGIN_ERROR.name());
        }
    }

    /**
     * Asks the plugin for subscription details, delivered as a single string through
     * onGetSubscriptionInfo.
     */
    static void getSubscriptionInfo(Activity activity, String storeType, final StoreProviderCallback storeProviderCallback) {
        try {
            Class<?> clazz = Class.forName(StoreType.getStoreType(storeType).getPackageName() + CLASS_NAME_STORE_PROVIDER);
            StoreProviderCallback proxyInstance = (StoreProviderCallback)
                    Proxy.newProxyInstance(activity.getClassLoader(),
                            new Class[] {StoreProviderCallback.class}, (proxy, method, args) -> {
                                if (method.getName().equals("onGetSubscriptionInfo")) {
                                    storeProviderCallback.onGetSubscriptionInfo((String) args[0],
                                            (String) args[1],
                                            (String) args[2],
                                            (String) args[3]);
                                    return null;
                                }

                                return method.invoke(storeProviderCallback, args);
                            });
            Method method = clazz.getMethod("getSubscriptionInfo", new Class[] {Activity.class, StoreProviderCallback.class});
            method.invoke(clazz.newInstance(), activity, proxyInstance);
        } catch (Exception e) {
            storeProviderCallback.onGetSubscriptionInfo(null, Result.getErrorMessage(e, Util.getMethodName()), ErrorType.SYSTEM_ERROR.name(), ErrorCode.CORE_STORE_PLUGIN_ERROR.name());
        }
    }

    /**
     * Each result method except onInitPurchase carries a result value followed by failureMessage,
     * errorType and errorCode. When this class reports a failure, the result value is null,
     * errorType is SYSTEM_ERROR and errorCode is CORE_STORE_PLUGIN_ERROR; on the immediate non-CN
     * sign-out success, all three error fields are null.
     */
    public interface StoreProviderCallback {

        /**
         * Takes no arguments; the proxy in initPurchase relays it directly and does not go through
         * the reflective forward.
         */
        void onInitPurchase();

        void onInitResult(String successMessage, String failureMessage, String errorType, String errorCode);

        void onCompleteSignOut(String successMessage, String failureMessage, String errorType, String errorCode);

        void onGetProductList(List<String> productList, String failureMessage, String errorType, String errorCode);

        void onPurchaseResult(PurchaseResult purchaseResult, String failureMessage, String errorType, String errorCode);

        void onFinishPurchaseTransactionResult(PurchaseFinishResult purchaseFinishResult, String failureMessage, String errorType, String errorCode);

        void onGetIncompletePurchases(IncompletePurchases incompletePurchases, String failureMessage, String errorType, String errorCode);

        void onGetSubscriptionInfo(String subscriptionInfo, String failureMessage, String errorType, String errorCode);
    }
}
