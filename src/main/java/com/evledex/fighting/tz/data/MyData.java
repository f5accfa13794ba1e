/*
 * Mutable static settings shared across the app: a debug flag, a request code, two flags and two
 * game URLs.
 */
package com.evledex.fighting.tz.data;

public class MyData {

    public static boolean isDebug = true;

    public static int REQUEST_CODE = 1099;
    /**
     * GoogleDanHelper sets this to true when its check of unconsumed purchases finds none left,
     * fails or disconnects.
     */
    public static boolean isGoogleOrder = true;
    public static boolean isSwitchUser = false;

    public static String GameUrl ="https://test.game.example/Super/androidgame?channel=douhuntz&pt=1&version=1.0.1";
    public static String GameUrls="https://prod.game.example/Super/douhuntz?channel=douhuntz&pt=2&version=1.0.1";

}
