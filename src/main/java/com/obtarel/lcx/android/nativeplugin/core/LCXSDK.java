/*
 * Exposes the Android side of the native plugin as static methods, each returning a JSON string
 * from Result.toJsonString that carries either a value or an error message, type and code.
 * getCapabilitiesJson must run first to load lcx.json into the static capabilities; init checks
 * for it, prepares the KeyStore key pair, builds the shared provider callbacks and blocks through
 * store setup and advertising-id lookup. Most store, push, announcement and update calls share one
 * pattern: create a fresh latch, start an asynchronous provider call chosen by publish region,
 * wait on latch.await(), then return the static result that setResult stored before counting down.
 * The government notify calls use govLatch and govResult instead. The store type name saved in the
 * KeyStore by getStoreInfo or saveSignInSessionToken is read back later by signOut and by the
 * activity-event forwarders, which reflectively dispatch to that store's
 * NativePluginBaseActivityImpl.
 */
package com.obtarel.lcx.android.nativeplugin.core;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtarel.lcx.android.nativeplugin.core.announcement.AnnouncementProvider;
import com.obtarel.lcx.android.nativeplugin.core.error.ErrorCode;
import com.obtarel.lcx.android.nativeplugin.core.error.ErrorType;
import com.obtarel.lcx.android.nativeplugin.core.error.LCXNativeException;
import com.obtarel.lcx.android.nativeplugin.core.model.AdEvent;
import com.obtarel.lcx.android.nativeplugin.core.model.Capabilities;
import com.obtarel.lcx.android.nativeplugin.core.model.DeleteEvents;
import com.obtarel.lcx.android.nativeplugin.core.model.DeviceInfo;
import com.obtarel.lcx.android.nativeplugin.core.model.IncompletePurchases;
import com.obtarel.lcx.android.nativeplugin.core.model.Product;
import com.obtarel.lcx.android.nativeplugin.core.model.PurchaseFinishResult;
import com.obtarel.lcx.android.nativeplugin.core.model.PurchaseResult;
import com.obtarel.lcx.android.nativeplugin.core.model.Result;
import com.obtarel.lcx.android.nativeplugin.core.model.SDKInternalLog;
import com.obtarel.lcx.android.nativeplugin.core.model.UserEvent;
import com.obtarel.lcx.android.nativeplugin.core.update.AppUpdateProvider;
import com.obtarel.lcx.android.nativeplugin.core.utility.EventCache;
import com.obtarel.lcx.android.nativeplugin.core.utility.JsonUtility;
import com.obtarel.lcx.android.nativeplugin.core.utility.KeyStoreManager;
import com.obtarel.lcx.android.nativeplugin.core.utility.LCXEventType;
import com.obtarel.lcx.android.nativeplugin.core.utility.LCXLog;
import com.obtarel.lcx.android.nativeplugin.core.utility.LCXUserId;
import com.obtarel.lcx.android.nativeplugin.core.utility.PublishRegion;
import com.obtarel.lcx.android.nativeplugin.core.utility.PushProviderType;
import com.obtarel.lcx.android.nativeplugin.core.utility.StoreType;
import com.obtarel.lcx.android.nativeplugin.core.utility.Util;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

public class LCXSDK {

    private static final String TAG = "LCXSDK";
    /**
     * Alias under which KeyStoreManager encrypts the sign-in session token; saveSignInSessionToken
     * writes it and loadSignInSessionToken reads it back.
     */
    private static final String SIGN_IN_SESSION_TOKEN_KEY = "SignInSessionToken";
    /**
     * Alias for the encrypted store type name. getStoreInfo and saveSignInSessionToken write it;
     * signOut and the three activity-event forwarders decrypt it to pick a store.
     */
    public static final String STORE_TYPE_KEY = "StoreType";
    /**
     * Count passed to EventCache.get by both getUserEvents and getSDKInternalLogs.
     */
    private static final int EVENT_COUNT = 10;

    /**
     * Null until getCapabilitiesJson or updateCapabilities parses a JSON document. Nearly every
     * method reads the publish region from it; while it is null, that read throws, and the
     * method's catch returns the exception as an error result.
     */
    private static Capabilities capabilities;
    /**
     * Shared slot written by setResult and read right after latch.await(). It holds only the most
     * recent callback's value, so the blocking calls that use it are synchronized and run one at a
     * time.
     */
    private static Result result;
    /**
     * Separate result slot for the government notify calls, paired with govLatch. This keeps those
     * calls from touching latch and result.
     */
    private static Result govResult;
    private static DeviceInfo deviceInfo;
    private static String lcxSdkVersion;

    /**
     * Filled by the adProviderCallback during init and copied into every DeviceInfo built
     * afterwards; it stays null if init never reached that step.
     */
    private static String advertisingId;
    /**
     * Recreated with a count of 1 before each blocking call. The only code that counts it down is
     * setResult, so any provider that is handed no callback here must still reach setResult, or
     * the waiting call never returns.
     */
    private static CountDownLatch latch = null;
    /**
     * Counted down only by govProviderCallback, so setResult can never release a government notify
     * call, and those callbacks can never release latch.
     */
    private static CountDownLatch govLatch = null;

    /**
     * The callback objects below are built once in init and then reused by later calls; a call
     * that uses one of them before init has run passes null to the provider.
     */
    private static StoreProvider.StoreProviderCallback storeProviderCallback;
    private static PushProvider.PushProviderCallback pushProviderCallback;
    private static AdProvider.AdProviderCallback adProviderCallback;
    private static CNWrapper.GovernmentProviderCallback govProviderCallback;

    /**
     * Needs capabilities to be loaded first. isSandbox is a string flag parsed by
     * Boolean.parseBoolean, and lcxSdkVersion is kept for the APPLE branch of getStoreInfo. On
     * success it returns the same JSON as getDeviceInfo; a failure at any step returns an error
     * result at once and skips the remaining steps.
     */
    public static synchronized String init(
            @NonNull Activity activity, @NonNull String isSandbox, @NonNull String lcxSdkVersion
    ) {
        // Fails fast with a plain Exception, which getErrorResult reports with
        // CORE_UNDEFINED_ERROR.
        if (capabilities == null) {
            return getErrorResult(new Exception("lcx.json isn't loaded yet."), Util.getMethodName());
        }

        // Registers a new lifecycle listener on the Application for every init call; the same
        // ActivityLifecycleCallbacksImpl class holds the flag that getStoreInfo and purchase set.
        activity.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksImpl(activity));

