/*
 * Connects a host game to Google sign-in, Google Play purchases, an update check, FCM push-token
 * upload and analytics reporting, all through one lazily created shared instance. Login and pay
 * calls save the calling Activity and callback in fields that later asynchronous steps read: the
 * sign-in result, the login dialog and the analytics calls. The host must therefore forward its
 * onActivityResult, onResume and onDestroy to this object. A successful Google sign-in is cached
 * as JSON in shared preferences under "GoogleJsonData", and autoLogin returns that cache instead
 * of opening Google sign-in. Purchases run in a separate activity started for result, and an order
 * check follows when that activity returns or when onResume finds a pending flag.
 */
package com.evledex.fighting.tz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.evledex.fighting.tz.callback.MyCallback;
import com.evledex.fighting.tz.callback.MyHttpCallback;
import com.evledex.fighting.tz.callback.MyUpCallback;
import com.evledex.fighting.tz.data.MyData;
import com.evledex.fighting.tz.event.AppsFlyReport;
import com.evledex.fighting.tz.event.FacebookReport;
import com.evledex.fighting.tz.event.FireBaseParams;
import com.evledex.fighting.tz.event.FireBaseReport;
import com.evledex.fighting.tz.helper.GoogleDanHelper;
import com.evledex.fighting.tz.http.helper.EasyHelper;
import com.evledex.fighting.tz.http.helper.EasyUpHelper;
import com.evledex.fighting.tz.http.helper.MyApi;
import com.evledex.fighting.tz.tool.MyAppTool;
import com.evledex.fighting.tz.tool.MyLog;
import com.evledex.fighting.tz.tool.MyNetWork;
import com.evledex.fighting.tz.tool.MySpUtils;
import com.evledex.fighting.tz.tool.MyStringTool;
import com.evledex.fighting.tz.tool.MyToast;
import com.evledex.fighting.tz.ui.activity.MyPsyActivity;
import com.evledex.fighting.tz.ui.dialog.GeneralDialog;
import com.evledex.fighting.tz.ui.dialog.UpDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one login or pay flow's activity and callback are held at a time; each new call replaces
 * the previous one's.
 */
public class MyProxy {

    /**
     * Set by realLogin, realPay and logout, so sign-in outcomes and logout go to whichever
     * callback was set last.
     */
    public MyCallback hiCallback;
    /**
     * Once true, realLogin shows the choice dialog instead of going straight to autoLogin. This
     * class sets it to true after a failed sign-in and on logout, and never sets it back to false.
     */
    public static boolean IS_LOGIN_FAIL = false;
    /**
     * LOGIN_SUCCESS and LOGOUT_SUCCESS share the value 200, so a callback tells them apart only by
     * which call it was passed to.
     */
    public static final int LOGIN_SUCCESS = 200;
    public static final int LOGIN_FAIL = 201;
    public static final int LOGOUT_SUCCESS = 200;
    /**
     * Lets onActivityResult tell the Google sign-in result apart from the payment activity's
     * MyData.REQUEST_CODE.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Last activity passed to realLogin or realPay. Sign-in handling, the dialog and the
     * registration, keep and purchase events all use it.
     */
    private Activity mActivity;
    private static MyProxy instance = null;
    /**
     * Lock guarding the first creation of the shared instance.
     */
    private static final Object OBJECT = new Object();
    /**
     * Built on the first Google sign-in and reused after that. onDestroy clears it, so the next
     * sign-in rebuilds it with the activity current at that time.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Kept in a field so its own click listener can dismiss it and onDestroy can close it.
     */
    GeneralDialog mGeneralDialog;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static MyProxy getInstance() {
        if (instance == null) {
            synchronized (OBJECT) {
                if (instance == null) {
                    instance = new MyProxy();
                }
            }
        }
        return instance;
    }

