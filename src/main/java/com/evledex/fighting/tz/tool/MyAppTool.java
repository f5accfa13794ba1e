/*
 * Static helpers that check installed packages, open Play Store, Facebook and browser pages
 * through view intents, copy text to the clipboard with a toast result, and read this app's
 * version code. Each method takes the caller's Context and keeps no state between calls. Most
 * failures are caught locally: launch and browser errors are printed, clipboard errors become a
 * failure toast, and a missing package yields false, a plain web intent, or version 0.
 */
package com.evledex.fighting.tz.tool;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.evledex.fighting.tz.R;

import java.util.List;

public class MyAppTool {

    /*
     *  是否有 Application
     */
    public static boolean hasApplication(Context context, String packageName) {
        // Scans every installed package with a linear, case-insensitive name comparison; an empty
        // list or no match returns false.
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> list = manager.getInstalledPackages(0);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).packageName.equalsIgnoreCase(packageName))
                return true;
        }

        return false;
    }

    /** 判斷 是否安裝 Google Play */
    public static boolean isInstallGooglePlay(Context context) {
        return hasApplication(context, "com.android.vending");
    }

    /** 進入 個別app 頁面 */
    public static void launchAppDetail(Context context,
                                        String packageName) {
        try {
            if (MyStringTool.isEmpty(packageName))
                return;

            // The market URI is pinned to the Play Store package, and NEW_TASK lets a non-Activity
            // context start it; if the store is absent, the thrown exception is only printed.
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*************
     * 打開外部 APP
     *************/

    /** 開啟 FaceBook 專頁 */
    public static void openFacebookApp(Context context, String strUrl) {

        if (MyStringTool.isEmpty(strUrl))
            strUrl = "https://www.facebook.com/";

        String strUse = splitUrl(context, strUrl);
        try {
            // Reading the Facebook app's version doubles as an install check: when the package is
            // absent, the catch below opens strUrl as a plain web link.
            int versionCode = context.getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
            MyLog.d("versionCode", "versionCode" + versionCode);
            if (!strUse.isEmpty()) {
                context
                        .startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("fb://page/" + strUse)));
            } else if (versionCode >= 3002850 && !strUrl.isEmpty()) {
                context
                        .startActivity(new Intent("android.intent.action.VIEW",
                                Uri.parse("fb://facewebmodal/f?href=" + strUrl))); //catches and opens a url to the desired page
            } else {
                context
                        .startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(strUrl)));
            }
        } catch (PackageManager.NameNotFoundException e) { //Facebook app not installed
            context
                    .startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(strUrl)));
        }
    }


    /** 取出 ".com/" 之後的路徑, 失敗時回傳原網址 */
    private static String splitUrl(Context context, String strUrl) {

        if (context == null) return null;

        MyLog.d("HiAppTool-", "Split string: " + strUrl + " ");
        try {
            // The split pattern is a regular expression; when the URL has no segment after
            // ".com/", reading arr[1] throws and the catch returns the URL unchanged.
            String[] arr = strUrl.split(".com/");
            MyLog.d("HiAppTool-", "Split string: " + arr[1] + " ");

            if (arr.length == 2) {
                return arr[1];
            }
            return strUrl;
        } catch (Exception e) {
            return strUrl;
        }
    }


    //開啟 Chrome 網頁
    public static void showChrome(Activity activity, String strUrl){

        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(strUrl));

            // The chooser starts only if some activity can handle the URL, so an unhandled scheme
            // does nothing instead of throwing.
            if (intent.resolveActivity(activity.getPackageManager()) != null)
                activity.startActivity(Intent.createChooser(intent, "瀏覽器"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /***********
     * 剪貼簿
     ***********/

    public static void copyToClipboard(Context context, CharSequence text) {
        // From Honeycomb on, the ClipData clipboard is used; older systems fall back to the text
        // clipboard, and both report success or failure with a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("key", text);
                clipboard.setPrimaryClip(clip);

                MyToast.toast(context, context.getString(R.string.sg_copy_success));
            } catch (Exception e) {
                MyToast.toast(context, context.getString(R.string.sg_copy_fail));
            }
        } else {
            try {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);

                MyToast.toast(context, context.getString(R.string.sg_copy_success));
            } catch (Exception e) {
                MyToast.toast(context, context.getString(R.string.sg_copy_fail));
            }
        }
    }


    //獲取APP版本號
    public static long getAppVersionCode(Context context){
        long versionCode = 0;
        try {
            // ---get the package info---
            PackageManager pm = context.getApplicationContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // On Android P and later the long version code includes the major part; earlier
            // versions use the int field. If the package lookup fails, 0 is returned.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                versionCode = pi.getLongVersionCode();
            } else {
                versionCode = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            MyLog.e("[AppTool]", e.getMessage());
        }
        return versionCode;
    }

}
