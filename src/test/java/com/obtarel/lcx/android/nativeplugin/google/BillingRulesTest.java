/*
 * Checks the static lookups in BillingManager without starting an activity. The first maps billing
 * response codes to the plugin's error codes, falling back to a general error for codes it doesn't
 * list. The second maps those error codes to error types. The third maps Play purchase states to
 * the plugin's purchase states.
 */
package com.obtarel.lcx.android.nativeplugin.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase.PurchaseState;
import com.obtarel.lcx.android.nativeplugin.core.error.ErrorType;
import com.obtarel.lcx.android.nativeplugin.core.utility.LCXPurchaseState;
import com.obtarel.lcx.android.nativeplugin.google.error.ErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {

    @Test
    public void responseCodesMapToLcxErrorCodes() {
        // OK maps to null, meaning there is no error to report.
        assertNull(BillingManager.getLCXErrorCode(BillingResponseCode.OK));
        assertEquals(ErrorCode.USER_CANCEL, BillingManager.getLCXErrorCode(BillingResponseCode.USER_CANCELED));
        assertEquals(ErrorCode.GOOGLE_PURCHASE_ITEM_ALREADY_OWNED, BillingManager.getLCXErrorCode(BillingResponseCode.ITEM_ALREADY_OWNED));
        assertEquals(ErrorCode.GOOGLE_PURCHASE_ITEM_NOT_OWNED, BillingManager.getLCXErrorCode(BillingResponseCode.ITEM_NOT_OWNED));
        assertEquals(ErrorCode.GOOGLE_PURCHASE_ITEM_UNAVAILABLE, BillingManager.getLCXErrorCode(BillingResponseCode.ITEM_UNAVAILABLE));
        assertEquals(ErrorCode.GOOGLE_PURCHASE_SERVICE_UNAVAILABLE, BillingManager.getLCXErrorCode(BillingResponseCode.SERVICE_UNAVAILABLE));
        assertEquals(ErrorCode.GOOGLE_PURCHASE_SERVICE_TIMEOUT, BillingManager.getLCXErrorCode(BillingResponseCode.SERVICE_TIMEOUT));
        assertEquals(ErrorCode.GOOGLE_PURCHASE_SERVICE_DISCONNECTED, BillingManager.getLCXErrorCode(BillingResponseCode.SERVICE_DISCONNECTED));
        assertEquals(ErrorCode.GOOGLE_PURCHASE_BILLING_UNAVAILABLE, BillingManager.getLCXErrorCode(BillingResponseCode.BILLING_UNAVAILABLE));
        // 99 is not among the response codes handled above, so it falls back to the general
        // GOOGLE_PURCHASE_ERROR.
        assertEquals(ErrorCode.GOOGLE_PURCHASE_ERROR, BillingManager.getLCXErrorCode(99));
    }

    @Test
    public void errorCodesMapToErrorTypes() {
        assertEquals(ErrorType.CANCEL, BillingManager.getLCXErrorType(ErrorCode.USER_CANCEL));
        // Two service errors map to different types: an unavailable service is a NETWORK_ERROR,
        // while a disconnected one is a SYSTEM_ERROR.
        assertEquals(ErrorType.NETWORK_ERROR, BillingManager.getLCXErrorType(ErrorCode.GOOGLE_PURCHASE_SERVICE_UNAVAILABLE));
        assertEquals(ErrorType.SYSTEM_ERROR, BillingManager.getLCXErrorType(ErrorCode.GOOGLE_PURCHASE_SERVICE_DISCONNECTED));
    }

    @Test
    public void purchaseStatesMapToLcxStates() {
        assertEquals(LCXPurchaseState.PURCHASED, BillingManager.getLCXPurchaseResult(PurchaseState.PURCHASED));
        assertEquals(LCXPurchaseState.PENDING, BillingManager.getLCXPurchaseResult(PurchaseState.PENDING));
        // The unspecified Play state maps to UNKNOWN.
        assertEquals(LCXPurchaseState.UNKNOWN, BillingManager.getLCXPurchaseResult(PurchaseState.UNSPECIFIED_STATE));
    }
}