        //Create Key for KeyStore
        KeyStoreManager keyStoreManager;
        try {
            // The key pair has to exist before any encrypt or decrypt call made with
            // STORE_TYPE_KEY or SIGN_IN_SESSION_TOKEN_KEY later on.
            keyStoreManager = KeyStoreManager.getInstance(activity);
            keyStoreManager.createKeyPair();
        } catch (Exception e) {
            return getErrorResult(e, Util.getMethodName());
        }

        // Boolean.parseBoolean ignores case, so "True" and "true" both give true, while "yes" or
        // an empty string gives false; several other methods instead need the exact string "True".
        capabilities.setSandbox(Boolean.parseBoolean(isSandbox));

        storeProviderCallback = new StoreProvider.StoreProviderCallback() {
            @Override
            public void onInitResult(
                    @Nullable String result, @Nullable String errorMessage,
                    @Nullable String errorType, @Nullable String errorCode
            ) {
                // Ends init's first wait. init never reads result after that wait, so the value
                // here only matters if another caller reads result before it is overwritten.
                LCXSDK.setResult(new Result((deviceInfo != null) ? deviceInfo.toJsonString() : null, null, null, null));
            }

            @Override
            public void onInitPurchase() {
                // Passes null only to release init's wait; init ignores result and goes straight
                // to the advertising-id step.
                LCXSDK.setResult(null);
            }

            @Override
            public void onGetProductList(
                    @Nullable List<String> productDetailList, @Nullable String errorMessage,
                    @Nullable String errorType, @Nullable String errorCode
            ) {
                // With the usual List formatting, details a and b become the single string "[a,
                // b]".
                LCXSDK.setResult(new Result((productDetailList != null) ? productDetailList.toString() : null, errorMessage, errorType, errorCode));
            }

            @Override
            public void onCompleteSignOut(
                    @Nullable String value, @Nullable String errorMessage, @Nullable String errorType,
                    @Nullable String errorCode
            ) {
                LCXSDK.setResult(new Result(value, errorMessage, errorType, errorCode));
            }

            @Override
            public void onPurchaseResult(
                    @Nullable PurchaseResult result, @Nullable String errorMessage,
                    @Nullable String errorType, @Nullable String errorCode
            ) {
                // Callbacks that report a model object serialize it with its own toJsonString and
                // keep the three error fields as they arrive, so one Result can hold a partial
                // value and an error together.
                LCXSDK.setResult(new Result((result != null) ? result.toJsonString() : null, errorMessage, errorType, errorCode));
            }

            @Override
            public void onFinishPurchaseTransactionResult(
                    @Nullable PurchaseFinishResult result, @Nullable String errorMessage,
                    @Nullable String errorType, @Nullable String errorCode
            ) {
                LCXSDK.setResult(new Result((result != null) ? result.toJsonString() : null, errorMessage, errorType, errorCode));
            }

            @Override
            public void onGetIncompletePurchases(
                    @Nullable IncompletePurchases purchases, @Nullable String errorMessage,
                    @Nullable String errorType, @Nullable String errorCode
            ) {
                LCXSDK.setResult(new Result((purchases != null) ? purchases.toJsonString() : null, errorMessage, errorType, errorCode));
            }

            @Override
            public void onGetSubscriptionInfo(
                    @Nullable String value, @Nullable String errorMessage,
                    @Nullable String errorType, @Nullable String errorCode
            ) {
                LCXSDK.setResult(new Result(value, errorMessage, errorType, errorCode));
            }
        };

        pushProviderCallback = new PushProvider.PushProviderCallback() {
            @Override
            public void onGetNotificationDeviceToken(
                    @Nullable String token, @Nullable String errorMessage, @Nullable String errorType,
                    @Nullable String errorCode
            ) {
                LCXSDK.setResult(new Result(token, errorMessage, errorType, errorCode));
            }
        };

        adProviderCallback = new AdProvider.AdProviderCallback() {
            @Override
            public void onFinishedReportEvent(
                    @Nullable String result, @Nullable String errorMessage, @Nullable String errorType,
                    @Nullable String errorCode
            ) {
                LCXSDK.setResult(new Result(result, errorMessage, errorType, errorCode));
            }

            @Override
            public void onGetAdvertisingId(@NonNull String advertisingId) {
                // Assigned before setResult so the value is already stored when init's await
                // returns and init goes on to build DeviceInfo.
                LCXSDK.advertisingId = advertisingId;
                LCXSDK.setResult(null);
            }
        };

        govProviderCallback = new CNWrapper.GovernmentProviderCallback() {
            @Override
            public void onFinishedNotify(
                    @Nullable String result, @Nullable String errorMessage, @Nullable String errorType,
                    @Nullable String errorCode
            ) {
                // Written before the count check so the waiting government call reads this value
                // once govLatch is released.
                govResult = new Result(result, errorMessage, errorType, errorCode);
                // The count check means only the first callback after a fresh govLatch releases
                // it; a later callback still overwrites govResult but counts nothing down.
                if (govLatch != null && govLatch.getCount() == 1)
                    govLatch.countDown();
            }
        };

        // Store setup: WW initialises Google purchases through StoreProvider, and every other
        // region goes through CNWrapper. Either way the caller blocks until storeProviderCallback
        // calls setResult.
        try {
            String publishRegion = LCXSDK.capabilities.getPublishRegion();
            latch = new CountDownLatch(1);

            if (PublishRegion.getPublishRegionType(publishRegion) == PublishRegion.WW) {
                StoreProvider.initPurchase(StoreType.GOOGLE.name(), activity, storeProviderCallback);
                latch.await();
            } else {
                CNWrapper.getInstance().initNativePlugin(activity, LCXSDK.capabilities.isSandbox(), storeProviderCallback);
                latch.await();
            }
        } catch (Exception e) {
            return getErrorResult(e, Util.getMethodName());
        }

