/*
 * Shared static settings: a needUp flag that starts false and four dotted service-name strings.
 */
package com.evledex.fighting.tz.http.helper;

public class MyApi {
    //是否需要更新
    public static boolean needUp = false;
    public static String BU_TZ = "sdk.pay.notificationSupplement";
    public static String TZ = "sdk.pay.notification";
    public static String TK = "sdk.hdycsdk.loginToken";
    public static String Up = "sdk.hdycsdk.versionUpdate";

}