    /**
     * Posts the game version to MyApi.Up and treats any non-empty response as an available update,
     * passing the response text on as the store target. An empty response or an exception calls
     * onFail. A null activity returns without calling the callback at all.
     */
    public void up(Activity activity, long gameVersion, MyUpCallback callback) {
        if (null == activity) return;
        EasyUpHelper.getInstance().getResult(activity, "up", MyApi.Up, getUpJson(gameVersion), new MyHttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (!MyStringTool.isEmpty(response)) {
                        // Set before the dialog opens, so the flag is already set even if showing
                        // the dialog then fails.
                        MyApi.needUp = true;
                        showUpDialog(activity, response, callback);
                    } else {
                        callback.onFail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail();
                }
            }

            @Override
            public void onFail(String message) {
                callback.onFail();
            }
        });
    }

    /**
     * The callback is called here only on failure. Opening the dialog reports nothing, and its
     * button opens the app detail page for the given response text.
     */
    private void showUpDialog(Activity activity, String url, MyUpCallback callback) {
        try {
            new UpDialog(activity, () -> MyAppTool.launchAppDetail(activity, url)).show();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail();
        }
    }

    /**
     * A version of 14 yields {"gameversion":14}. If put throws, an empty string is sent as the
     * request body.
     */
    private String getUpJson(long gameVersion) {
        JSONObject object = new JSONObject();
        try {
            object.put("gameversion", gameVersion);
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Activity and callback are stored before the network check, so even the offline LOGIN_FAIL
     * goes to this call's callback.
     */
    public void realLogin(Activity activity, MyCallback callback) {
        if (null == activity) return;
        mActivity = activity;
        this.hiCallback = callback;
        if (!MyNetWork.isNetWork(mActivity)) {
            MyToast.toast(mActivity, mActivity.getResources().getString(R.string.sg_network_err));
            this.hiCallback.onCallBack(LOGIN_FAIL, "网络不可用");
        } else {
            if (IS_LOGIN_FAIL) {
                showNewDialog(mActivity);
            } else {
                autoLogin();
            }
        }
    }

    /**
     * Depends on mActivity and hiCallback already being set by realLogin or the dialog. With a
     * cached account it reports LOGIN_SUCCESS at once with the cached JSON. Otherwise the result
     * comes later through onActivityResult.
     */
    public void autoLogin() {
        String jsonData = (String) MySpUtils.get(mActivity, "GoogleJsonData", "");
        if (MyStringTool.isEmpty(jsonData))
            startGoogleLogin(mActivity);
        else
            hiCallback.onCallBack(LOGIN_SUCCESS, jsonData);
    }

    /**
     * "Google" forces a fresh sign-in even when an account is cached, while "account" goes through
     * autoLogin and so reuses the cache if one exists. Sign-in uses mActivity, not the context
     * passed in.
     */
    public void showNewDialog(Context context) {
        if (context == null) return;
        mGeneralDialog = new GeneralDialog(context, new GeneralDialog.OnDialogClickListener() {
            @Override
            public void onClickGoogle() {
                mGeneralDialog.dismiss();
                startGoogleLogin(mActivity);
            }

            @Override
            public void onClickAccount() {
                mGeneralDialog.dismiss();
                autoLogin();
            }
        });
        if (!mGeneralDialog.isShowing()) mGeneralDialog.show();
    }

    /**
     * Builds and caches the same JSON as loginCallback but returns it instead of sending it to the
     * callback. It returns an empty string if building the JSON fails.
     */
    private String loginCallback2(String openId, String userName, String email) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("openId", openId);
            obj.put("userName", userName);
            obj.put("email", email);
            MySpUtils.put(mActivity, "GoogleJsonData", obj.toString());
            return obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Requests an ID token for the server client id plus the email address. The result arrives in
     * onActivityResult under RC_SIGN_IN, which the host activity must forward.
     */
    private void startGoogleLogin(Activity activity) {
        if (mGoogleSignInClient == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(activity.getString(R.string.server_client_id))
                    .requestEmail()
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        }
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * A MyData.REQUEST_CODE result means the payment activity has returned. Orders are then
     * checked only if an activity is stored and the network is up.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else if (requestCode == MyData.REQUEST_CODE) {
            if (null != mActivity && MyNetWork.isNetWork(mActivity))
                GoogleDanHelper.getInstance().checkGoogleOrder(mActivity);
        }
    }

    /**
     * getResult throws ApiException when sign-in failed, and the status code is shown in the
     * toast. Both failure paths report LOGIN_FAIL and set IS_LOGIN_FAIL, so the next realLogin
     * offers the choice dialog. The JSON built here is only logged.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            JSONObject object = new JSONObject();
            try {
                // requireNonNull turns a null account into a NullPointerException, which the inner
                // catch handles as a login failure.
                object.put("DisplayName", Objects.requireNonNull(account).getDisplayName());
                object.put("Email", account.getEmail());
                object.put("Id", account.getId());
                MyLog.w("handleSignInResult", "signInResult: Success=" + object.toString());
                loginCallback(account.getId(), account.getDisplayName(), account.getEmail());
            } catch (JSONException | NullPointerException err) {
                MyToast.toast(mActivity, mActivity.getResources().getString(R.string.sg_login_fail));
                hiCallback.onCallBack(LOGIN_FAIL, "登录失败");
                IS_LOGIN_FAIL = true;
            }
        } catch (ApiException e) {
            MyLog.w("handleSignInResult", "signInResult:failed code=" + e.getStatusCode());
            MyToast.toast(mActivity, mActivity.getResources().getString(R.string.sg_login_fail) + e.getStatusCode());
            hiCallback.onCallBack(LOGIN_FAIL, "登录失败");
            IS_LOGIN_FAIL = true;
        }
    }

    /**
     * Caching the JSON makes the next autoLogin skip Google sign-in. Android's JSONObject.put
     * drops a key whose value is null, so a null email simply leaves out "email". If building
     * fails, nothing is cached and the callback is not called.
     */
    private void loginCallback(String openId, String userName, String email) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("openId", openId);
            obj.put("userName", userName);
            obj.put("email", email);
            MySpUtils.put(mActivity, "GoogleJsonData", obj.toString());
            hiCallback.onCallBack(LOGIN_SUCCESS, obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offline, missing Google Play and missing parameters each show only a toast, and the callback
     * is never called on these paths.
     */
    public void realPay(Activity activity, String price, String googleSku, String googleOrderId, MyCallback callback) {
        if (null == activity) return;
        mActivity = activity;
        this.hiCallback = callback;
        if (!MyNetWork.isNetWork(mActivity)) {
            MyToast.toast(mActivity, mActivity.getResources().getString(R.string.sg_network_err));
            return;
        }
        boolean isGp = MyAppTool.isInstallGooglePlay(mActivity);
        if (isGp) {
            // True when any of the three parameters is missing; the purchase is then refused.
            boolean isParamMissing = MyStringTool.isEmpty(googleSku) || MyStringTool.isEmpty(googleOrderId) || MyStringTool.isEmpty(price);
            if (isParamMissing) {
                MyToast.toast(mActivity, mActivity.getResources().getString(R.string.sg_zf_param_null));
            } else {
                goBuy(mActivity, price, googleSku, googleOrderId);
            }
        } else {
            MyToast.toast(mActivity, mActivity.getResources().getString(R.string.sg_zf_billing_unavailable));
        }
    }

    /**
     * The price, SKU and order id travel to MyPsyActivity unchanged as string extras. Its result
     * returns through onActivityResult with MyData.REQUEST_CODE.
     */
    private void goBuy(Activity activity, String price, String googleSku, String googleOrderId) {
        // Cleared so onResume does not start an order check until something sets the flag again.
        MyData.isGoogleOrder = false;
        Intent intent = new Intent(activity, MyPsyActivity.class);
        intent.putExtra("price", price);
        intent.putExtra("googleSku", googleSku);
        intent.putExtra("googleOrderId", googleOrderId);
        activity.startActivityForResult(intent, MyData.REQUEST_CODE);
    }

    /**
     * The callback is stored even when context is null, but then nothing is reported. The cached
     * "GoogleJsonData" stays, so the dialog's account option still returns the old account.
     * LOGOUT_SUCCESS is sent without waiting for signOut to finish.
     */
    public void logout(Context context, MyCallback callback) {
        this.hiCallback = callback;
        if (null == context) return;
        if (null != mGoogleSignInClient) mGoogleSignInClient.signOut();
        // Makes the next realLogin show the choice dialog.
        IS_LOGIN_FAIL = true;
        this.hiCallback.onCallBack(LOGOUT_SUCCESS, "登出帐号");
    }

    /**
     * Both requests are asynchronous and their outcome is only logged. The token is cached under
     * "FcmToken" for realPushToken but is not uploaded here.
     */
    public void getFcmToken(Activity activity) {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("az_tz_ft")
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            MyLog.e("sdkPushToken", "subscribeToTopic_fail");
                        } else {
                            MyLog.e("sdkPushToken", "subscribeToTopic_Success");
                        }
                    });
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            MyLog.e("sdkPushToken", "getInstanceId failed:"
                                    + task.getException());
                            return;
                        }
                        String token = task.getResult();
                        if (!MyStringTool.isEmpty(token)) {
                            MyLog.e("sdkPushToken", "sdkPushToken_getToken: " + token);
                            MySpUtils.put(activity, "FcmToken", token);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A cached token is uploaded immediately. Otherwise a token is fetched, cached and then
     * uploaded, and a failed fetch uploads nothing.
     */
    public void realPushToken(Activity activity, String userName, String uId) {
        if (null == activity) return;
        String fcmToken = (String) MySpUtils.get(activity, "FcmToken", "");
        if (MyStringTool.isEmpty(fcmToken)) {
            MyLog.e("sdkPushToken", "getToken: 0000");
            try {
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener((Task<String> task) -> {
                            if (!task.isSuccessful()) {
                                MyLog.e("sdkPushToken", "getInstanceId failed:"
                                        + task.getException());
                                return;
                            }
                            String token = task.getResult();
                            if (!MyStringTool.isEmpty(token)) {
                                MyLog.e("sdkPushToken", "token: " + token);
                                MySpUtils.put(activity, "FcmToken", token);
                                upTokenToS(activity, token, userName, uId);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            MyLog.e("sdkPushToken", "getToken: 1111");
            upTokenToS(activity, fcmToken, userName, uId);
        }
    }

    /**
     * The server reply, success or failure, is only logged. Nothing is retried or reported to the
     * caller.
     */
    private void upTokenToS(Activity activity, String token, String userName, String uId) {
        if (MyStringTool.isEmpty(token) || null == activity) {
            MyLog.d("sdkPushToken", "pushTokenToS_参数为空");
            return;
        }
        EasyHelper.getInstance().getResult(activity, "pushTokenToS", MyApi.TK,
                getTokenJson(token, userName, uId), new MyHttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            MyLog.d("sdkPushToken", "pushTokenToS_onSuccess:" + response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        try {
                            MyLog.d("sdkPushToken", "pushTokenToS_message:" + message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Produces {"uId":…,"username":…,"token":…}, or an empty string if a put throws.
     */
    private String getTokenJson(String token, String userName, String uId) {
        JSONObject object = new JSONObject();
        try {
            object.put("uId", uId);
            object.put("username", userName);
            object.put("token", token);
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The dialog field is set to null only when the dialog was showing. A dialog that exists but
     * is hidden keeps its reference.
     */
    public void onDestroy(Activity activity) {
        mGoogleSignInClient = null;
        if (null != mGeneralDialog && mGeneralDialog.isShowing()) {
            mGeneralDialog.dismiss();
            mGeneralDialog = null;
        }
        GoogleDanHelper.getInstance().onDestroy(activity);
    }

    /**
     * "Registration" and "KeepEvent" get dedicated reporting. Every other name goes to the
     * Facebook, Firebase and AppsFlyer custom events together. Names that MyStringTool.isEmpty
     * reports as empty are ignored.
     */
    @JavascriptInterface
    public void EventTrack(Activity activity, String eventName, String userName, String userId) {
        if (!MyStringTool.isEmpty(eventName)) {
            switch (eventName) {
                case "Registration":
                    userRegister(userName, userId);
                    break;
                case "KeepEvent":
                    // For "KeepEvent" the userId argument carries the login-day count.
                    userLoginDay(userName, userId);
                    break;
                default:
                    facebookCustom(eventName, userName);
                    fireCustom(activity, eventName, userName, userId);
                    AppsFlyReport.getInstance().customPost(eventName);
                    break;
            }
        }
    }

    /**
     * Registration is always reported with mode "Google". The Firebase event uses mActivity, not
     * the activity passed to EventTrack.
     */
    private void userRegister(String userName, String userId) {
        FacebookReport.completeRegistration("Google");
        FireBaseParams params = new FireBaseParams.Builder()
                .param("userName", userName)
                .param("userId", userId)
                .param("mode", "Google")
                .build();
        FireBaseReport.getInstance(mActivity).logEvent("sign_up", params);

        AppsFlyReport.getInstance().setUserId(userId);
        AppsFlyReport.getInstance().registerPost(userName, userId);
    }

    /**
     * Days "2", "3" and "7" get named events. Any other value, for example "5", goes to
     * otherUserLoginDays("5"), the Firebase event "user_life" and the AppsFlyer event
     * "login_days".
     */
    private void userLoginDay(String userName, String loginDays) {
        switch (loginDays) {
            case "2":
                FacebookReport.userLoginDays("Next_day_login");
                keepEvent("Next_day_login", userName, loginDays);
                AppsFlyReport.getInstance().keepPost("login_2", loginDays);
                break;
            case "3":
                FacebookReport.userLoginDays("Login_3_days");
                keepEvent("Login_3_days", userName, loginDays);
                AppsFlyReport.getInstance().keepPost("login_3", loginDays);
                break;
            case "7":
                FacebookReport.userLoginDays("Login_7_days");
                keepEvent("Login_7_days", userName, loginDays);
                AppsFlyReport.getInstance().keepPost("login_7", loginDays);
                break;
            default:
                FacebookReport.otherUserLoginDays(loginDays);
                keepEvent("user_life", userName, loginDays);
                AppsFlyReport.getInstance().keepPost("login_days", loginDays);
                break;
        }
    }

    /**
     * Logs the Firebase event named by the caller, with the user name and day count as parameters.
     */
    public void keepEvent(String event, String userName, String loginDays) {
        FireBaseParams params = new FireBaseParams.Builder()
                .param("userName", userName)
                .param("loginDays", loginDays)
                .build();
        FireBaseReport.getInstance(mActivity).logEvent(event, params);
    }

    /**
     * The amount must be a decimal string such as "4.99", because new BigDecimal throws
     * NumberFormatException otherwise, before any event is sent. The currency is fixed to USD for
     * both Facebook and AppsFlyer.
     */
    public void eventPurchase(String amount, String sku, String orderId) {
        if (null == mActivity) return;

        FacebookReport.purchase(new BigDecimal(amount), Currency.getInstance("USD"));
        FireBaseParams params = new FireBaseParams.Builder()
                .param("sku", sku)
                .param("orderId", orderId)
                .build();
        FireBaseReport.getInstance(mActivity).logEvent("purchase", params);

        AppsFlyReport.getInstance().purchasePost(amount, orderId, "USD");
    }

    /**
     * Exceptions are printed and swallowed, so a failure in Firebase reporting does not stop the
     * other custom reports in EventTrack.
     */
    public void fireCustom(Activity activity, String eventName, String userName, String userId) {
        try {
            FireBaseParams params = new FireBaseParams.Builder()
                    .param("userName", userName)
                    .param("userId", userId)
                    .build();
            FireBaseReport.getInstance(activity).logEvent(eventName, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also swallows exceptions, so the Firebase and AppsFlyer reports still run after a Facebook
     * failure.
     */
    public void facebookCustom(String eventName, String userName) {
        try {
            FacebookReport.customEvent(eventName, userName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The pending-order flag is cleared before the check, so each flag set leads to at most one
     * check. While offline the flag stays set for a later resume.
     */
    public void onResume(Activity activity) {
        if (null != activity && MyData.isGoogleOrder && MyNetWork.isNetWork(activity)) {
            MyData.isGoogleOrder = false;
            GoogleDanHelper.getInstance().checkGoogleOrder(activity);
        }
    }
}
