/*
 * Wraps ConnectivityManager to report whether the active network exists and is either available or
 * connected.
 */
package com.evledex.fighting.tz.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class MyNetWork {

    /** 查詢網路連接 */
    private static NetworkInfo checkNetworkInfo(Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return conMan.getActiveNetworkInfo();
    }

    /** 是否有連接網路 */
    public static boolean isNetWork(Context context) {
        NetworkInfo info = checkNetworkInfo(context);
        // A null active network, as when there is no connection, makes both checks return false
        // instead of throwing.
        return info != null && info.isAvailable();
    }

    /** 網路是否已連線 */
    public static boolean isNetWorkConnect(Context context) {
        NetworkInfo info = checkNetworkInfo(context);
        return info != null && info.isConnected();
    }
}