        // Advertising-id lookup, with the same region split mapped to StoreType.GOOGLE or
        // StoreType.CN. It returns only after onGetAdvertisingId has stored the id.
        try {
            String publishRegion = LCXSDK.capabilities.getPublishRegion();
            latch = new CountDownLatch(1);

            if (PublishRegion.getPublishRegionType(publishRegion) == PublishRegion.WW) {
                AdProvider.getAdvertisingId(activity, StoreType.GOOGLE, adProviderCallback);
                latch.await();
            } else {
                AdProvider.getAdvertisingId(activity, StoreType.CN, adProviderCallback);
                latch.await();
            }
        } catch (Exception e) {
            return getErrorResult(e, Util.getMethodName());
        }

        LCXSDK.lcxSdkVersion = lcxSdkVersion;

        // Uses the advertisingId just fetched, so init's return value already includes it.
        return getDeviceInfo(activity);
    }

    /**
     * Reads lcx.json from the app assets and saves it as capabilities, which init requires. An
     * IOException during loading is reported with CORE_LOAD_JSON_ERROR; any other loading failure
     * is reported with CORE_UNDEFINED_ERROR.
     */
    public static String getCapabilitiesJson(
            @NonNull Activity activity
    ) {
        String json;
        try {
            // load lcx.json
            json = JsonUtility.loadJsonFromAsset(activity, "lcx.json");
        } catch (IOException e) {
            LCXNativeException exception = new LCXNativeException(e.getMessage(), ErrorCode.CORE_LOAD_JSON_ERROR.name());

            return getErrorResult(exception, Util.getMethodName());
        } catch (Exception e) {
            return getErrorResult(e, Util.getMethodName());
        }

        // store capabilities
        capabilities = Capabilities.fromJsonString(json);

        String publishRegion = LCXSDK.capabilities.getPublishRegion();

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);

            // In the CN region the AffCode and PaymentStoreType keys are added only to the JSON
            // returned here, not to the stored capabilities, which were already parsed from the
            // unmodified file.
            if (PublishRegion.getPublishRegionType(publishRegion) == PublishRegion.CN) {
                jsonObject.put("AffCode", CNWrapper.getInstance().getAffCode(activity));
                jsonObject.put("PaymentStoreType", CNWrapper.getInstance().getPaymentStoreType(activity));
            }
        } catch (Exception e) {
            // Parsing or CNWrapper failures at this stage are all reported with
            // CORE_LOAD_JSON_ERROR, whatever their underlying type.
            LCXNativeException exception = new LCXNativeException(e.getMessage(), ErrorCode.CORE_LOAD_JSON_ERROR.name());

            return getErrorResult(exception, Util.getMethodName());
        }

        return new Result(jsonObject.toString(), null, null, null).toJsonString();
    }

    /**
     * Replaces the whole capabilities object with one parsed from the caller's JSON. Later calls
     * therefore take region and sandbox from this JSON; the activity argument is not read.
     */
    public static String updateCapabilities(
            @NonNull Activity activity, @NonNull String capabilitiesJson
    ) {
        LCXSDK.capabilities = Capabilities.fromJsonString(capabilitiesJson);
        return new Result(null, null, null, null).toJsonString();
    }

    /**
     * Builds a new DeviceInfo from the current capabilities and advertisingId on each call, but
     * serializes it with frequentlyDeviceInfoToJsonString rather than the full toJsonString used
     * by getDeviceInfo.
     */
    public static synchronized String getFrequentlyDeviceInfo(
            @NonNull Activity activity
    ) {
        DeviceInfo deviceInfo;
        try {
            LCXLog.d(TAG, "getFrequentlyDeviceInfo: ");
            deviceInfo = new DeviceInfo(activity, LCXSDK.capabilities);
            deviceInfo.setAdvertisingId(advertisingId);

            return new Result(deviceInfo.frequentlyDeviceInfoToJsonString(), null, null, null).toJsonString();
        } catch (Exception e) {
            return getErrorResult(e, Util.getMethodName());
        }
    }


    public static String isNotificationEnabled(
            @NonNull Activity activity
    ) {
        // From API 24, NotificationManager answers the question directly; older devices go through
        // NotificationManagerCompat, loaded by reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
            String result = notificationManager.areNotificationsEnabled() ? "YES" : "NO";
            return new Result(result, null, null, null).toJsonString();
        } else {
            try {
                String publishRegion = LCXSDK.capabilities.getPublishRegion();
                final String notificationManagerCompatClassName;
                // WW loads the androidx class and other regions load the support-library class.
                // Because the class is loaded by name, this file holds no compile-time reference
                // to either library, and a missing class becomes a ClassNotFoundException that is
                // returned as an error result.
                if (PublishRegion.getPublishRegionType(publishRegion) == PublishRegion.WW) {
                    notificationManagerCompatClassName = "androidx.core.app.NotificationManagerCompat";
                } else {
                    notificationManagerCompatClassName = "android.support.v4.app.NotificationManagerCompat";
                }

                Class<?> clazz = Class.forName(notificationManagerCompatClassName);
                Method fromMethod = clazz.getDeclaredMethod("from", Context.class);
                // from is static, so the receiver is null. The returned instance is then the
                // target of areNotificationsEnabled.
                Object notificationManagerCompat = fromMethod.invoke(null,
                        activity);
                Method areNotificationsEnabledMethod = clazz.getDeclaredMethod("areNotificationsEnabled");

                boolean enabled = (boolean) areNotificationsEnabledMethod.invoke(notificationManagerCompat);
                String result = enabled ? "YES" : "NO";
                return new Result(result, null, null, null).toJsonString();
            } catch (Exception e) {
                return getErrorResult(e, Util.getMethodName());
            }
        }
    }

    /**
     * No latch or callback is used; the list comes straight from StoreProvider.getStoreType, and
     * the activity argument is not read.
     */
    public static String getStoreType(
            @NonNull Activity activity
    ) {
        LCXLog.d(TAG, "getStoreType: ");
        List<String> flavors = StoreProvider.getStoreType();

        // if store type is not exist, return error
        if (flavors.size() == 0) {
            // An empty list gives an error result with CORE_NO_AVAILABLE_STORE_TYPE_ERROR, built
            // directly rather than through getErrorResult.
            String exceptionMessage = "No available store type.";
            return new Result(null, Result.getErrorMessage(exceptionMessage, Util.getMethodName()), ErrorType.SYSTEM_ERROR.name(), ErrorCode.CORE_NO_AVAILABLE_STORE_TYPE_ERROR.name()).toJsonString();
        }
        // get all store types from the current build
        return new Result(flavors.toString(), null, null, null).toJsonString();
    }

    public static synchronized String getDeviceInfo(
            @NonNull Activity activity
    ) {
        DeviceInfo deviceInfo;
        try {
            LCXLog.d(TAG, "getDeviceInfo: ");
            deviceInfo = new DeviceInfo(activity, LCXSDK.capabilities);
            deviceInfo.setAdvertisingId(advertisingId);

            return new Result(deviceInfo.toJsonString(), null, null, null).toJsonString();
        } catch (Exception e) {
            return getErrorResult(e, Util.getMethodName());
        }
    }

    /**
     * Starts store sign-in for storeTypeName and blocks until setResult runs. deeplinkScheme is
     * forwarded only to BANDAI_NAMCO and APPLE.
     */
    public static synchronized String getStoreInfo(
            @NonNull Activity activity, @NonNull String storeTypeName, String deeplinkScheme
    ) {
        LCXLog.d(TAG, "getStoreInfo: ");
        // Set before the store screen may open and cleared only on the exception path; on the
        // success path the flag is left for other code to reset.
        ActivityLifecycleCallbacksImpl.setIsLibActivityAppeared(true);

        try {
            latch = new CountDownLatch(1);

            KeyStoreManager keyStoreManager;
            keyStoreManager = KeyStoreManager.getInstance(activity);
            // The name is saved before the switch, so even a NONE or unknown name is stored;
            // signOut and the activity forwarders later read this value.
            keyStoreManager.encrypt(storeTypeName.getBytes(), STORE_TYPE_KEY);

            switch (StoreType.getStoreType(storeTypeName)) {
                case CN:
                    // CNWrapper is given no callback here, so this wait is released only when
                    // setResult is called from elsewhere.
                    CNWrapper.getInstance().getStoreInfo(activity);
                    break;
                case BANDAI_NAMCO:
                    // The extra array here holds the server domain and deeplink scheme; APPLE
                    // below also appends lcxSdkVersion, which init set, and GOOGLE passes null.
                    StoreProvider.getStoreInfo(storeTypeName, activity, new String[]{LCXSDK.capabilities.getLCXServerDomain(), deeplinkScheme});
                    break;
                case GOOGLE:
                    StoreProvider.getStoreInfo(storeTypeName, activity, null);
                    break;
                case APPLE:
                    StoreProvider.getStoreInfo(storeTypeName, activity, new String[]{LCXSDK.capabilities.getLCXServerDomain(), deeplinkScheme, LCXSDK.lcxSdkVersion});
                    break;
                case NONE:
                    // Thrown as LCXNativeException so getErrorResult reports
                    // CORE_NO_AVAILABLE_STORE_TYPE_ERROR instead of CORE_UNDEFINED_ERROR.
                    throw new LCXNativeException("store type is NONE", ErrorCode.CORE_NO_AVAILABLE_STORE_TYPE_ERROR.name());
                default:
                    throw new LCXNativeException("store type is undefined", ErrorCode.CORE_NO_AVAILABLE_STORE_TYPE_ERROR.name());
            }

            latch.await();
            return LCXSDK.result.toJsonString();
        } catch (Exception e) {
            ActivityLifecycleCallbacksImpl.setIsLibActivityAppeared(false);
            return getErrorResult(e, Util.getMethodName());
        }
    }

    /**
     * On WW the store is chosen from the name stored under STORE_TYPE_KEY, so a name must have
     * been saved earlier by getStoreInfo or saveSignInSessionToken. Other regions sign out through
     * CNWrapper without a callback.
     */
    public static synchronized String signOut(
            @NonNull Activity activity
    ) {
        try {
            latch = new CountDownLatch(1);

            String publishRegion = LCXSDK.capabilities.getPublishRegion();
            if (PublishRegion.getPublishRegionType(publishRegion) == PublishRegion.WW) {
                KeyStoreManager keyStoreManager = KeyStoreManager.getInstance(activity);
                StoreProvider.signOut(new String(keyStoreManager.decrypt(STORE_TYPE_KEY)), activity, storeProviderCallback);
            } else {
                CNWrapper.getInstance().signOut(activity);
            }
            latch.await();
            return LCXSDK.result.toJsonString();
        } catch (Exception e) {
            return getErrorResult(e, Util.getMethodName());
        }
    }

    /**
     * Unlike signOut, this neither waits nor touches latch; it wraps the four arguments in a
     * Result and sends it to the caller's side as the "OnSignOutEvent" message.
     */
    public static void SignOutNotifyFromNative(
            @Nullable String value, @Nullable String errorMessage, @Nullable String errorType,
            @Nullable String errorCode
    ) {
        Result result = new Result(value, errorMessage, errorType, errorCode);
        MessageManager.sendMessage("OnSignOutEvent", result.toJsonString());
    }

    /**
     * Saves the user id through LCXUserId, then encrypts the token and the store type name in the
     * KeyStore. An exception at any step is returned as an error result, so some of these values
     * may already be saved when the error comes back.
     */
    public static String saveSignInSessionToken(
            @NonNull Activity activity, @NonNull String signInSessionToken,
            @NonNull String userId, @NonNull String storeTypeName
    ) {
        LCXLog.d(TAG, "saveSignInSessionToken: ");

        try {
            LCXUserId.setLCXUserId(activity, userId);

            KeyStoreManager keyStoreManager;
            keyStoreManager = KeyStoreManager.getInstance(activity);
            keyStoreManager.encrypt(signInSessionToken.getBytes(), SIGN_IN_SESSION_TOKEN_KEY);
            keyStoreManager.encrypt(storeTypeName.getBytes(), STORE_TYPE_KEY);

            return new Result(null, null, null, null).toJsonString();
        } catch (Exception e) {
            return getErrorResult(e, Util.getMethodName());
        }
    }

    public static String loadSignInSessionToken(
            @NonNull Activity activity
    ) {
        try {
            KeyStoreManager keyStoreManager = KeyStoreManager.getInstance(activity);
            byte[] encrypted = keyStoreManager.decrypt(SIGN_IN_SESSION_TOKEN_KEY);
            // A null from decrypt, meaning nothing readable is stored under the alias, gives a
            // success Result with a null value rather than an error.
            if (encrypted != null) {
                String signInSessionToken = new String(encrypted);
                LCXLog.d(TAG, "loadSignInSessionToken: ");
                return new Result(signInSessionToken, null, null, null).toJsonString();
            }

            return new Result(null, null, null, null).toJsonString();
        } catch (Exception e) {
            return getErrorResult(e, Util.getMethodName());
        }
    }

    /**
     * productIdNameList is comma-separated: "a,b" becomes ["a", "b"], with no trimming, so "a, b"
     * gives " b". isTerminal is true only for the exact string "True", so "true" gives false. Only
     * the WW path uses isTerminal.
     */
    public static synchronized String getProductList(
            @NonNull Activity activity, @NonNull String productIdNameList, @NonNull String isTerminal
    ) {
        try {
            latch = new CountDownLatch(1);

            boolean isTerminalCast = isTerminal.equals("True");
            List<String> idNameList = Arrays.asList(productIdNameList.split(","));

            String publishRegion = LCXSDK.capabilities.getPublishRegion();
            if (PublishRegion.getPublishRegionType(publishRegion) == PublishRegion.WW) {
                StoreProvider.getProductList(StoreType.GOOGLE.name(), idNameList, activity, isTerminalCast, storeProviderCallback);
            } else {
                CNWrapper.getInstance().getProductList(activity, idNameList);
            }
            latch.await();

            // Logs the same JSON it returns.
            LCXLog.d(TAG, "getProductList: " + LCXSDK.result.toJsonString());
            return LCXSDK.result.toJsonString();
        } catch (Exception e) {
            return getErrorResult(e, Util.getMethodName());
        }
    }

    /**
     * productJsonString is parsed into Product with Gson. WW passes only its product detail to
     * StoreProvider, while CN passes the whole Product plus tradeName and contentName, with no
     * callback.
     */
    public static synchronized String purchase(
            @NonNull Activity activity, @NonNull String tradeName, @NonNull String productJsonString,
            String contentName
    ) {
        try {
            latch = new CountDownLatch(1);

            // Flag set before the purchase UI may appear; the catch clears it again, matching
            // getStoreInfo.
            ActivityLifecycleCallbacksImpl.setIsLibActivityAppeared(true);
            Gson gson = new Gson();
            Product product = gson.fromJson(productJsonString, Product.class);

            String publishRegion = LCXSDK.capabilities.getPublishRegion();
            if (PublishRegion.getPublishRegionType(publishRegion) == PublishRegion.WW) {
                StoreProvider.purchase(activity, StoreType.GOOGLE.name(), tradeName, product.getProductDetail(), storeProviderCallback);
            } else {
                CNWrapper.getInstance().purchase(activity, tradeName, product, contentName);
            }
            latch.await();
            return LCXSDK.result.toJsonString();
        } catch (Exception e) {
            ActivityLifecycleCallbacksImpl.setIsLibActivityAppeared(false);
            return getErrorResult(e, Util.getMethodName());
        }
    }

    /**
     * Releases the purchase transaction in the store. WW uses the success flag (exact "True"), the
     * receipt JSON and the comma-split SKU list; CN instead uses transactionId and the receipt.
     */
    public static synchronized String finishPurchaseTransaction(
            @NonNull Activity activity, @NonNull String isPurchaseSuccess,
            @NonNull String transactionId, @NonNull String receiptJsonString, @NonNull String skuList
    ) {
        try {
            LCXLog.d(TAG, "receiptJsonString: " + receiptJsonString);
            latch = new CountDownLatch(1);

            boolean isPurchaseSuccessCast = isPurchaseSuccess.equals("True");
            List<String> skuIdList = Arrays.asList(skuList.split(","));

            String publishRegion = LCXSDK.capabilities.getPublishRegion();
            if (PublishRegion.getPublishRegionType(publishRegion) == PublishRegion.WW) {
                StoreProvider.finishPurchaseTransaction(activity, StoreType.GOOGLE.name(), isPurchaseSuccessCast, receiptJsonString, skuIdList, storeProviderCallback);
            } else {
                CNWrapper.getInstance().finishPurchaseTransaction(activity, transactionId, receiptJsonString);
            }
            latch.await();
            return LCXSDK.result.toJsonString();
        } catch (Exception e) {
            return getErrorResult(e, Util.getMethodName());
        }
    }

    /**
     * fetchUnfinishedTransactions is true only for the exact string "True", and only the WW path
     * passes it on. CN calls CNWrapper without a callback and waits on the same latch.
     */
    public static synchronized String getIncompletePurchases(
            @NonNull Activity activity, @NonNull String fetchUnfinishedTransactions,
            String amazonParam
    ) {
        try {
            latch = new CountDownLatch(1);

            boolean isFetch = fetchUnfinishedTransactions.equals("True");

            String publishRegion = LCXSDK.capabilities.getPublishRegion();
            if (PublishRegion.getPublishRegionType(publishRegion) == PublishRegion.WW) {
                StoreProvider.getIncompletePurchases(activity, StoreType.GOOGLE.name(), isFetch, storeProviderCallback);
            } else {
                CNWrapper.getInstance().getIncompletePurchases(activity);
            }
            latch.await();
            return LCXSDK.result.toJsonString();
        } catch (Exception e) {
            return getErrorResult(e, Util.getMethodName());
        }
    }

    public static synchronized String getSubscriptionInfo(
            @NonNull Activity activity
    ) {
        try {
            String publishRegion = LCXSDK.capabilities.getPublishRegion();
            // The latch is created only on the WW path, because other regions return at once.
            if (PublishRegion.getPublishRegionType(publishRegion) == PublishRegion.WW) {
                latch = new CountDownLatch(1);
                StoreProvider.getSubscriptionInfo(activity, StoreType.GOOGLE.name(), storeProviderCallback);
                latch.await();
                return LCXSDK.result.toJsonString();
            } else {
                String exceptionMessage = "not support";
                // The error message is the bare text here, not formatted by Result.getErrorMessage
                // as getErrorResult would format it.
                return new Result(null, exceptionMessage, ErrorType.SYSTEM_ERROR.name(), ErrorCode.CORE_SUBSCRIPTION_NOT_SUPPORT_ERROR.name()).toJsonString();
            }
        } catch (Exception e) {
            return getErrorResult(e, Util.getMethodName());
        }
    }

    /**
     * On CN this blocks on govLatch until govProviderCallback fires. Other regions get an immediate
     * "OK", so callers can make this call in any region.
     */
    public static String governmentSignInNotify(
            @NonNull Activity activity, String shortLivedToken, String code, String redirectUri
    ) {
        try {
            LCXLog.d(TAG, "governmentSignInNotify: ");

            String publishRegion = LCXSDK.capabilities.getPublishRegion();
            if (PublishRegion.getPublishRegionType(publishRegion) == PublishRegion.CN) {
                govLatch = new CountDownLatch(1);
                CNWrapper.getInstance().governmentSignInNotify(activity, shortLivedToken, code, redirectUri, govProviderCallback);
                govLatch.await();
                return LCXSDK.govResult.toJsonString();
            } else {
                return new Result("OK", null, null, null).toJsonString();
            }
        } catch (Exception e) {
            return getErrorResult(e, Util.getMethodName());
        }
    }

    /**
     * Same pattern as governmentSignInNotify: on CN it forwards the header and body JSON and waits
     * on govLatch; elsewhere it returns "OK" without calling anything.
     */
    public static String governmentPurchaseNotify(
            @NonNull Activity activity, String headersJson, String bodyJson
    ) {
        try {
            LCXLog.d(TAG, "governmentPurchaseNotify: ");

            String publishRegion = LCXSDK.capabilities.getPublishRegion();
            if (PublishRegion.getPublishRegionType(publishRegion) == PublishRegion.CN) {
                govLatch = new CountDownLatch(1);
                CNWrapper.getInstance().governmentPurchaseNotify(activity, headersJson, bodyJson, govProviderCallback);
                govLatch.await();
                return LCXSDK.govResult.toJsonString();
            } else {
                return new Result("OK", null, null, null).toJsonString();
            }
        } catch (Exception e) {
            return getErrorResult(e, Util.getMethodName());
        }
    }

    /**
     * Same govLatch pattern with an auth code; non-CN regions return "OK" at once.
     */
    public static String governmentRefreshAccessToken(
            @NonNull Activity activity, String authCode
    ) {
        try {
            LCXLog.d(TAG, "governmentRefreshAccessToken: ");

            String publishRegion = LCXSDK.capabilities.getPublishRegion();
            if (PublishRegion.getPublishRegionType(publishRegion) == PublishRegion.CN) {
                govLatch = new CountDownLatch(1);
                CNWrapper.getInstance().governmentRefreshAccessToken(activity, authCode, govProviderCallback);
                govLatch.await();
                return LCXSDK.govResult.toJsonString();
            } else {
                return new Result("OK", null, null, null).toJsonString();
            }
        } catch (Exception e) {
            return getErrorResult(e, Util.getMethodName());
        }
    }

    /**
     * The announcement callback is created per call and feeds setResult, so the returned JSON is
     * exactly what the provider reports once it finishes.
     */
    public static synchronized String checkAnnouncement(
            @NonNull Activity activity, @NonNull String jsonString
    ) {
        try {
            LCXLog.d(TAG, "checkAnnouncement: ");
            latch = new CountDownLatch(1);
            AnnouncementProvider.getInstance().showAnnouncement(activity, jsonString, new AnnouncementProvider.AnnouncementProviderCallback() {
                @Override
                public void onCheckAnnouncement(
                        @Nullable String result, @Nullable String errorMessage, @Nullable String errorType,
                        @Nullable String errorCode
                ) {
                    LCXSDK.setResult(new Result(result, errorMessage, errorType, errorCode));
                }
            });
            latch.await();
            return LCXSDK.result.toJsonString();
        } catch (Exception e) {
            return getErrorResult(e, Util.getMethodName());
        }
    }

    /**
     * Same per-call callback pattern as checkAnnouncement, using AppUpdateProvider.
     */
    public static synchronized String checkAppUpdate(
            @NonNull Activity activity, @NonNull String jsonString
    ) {
        try {
            LCXLog.d(TAG, "checkAppUpdate: ");
            latch = new CountDownLatch(1);
            AppUpdateProvider.getInstance().checkUpdate(activity, jsonString, new AppUpdateProvider.AppUpdateProviderCallback() {
                @Override
                public void onCheckAppUpdate(
                        @Nullable String result, @Nullable String errorMessage, @Nullable String errorType,
                        @Nullable String errorCode
                ) {
                    LCXSDK.setResult(new Result(result, errorMessage, errorType, errorCode));
                }
            });
            latch.await();
            return LCXSDK.result.toJsonString();
        } catch (Exception e) {
            return getErrorResult(e, Util.getMethodName());
        }
    }

    /**
     * WW asks PushProvider for an FCM token and other regions ask CNWrapper; both report through
     * pushProviderCallback, which calls setResult.
     */
    public static synchronized String getNotificationDeviceToken(
            @NonNull Activity activity
    ) {
        try {
            LCXLog.d(TAG, "getNotificationDeviceToken: ");
            latch = new CountDownLatch(1);
            String publishRegion = LCXSDK.capabilities.getPublishRegion();
            if (PublishRegion.getPublishRegionType(publishRegion) == PublishRegion.WW) {
                PushProvider.getNotificationDeviceToken(activity, PushProviderType.FCM.name(), pushProviderCallback);
            } else {
                CNWrapper.getInstance().getNotificationDeviceToken(activity, pushProviderCallback);
            }
            latch.await();
            return LCXSDK.result.toJsonString();
        } catch (Exception e) {
            return getErrorResult(e, Util.getMethodName());
        }
    }

    /**
     * Only CN sends the user info JSON and waits for its callback; other regions answer "OK"
     * without sending anything.
     */
    public static synchronized String putInGameUserInfo(
            @NonNull Activity activity, @NonNull String jsonString
    ) {
        try {
            LCXLog.d(TAG, "putInGameUserInfo: ");
            String publishRegion = LCXSDK.capabilities.getPublishRegion();
            if (PublishRegion.getPublishRegionType(publishRegion) == PublishRegion.CN) {
                latch = new CountDownLatch(1);
                CNWrapper.getInstance().putInGameUserInfo(activity, jsonString, new CNWrapper.InGameUserInfoCallback() {
                    @Override
                    public void onResult(
                            @Nullable String result, @Nullable String errorMessage, @Nullable String errorType,
                            @Nullable String errorCode
                    ) {
                        LCXSDK.setResult(new Result(result, errorMessage, errorType, errorCode));
                    }
                });
                latch.await();
                return LCXSDK.result.toJsonString();
            } else {
                return new Result("OK", null, null, null).toJsonString();
            }
        } catch (Exception e) {
            return getErrorResult(e, Util.getMethodName());
        }
    }

    /**
     * Parses one UserEvent and stores its fields in EventCache. There is no catch here, so a parse
     * or storage failure throws to the caller instead of becoming an error result.
     */
    public static synchronized String storeUserEvent(
            @NonNull Activity activity, @NonNull String userEventsJson
    ) {
        LCXLog.d(TAG, "storeUserEvent: " + userEventsJson);
        UserEvent userEvent = UserEvent.fromJsonString(userEventsJson);
        EventCache.putUserEvent(
                activity, userEvent.getRequestId(), userEvent.getEventCategory(),
                userEvent.getEventId(), userEvent.getPayload(), userEvent.getPlayerState()
        );

        return new Result("OK", null, null, null).toJsonString();
    }

    public static String getUserEvents(
            @NonNull Activity activity
    ) {
        // Reads user events from EventCache, with EVENT_COUNT as the count, and returns the
        // JSONArray text as the value.
        JSONArray userEvents = EventCache.get(activity, EVENT_COUNT, LCXEventType.USER_EVENT);
        return new Result(userEvents.toString(), null, null, null).toJsonString();
    }

    public static String deleteUserEvents(
            @NonNull Activity activity, @NonNull String requestIdsJson
    ) {
        // requestIdsJson is parsed into DeleteEvents, and its request ids choose which user events
        // EventCache removes.
        DeleteEvents deleteEvents = DeleteEvents.fromJsonString(requestIdsJson);
        EventCache.delete(activity, deleteEvents.getRequestIds(), LCXEventType.USER_EVENT);

        return new Result("success to delete stored user event", null, null, null).toJsonString();
    }

    /**
     * Same flow as storeUserEvent, but saves an SDKInternalLog under the SDK_INTERNAL_LOG type; it
     * also has no catch.
     */
    public static synchronized String storeSDKInternalLog(
            @NonNull Activity activity, @NonNull String sdkInternalLogJson
    ) {
        LCXLog.d(TAG, "storeUserEvent: " + sdkInternalLogJson);
        SDKInternalLog sdkInternalLog = SDKInternalLog.fromJsonString(sdkInternalLogJson);
        EventCache.putSDKInternalLog(
                activity, sdkInternalLog.getRequestId(), sdkInternalLog.getCategory(),
                sdkInternalLog.getPayload()
        );

        return new Result("OK", null, null, null).toJsonString();
    }

    public static String getSDKInternalLogs(
            @NonNull Activity activity
    ) {
        // Same read as getUserEvents but for the SDK_INTERNAL_LOG type.
        JSONArray sdkInternalLogs = EventCache.get(activity, EVENT_COUNT, LCXEventType.SDK_INTERNAL_LOG);
        return new Result(sdkInternalLogs.toString(), null, null, null).toJsonString();
    }

    public static String deleteSDKInternalLogs(
            @NonNull Activity activity, @NonNull String requestIdsJson
    ) {
        // Removes cached SDK internal logs by request id; the success message text is the same one
        // deleteUserEvents returns.
        DeleteEvents deleteEvents = DeleteEvents.fromJsonString(requestIdsJson);
        EventCache.delete(activity, deleteEvents.getRequestIds(), LCXEventType.SDK_INTERNAL_LOG);

        return new Result("success to delete stored user event", null, null, null).toJsonString();
    }

    /**
     * The event JSON is parsed in every region, so malformed input gives an error result even
     * outside CN; only CN actually reports the event and waits for adProviderCallback.
     */
    public static synchronized String reportAdEvent(
            @NonNull Activity activity, @NonNull String eventJsonString
    ) {
        try {
            LCXLog.d(TAG, "reportAdEvent: " + eventJsonString);
            AdEvent adEvent = AdEvent.fromJsonString(eventJsonString);
            String publishRegion = LCXSDK.capabilities.getPublishRegion();
            if (PublishRegion.getPublishRegionType(publishRegion) == PublishRegion.CN) {
                latch = new CountDownLatch(1);
                AdProvider.reportEvent(activity, adEvent.getEventId(), adEvent.getPayload(), adProviderCallback);
                latch.await();
                return LCXSDK.result.toJsonString();
            } else {
                return new Result("OK", null, null, null).toJsonString();
            }
        } catch (Exception e) {
            return getErrorResult(e, Util.getMethodName());
        }
    }

    /**
     * CN and sandbox setups return the initial value unchanged. Otherwise the first signing
     * certificate is read, using GET_SIGNING_CERTIFICATES on API 28 and newer and GET_SIGNATURES
     * on older devices, and its bytes are hashed by Util.sha1Hex.
     */
    public static synchronized String getClientSecret(
            @NonNull Activity activity
    ) {
        try {
            LCXLog.d(TAG, "getClientSecret");
            String clientSecret = "";
            String publishRegion = LCXSDK.capabilities.getPublishRegion();
            if (PublishRegion.getPublishRegionType(publishRegion) == PublishRegion.CN) {
                clientSecret = "";
            } else if (!capabilities.isSandbox()) {
                Signature signature = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                                                                                        PackageManager.GET_SIGNING_CERTIFICATES
                    );
                    // Only the first entry of the signer array is used; with several signers, the
                    // others do not affect the result.
                    signature = packageInfo.signingInfo.getApkContentsSigners()[0];
                } else {
                    PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
                    signature = packageInfo.signatures[0];
                }

                byte[] digest = signature.toByteArray();
                clientSecret = Util.sha1Hex(digest);
            }
            return new Result(clientSecret, null, null, null).toJsonString();
        } catch (Exception e) {
            return getErrorResult(e, Util.getMethodName());
        }
    }

    /**
     * Returns the shared object itself, so callers see later changes made by init or
     * updateCapabilities.
     */
    public static Capabilities getCapabilities() {
        return capabilities;
    }

    /**
     * Forwards the configuration change to the stored store's NativePluginBaseActivityImpl. It
     * returns null when it completes, including when no store name is stored, and returns an error
     * JSON only on failure.
     */
    public static String onConfigurationChanged(
            @NonNull Activity activity, @NonNull Configuration newConfig
    ) {
        LCXLog.d(TAG, "onConfigurationChanged: ");

        try {
            KeyStoreManager keyStoreManager = KeyStoreManager.getInstance(activity);
            byte[] storeTypeNameByte = keyStoreManager.decrypt(STORE_TYPE_KEY);
            if (storeTypeNameByte != null) {
                String storeTypeName = new String(storeTypeNameByte);
                if (!storeTypeName.isEmpty() && StoreType.getStoreType(storeTypeName) != StoreType.NONE) {
                    // The class name is the StoreType's getPackageName() plus
                    // ".NativePluginBaseActivityImpl", so each store type needs that class at that
                    // path for forwarding to work.
                    String className = StoreType.getStoreType(storeTypeName).getPackageName() + ".NativePluginBaseActivityImpl";
                    Class<?> clazz = Class.forName(className);
                    Method method = clazz.getMethod("onConfigurationChanged", Activity.class, Configuration.class);
                    // A new instance is made on every call, so the class needs an accessible
                    // no-argument constructor, and no state is kept on it between calls.
                    Object obj = clazz.newInstance();
                    method.invoke(obj, activity, newConfig);
                }
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            LCXNativeException exception = new LCXNativeException(e.getMessage(), ErrorCode.CORE_STORE_PLUGIN_ERROR.name());
            return getErrorResult(exception, Util.getMethodName());
        } catch (Exception e) {
            return getErrorResult(e, Util.getMethodName());
        }

        return null;
    }

    /**
     * Same reflective dispatch as onConfigurationChanged, passing requestCode, resultCode and data
     * through unchanged.
     */
    public static String onActivityResult(
            @NonNull Activity activity, @NonNull int requestCode, @NonNull int resultCode,
            Intent data
    ) {
        LCXLog.d(TAG, "onActivityResult: ");

        try {
            KeyStoreManager keyStoreManager = KeyStoreManager.getInstance(activity);
            byte[] storeTypeNameByte = keyStoreManager.decrypt(STORE_TYPE_KEY);
            if (storeTypeNameByte != null) {
                String storeTypeName = new String(storeTypeNameByte);
                if (!storeTypeName.isEmpty() && StoreType.getStoreType(storeTypeName) != StoreType.NONE) {
                    String className = StoreType.getStoreType(storeTypeName).getPackageName() + ".NativePluginBaseActivityImpl";
                    Class<?> clazz = Class.forName(className);
                    Method method = clazz.getMethod("onActivityResult", Activity.class, int.class, int.class, Intent.class);
                    Object obj = clazz.newInstance();
                    method.invoke(obj, activity, requestCode, resultCode, data);
                }
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            LCXNativeException exception = new LCXNativeException(e.getMessage(), ErrorCode.CORE_STORE_PLUGIN_ERROR.name());
            return getErrorResult(exception, Util.getMethodName());
        } catch (Exception e) {
            return getErrorResult(e, Util.getMethodName());
        }

        return null;
    }

    /**
     * Same reflective dispatch for permission results; the method is looked up with int and array
     * parameter types that must match the target exactly.
     */
    public static String onRequestPermissionsResult(
            @NonNull Activity activity, @NonNull int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {
        LCXLog.d(TAG, "onRequestPermissionsResult: ");

        try {
            KeyStoreManager keyStoreManager = KeyStoreManager.getInstance(activity);
            byte[] storeTypeNameByte = keyStoreManager.decrypt(STORE_TYPE_KEY);
            if (storeTypeNameByte != null) {
                String storeTypeName = new String(storeTypeNameByte);
                if (!storeTypeName.isEmpty() && StoreType.getStoreType(storeTypeName) != StoreType.NONE) {
                    String className = StoreType.getStoreType(storeTypeName).getPackageName() + ".NativePluginBaseActivityImpl";
                    Class<?> clazz = Class.forName(className);
                    Method method = clazz.getMethod("onRequestPermissionsResult", Activity.class, int.class, String[].class, int[].class);
                    Object obj = clazz.newInstance();
                    method.invoke(obj, activity, requestCode, permissions, grantResults);
                }
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            LCXNativeException exception = new LCXNativeException(e.getMessage(), ErrorCode.CORE_STORE_PLUGIN_ERROR.name());
            return getErrorResult(exception, Util.getMethodName());
        } catch (Exception e) {
            return getErrorResult(e, Util.getMethodName());
        }

        return null;
    }

    /**
     * The value is written before countDown, so the thread returning from latch.await() reads this
     * value. The count check means only the first call after a fresh latch releases it; later
     * calls still overwrite result.
     */
    public static void setResult(@Nullable Result resultVal) {
        LCXSDK.result = resultVal;
        if (LCXSDK.latch != null && LCXSDK.latch.getCount() == 1)
            LCXSDK.latch.countDown();
    }

    /**
     * Every error result has type SYSTEM_ERROR. An LCXNativeException keeps its own code name, for
     * example CORE_STORE_PLUGIN_ERROR from the forwarders, while every other exception is reported
     * as CORE_UNDEFINED_ERROR.
     */
    private static String getErrorResult(@NonNull Exception exception, @NonNull String methodName) {
        if (exception instanceof LCXNativeException) {
            return new Result(null, Result.getErrorMessage(exception, methodName), ErrorType.SYSTEM_ERROR.name(), ((LCXNativeException)exception).getErrorCodeName()).toJsonString();
        } else {
            return new Result(null, Result.getErrorMessage(exception, methodName), ErrorType.SYSTEM_ERROR.name(), ErrorCode.CORE_UNDEFINED_ERROR.name()).toJsonString();
        }
    }
}
