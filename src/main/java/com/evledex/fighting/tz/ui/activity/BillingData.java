package com.evledex.fighting.tz.ui.activity;

/**
 * Values of BillingResponseCode, copied so that billing results can be compared.
 */
class BillingData {

    /***********
     * BillingResponseCode
     **********/

    // User pressed back or canceled a dialog.
    static final int KIT_USER_CANCELED = 1;
    // Billing API version is not supported for the type requested.
    static final int KIT_BILLING_UNAVAILABLE = 3;
    // Requested product is not available for purchase.
    static final int KIT_ITEM_UNAVAILABLE = 4;
    // Invalid arguments provided to the API. This error can also indicate that the application was
    // not correctly signed or properly set up for in-app billing in Google Play, or does not have
    // the necessary permissions in its manifest.
    static final int KIT_DEVELOPER_ERROR = 5;
    // Fatal error during the API action.
    static final int KIT_RESULT_ERROR = 6;
    // Failure to purchase since item is already owned.
    static final int KIT_ITEM_ALREADY_OWNED = 7;
    // Failure to consume since item is not owned.
    static final int KIT_ITEM_NOT_OWNED = 8;


    // 在線服務不可用（Google Play無法建立連接）
    static final int KIT_SERVICE_UNAVAILABLE = 2;

}
