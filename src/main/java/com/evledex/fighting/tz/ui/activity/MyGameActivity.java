/*
 * Hosts the game in a WebView-based BrowserView. On creation it runs an update check, schedules ad
 * setup and starts the SDK login, and a successful login loads MyData.GameUrl with the login
 * result appended as the data parameter. The page calls back through the AndroidSDK JavaScript
 * bridge, whose calls are posted onto the main-looper mHandler, mostly after 500 ms, to run login,
 * payment, logout, push-token, tracking, exit and rewarded-ad actions through MyProxy or
 * GoogleAdmobHelper. Results return to the page by loading javascript: URLs such as doPayResult
 * and loadRewardedAd, and page-load failures open one reusable LoadErrorDialog that offers exit or
 * a fresh login.
 */
package com.evledex.fighting.tz.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evledex.fighting.tz.MyProxy;
import com.evledex.fighting.tz.R;
import com.evledex.fighting.tz.callback.AdCallback;
import com.evledex.fighting.tz.callback.MyCallback;
import com.evledex.fighting.tz.data.MyData;
import com.evledex.fighting.tz.helper.GoogleAdmobHelper;
import com.evledex.fighting.tz.http.helper.MyApi;
import com.evledex.fighting.tz.tool.DoubleClickTool;
import com.evledex.fighting.tz.tool.MyAppTool;
import com.evledex.fighting.tz.tool.MyLog;
import com.evledex.fighting.tz.tool.MyNetWork;
import com.evledex.fighting.tz.tool.MyStringTool;
import com.evledex.fighting.tz.tool.MyToast;
import com.evledex.fighting.tz.ui.dialog.LoadErrorDialog;
import com.evledex.fighting.tz.widget.BrowserView;

public class MyGameActivity extends BaseActivity {

    private ImageView ivStart;
    private BrowserView mBrowserView;

    Context mContext;
    LoadErrorDialog loadErrorDialog;
    LinearLayout llLoad;

    /**
     * Status code that every MyCallback in this class compares against; any other code takes the
     * failure branch.
     */
    public static final int SUCCESS = 200;
    /**
     * Unit id used only for initAdmob; the unit that is actually shown comes from the page through
     * loadRewardedAd.
     */
    private final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    GoogleAdmobHelper googleAdmobHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Added before super.onCreate and setContentView; keeps the display awake while this
        // window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sg_activity_game);
        mContext = this;
        // up() runs before initView because initView ends in realLoginSdk, which checks
        // MyApi.needUp.
        up();
        AdsInit(MyGameActivity.this);
        initView();
    }

    private void up() {
        try {
            long versionCode = MyAppTool.getAppVersionCode(this);
            // While MyApi.needUp is true, realLoginSdk skips the login, so the lambda passed here
            // is what lets later start-button taps and retries reach the SDK.
            MyProxy.getInstance().up(this, versionCode, () -> MyApi.needUp = false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void initView() {
        mBrowserView = findViewById(R.id.wv_browser_view);
        mBrowserView.setBrowserViewClient(new MyBrowserViewClient());
        mBrowserView.setBrowserChromeClient(new MyBrowserChromeClient(mBrowserView));
        // Registers the bridge under the name AndroidSDK, so page script calls window.AndroidSDK
        // methods; only methods marked @JavascriptInterface are reachable from JavaScript.
        mBrowserView.addJavascriptInterface(new AndroidSDK(), "AndroidSDK");

        llLoad = findViewById(R.id.ll_loading);
        // 启动按钮
        ivStart = findViewById(R.id.iv_start);
        // Press feedback: ACTION_DOWN shrinks the button to scale 0.9 over 150 ms, and up or
        // cancel restores 1.0; returning view.onTouchEvent keeps the normal click handling so the
        // click listener still fires.
        ivStart.setOnTouchListener((view, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.animate().scaleX(scale).scaleY(scale).setDuration(duration).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.animate().scaleX(1f).scaleY(1f).setDuration(duration).start();
                    break;
            }
            return view.onTouchEvent(event);
        });
        ivStart.setOnClickListener(v -> {
            // A tap that DoubleClickTool reports as a repeat only shows a wait toast instead of
            // starting a second login.
            if (!DoubleClickTool.isOnDoubleClick()) {
                realLoginSdk();
            } else {
                MyToast.toast(mContext, "請稍後");
            }
        });
        // Login starts at once without a tap; the start button is the fallback that loginCallback
        // and logoutCallback make visible again.
        realLoginSdk();
    }

    private void realLoginSdk() {
        // While an update is pending this returns silently, with no toast and no callback.
        if (!MyApi.needUp) {
            MyProxy.getInstance().realLogin(this, loginCallback);
        }
    }

    /**
     * Nothing is loaded when the context is null or the result is empty. Otherwise, for example,
     * result abc becomes GameUrl + "&data=abc", with the result appended as it is.
     */
    private void loadGameUrl(String result) {
        if (mContext != null) {
            if (!MyStringTool.isEmpty(result)) {
                // INVISIBLE rather than GONE while loading; onPageFinished turns both INVISIBLE
                // and GONE into VISIBLE for any page other than about:blank.
                mBrowserView.setVisibility(View.INVISIBLE);
                mBrowserView.loadUrl(MyData.GameUrl + "&data=" + result);
                // History is cleared 500 ms after the load starts, so going back cannot return to
                // earlier pages such as the about:blank left by logout.
                mBrowserView.postDelayed(() -> mBrowserView.clearHistory(), 500);
            }
        }
    }

    /**
     * Checks run in order: no network gives a toast, then the request is rejected only when
     * orderId and otherInfo are both empty, and otherwise realPay runs with payCallback.
     */
    private void paySdk(String price, String orderId, String otherInfo) {
        if (!MyNetWork.isNetWork(this)) {
            MyToast.toast(this, getResources().getString(R.string.sg_network_err));
        } else if (MyStringTool.isEmpty(orderId) && MyStringTool.isEmpty(otherInfo)) {
            MyToast.toast(this, getResources().getString(R.string.sg_zf_param_null));
        } else {
            MyProxy.getInstance().realPay(this, price, orderId, otherInfo, payCallback);
        }
    }

    private void showErrorView() {
        // Message 10 is the only code handleMessage acts on; going through the main-looper handler
        // keeps the dialog work on the UI thread.
        mHandler.sendEmptyMessage(10);
    }

    final float scale = 0.9f;
    final long duration = 150;

    /**
     * Also serves as the delay queue for bridge calls, which arrive on a WebView background thread
     * and must reach the UI thread before touching views.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {
                if (mContext != null) {
                    // The browser is hidden so the dialog does not sit over a half-loaded page.
                    if (mBrowserView.getVisibility() == View.VISIBLE) {
                        mBrowserView.setVisibility(View.GONE);
                    }
                    // The dialog text depends on connectivity: sg_load_fail with a network,
                    // sg_load_try without one. Because the dialog is built only while
                    // loadErrorDialog is null, the text set the first time stays on later
                    // failures.
                    if (MyNetWork.isNetWork(mContext)) {
                        // 网络正常，加载游戏页面失败
                        if (mContext != null && !isFinishing()) {
                            if (loadErrorDialog == null) {
                                loadErrorDialog = new LoadErrorDialog(mContext);
                                loadErrorDialog.setTvContent(getString(R.string.sg_load_fail));
                                loadErrorDialog.setOnTipClickListener(new LoadErrorDialog.OnTipClickListener() {
                                    @Override
                                    public void onClickExit() {
                                        //退出游戏
                                        finish();
                                    }

                                    // Retry goes back through realLoginSdk, so it is a new login
                                    // whose success reloads the game URL, not a plain page reload.
                                    @Override
                                    public void onClickRetry() {
                                        //重试游戏
                                        realLoginSdk();
                                    }
                                });
                            }
                            // Several failures for one load can arrive in a row; this check keeps
                            // the dialog from being shown twice.
                            if (!loadErrorDialog.isShowing()) {
                                loadErrorDialog.show();
                            }
                        }
                    } else {
                        // 网路问题，加载游戏页面失败
                        if (mContext != null && !isFinishing()) {
                            if (loadErrorDialog == null) {
                                loadErrorDialog = new LoadErrorDialog(mContext);
                                loadErrorDialog.setTvContent(getString(R.string.sg_load_try));
                                loadErrorDialog.setOnTipClickListener(new LoadErrorDialog.OnTipClickListener() {
                                    @Override
                                    public void onClickExit() {
                                        //退出游戏
                                        finish();
                                    }

                                    @Override
                                    public void onClickRetry() {
                                        //重试游戏
                                        realLoginSdk();
                                    }
                                });
                            }
                            if (!loadErrorDialog.isShowing()) {
                                loadErrorDialog.show();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * On SUCCESS the result is the data handed to loadGameUrl and both the start button and the
     * loading layout are hidden; on any other code the start button returns for a manual retry.
     */
    MyCallback loginCallback = new MyCallback() {
        @Override
        public void onCallBack(int statusCode, String result) {
            MyLog.d("loginCallback", "登录:" + result);
            if (statusCode == SUCCESS) {
                ivStart.setVisibility(View.GONE);
                llLoad.setVisibility(View.GONE);
                loadGameUrl(result);
            } else {
                MyLog.d("loginSdk", "登录失败");
                ivStart.setVisibility(View.VISIBLE);
                llLoad.setVisibility(View.GONE);
            }
        }
    };

    /**
     * On success the page is blanked, onPageFinished sees about:blank and keeps the browser GONE,
     * and the start button returns so the player can log in again; non-success codes are ignored.
     */
    MyCallback logoutCallback = new MyCallback() {
        @Override
        public void onCallBack(int statusCode, String result) {
            if (statusCode == SUCCESS) {
                if (mBrowserView != null) {
                    MyData.isSwitchUser = true;
                    mBrowserView.setVisibility(View.GONE);
                    mBrowserView.loadUrl("about:blank");
                    ivStart.setVisibility(View.VISIBLE);
                } else {
                    MyLog.d("logOutSdk", "登出异常");
                }
            }
        }
    };

    // 支付回调
    MyCallback payCallback = new MyCallback() {
        @Override
        public void onCallBack(int statusCode, String result) {
            MyLog.d("zfCallback", result);
            if (statusCode == SUCCESS) {
                if (mBrowserView != null) {
                    // The result is inserted unquoted into the script, so it must already be a
                    // valid JavaScript expression such as a number or a JSON object; posting to
                    // the view keeps the load on its thread.
                    mBrowserView.post(() -> mBrowserView.loadUrl("javascript:doPayResult(" + result + ")"));
                }
            } else {
                // On failure only a toast is shown; the page receives no doPayResult call.
                MyToast.toast(MyGameActivity.this, "支付失敗");
            }
        }
    };


    /**
     * Js回调
     */
    private class AndroidSDK {

        /**
         * 登录
         */
        @JavascriptInterface
        public void loginSdk() {
            // The login is delayed 500 ms on mHandler because it touches views and this method
            // runs on the bridge thread.
            MyLog.d("loginSdk", "loginSdk");
            //登录
            mHandler.postDelayed(() -> realLoginSdk(), 500);
        }

        @JavascriptInterface
        public void sdkPushToken(String userId, String gameUserId) {
            // Both ids must be non-empty; otherwise the call is dropped without logging.
            if (!MyStringTool.isEmpty(userId) && !MyStringTool.isEmpty(gameUserId)) {
                MyLog.d("sdkPushToken", "sdkPushToken");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MyProxy.getInstance().realPushToken(MyGameActivity.this, userId, gameUserId);
                    }
                });
            }
        }

        /**
         * 支付
         *
         * @param price
         * @param orderId
         * @param otherInfo
         */
        @JavascriptInterface
        public void GooglePay(String price, String orderId, String otherInfo) {
            // A repeat call within the DoubleClickTool window returns early with a toast, so one
            // purchase tap cannot start two payments.
            if (DoubleClickTool.isOnDoubleClick()) {
                MyToast.toast(mContext, "正在前往支付，請稍後.");
                return;
            }
            // orderId and otherInfo must both be non-empty here; price is not checked.
            if (!MyStringTool.isEmpty(orderId) && !MyStringTool.isEmpty(otherInfo)) {
                MyLog.d("GooglePay", price + "--" + orderId + "--" + otherInfo);
                //支付
                mHandler.postDelayed(() -> paySdk(price, otherInfo, orderId), 500);
            } else {
                MyToast.toast(mContext, "支付參數不能為空");
            }
        }

        /**
         * 登出
         */
        @JavascriptInterface
        public void logOutSdk() {
            MyLog.d("logOutSdk", "logOutSdk");
            // The logout result arrives in logoutCallback, which blanks the page and shows the
            // start button.
            mHandler.postDelayed(() -> MyProxy.getInstance().logout(mContext, logoutCallback), 500);
        }

        /**
         * 事件跟踪
         */
        @JavascriptInterface
        public void EventTrack(String event, String price, String orderId, String userId) {
            // Empty price, orderId and userId each default to "0". Only event is required, and
            // userId appears only in the log line, since the tracking call takes event, price and
            // orderId.
            if (MyStringTool.isEmpty(price)) {
                price = "0";
            }
            if (MyStringTool.isEmpty(orderId)) {
                orderId = "0";
            }
            if (MyStringTool.isEmpty(userId)) {
                userId = "0";
            }
            if (!MyStringTool.isEmpty(event)) {
                MyLog.d("EventTrack", event + "--" + price + "--" + orderId + "--" + userId);
                //事件跟踪参数上报。
                MyProxy.getInstance().EventTrack(MyGameActivity.this, event, price, orderId);
            } else {
                MyLog.d("EventTrack", "事件跟踪参数为空");
            }
        }

        /**
         * 退出游戏
         */
        @JavascriptInterface
        public void exitGame() {
            MyLog.d("exitGame", "exitGame");
            // Called from the page, this finishes after 500 ms without the confirmation dialog
            // that the back key shows.
            mHandler.postDelayed(() -> finish(), 500);
        }

        @JavascriptInterface
        public void loadRewardedAd(String result) {
            if (DoubleClickTool.isOnDoubleClick()) {
                MyToast.toast(mContext, "請稍後");
                return;
            }
            // The loading toast appears before result is checked, so an empty result shows it but
            // loads no ad and sends no loadRewardedAd call back to the page.
            MyToast.toast(mContext, "廣告加載中，請稍後...");
            if (!MyStringTool.isEmpty(result)) {
                MyLog.d("loadRewardedAd", "AD_UNIT_ID:" + result);
                // result is used as the ad unit id for showAdmobReward.
                mHandler.postDelayed(() -> loadGoogleRewardedAd(MyGameActivity.this, result, true), 500);
            }
        }
    }

    /**
     * 自定义BrowserViewClient，用于处理页面加载事件
     */
    private class MyBrowserViewClient extends BrowserView.BrowserViewClient {

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Logs URL, description and code for every failing request, sub-resources included,
            // before filtering.
            MyLog.e("onReceivedError1", request.getUrl() + "\n"
                    + error.getDescription() + "\n"
                    + error.getErrorCode());
            // An unknown error is ignored here, so only concrete failures on the game page reach
            // the error dialog.
            if (error.getErrorCode() == WebViewClient.ERROR_UNKNOWN) {
                return;
            }
            // Only failures whose URL contains the game page address (MyData.GameUrl, as
            // loadGameUrl loads it) show the error view. Failing sub-resources such as images or
            // scripts are just logged.
            if (request.getUrl().toString().contains(MyData.GameUrl)) {
                showErrorView();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            MyLog.e("onReceivedError2", errorCode + "\n"
                    + description + "\n"
                    + failingUrl);
            // The request-based overload is only called from API 23 (M) on, so below M this legacy
            // overload is the error path and every failure, sub-resources included, shows the
            // error view.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                showErrorView();
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // HTTP error statuses are only logged; they never open the error dialog.
            MyLog.e("onReceivedHttpError", errorResponse.getStatusCode() + "");
        }

        /**
         * Only a VISIBLE browser is hidden here; the INVISIBLE state set by loadGameUrl is left
         * for onPageFinished to resolve.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            MyLog.e("onPageStarted", url);
            if (mBrowserView != null) {
                if (mBrowserView.getVisibility() == View.VISIBLE) {
                    mBrowserView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * For example, about:blank finishing after logout leaves the browser GONE, while the game
         * URL finishing turns it from INVISIBLE to VISIBLE.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            MyLog.e("onPageFinished", url);
            if (mBrowserView != null) {
                if (url.contains("about:blank")) {
                    if (mBrowserView.getVisibility() == View.VISIBLE) {
                        mBrowserView.setVisibility(View.GONE);
                    } else if (mBrowserView.getVisibility() == View.INVISIBLE) {
                        mBrowserView.setVisibility(View.GONE);
                    }
                } else {
                    if (mBrowserView.getVisibility() == View.GONE) {
                        mBrowserView.setVisibility(View.VISIBLE);
                    } else if (mBrowserView.getVisibility() == View.INVISIBLE) {
                        mBrowserView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    private class MyBrowserChromeClient extends BrowserView.BrowserChromeClient {
        private MyBrowserChromeClient(BrowserView browserView) {
            super(browserView);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Below M, a page title containing 404, 500, Error or either listed phrase also counts
            // as a failed load and shows the error view.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (title.contains("404")
                        || title.contains("500")
                        || title.contains("Error")
                        || title.contains("找不到网页")
                        || title.contains("网页无法打开")) {
                    MyLog.e("onReceivedHttpError", title + "");
                    showErrorView();
                }
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only ACTION_DOWN of the back key is taken; returning true stops the default finish and
        // shows the confirmation instead.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            exitGame();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出确认弹框（系统返回键触发）
     */
    private void exitGame() {
        // The custom sg_exit_dialog layout is set on the window after show(), and the buttons are
        // then looked up in that window.
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.MyDialog).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.sg_exit_dialog);
        ImageView btnOk = window.findViewById(R.id.btn_ok);
        // Confirm cancels the dialog and then finishes; any exception is printed and the activity
        // stays open.
        btnOk.setOnClickListener(v -> {
            try {
                alertDialog.cancel();
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        ImageView btnCancel = window.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(v -> {
            alertDialog.cancel();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WebView is resumed and paused with the activity, and MyProxy is told about each
        // resume.
        mBrowserView.onResume();
        MyProxy.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBrowserView.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded unfiltered to MyProxy.
        MyProxy.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and cleared only when it is showing; MyProxy and then the
        // WebView are torn down afterwards.
        if (loadErrorDialog != null) {
            if (loadErrorDialog.isShowing()) {
                loadErrorDialog.dismiss();
                loadErrorDialog = null;
            }
        }
        MyProxy.getInstance().onDestroy(this);
        mBrowserView.destroy();
    }


    // region - - - - - - - - - - - - - - - - Google Play 浏览器广告 - loadRewardedAd - - - - - - - - - - - - - - - - begin

    public void AdsInit(Activity activity) {
        // Ad setup runs 100 ms later on mHandler; until then googleAdmobHelper is null and a
        // reward request is answered with "0".
        if (activity != null) {
            mHandler.postDelayed(() -> {
                googleAdmobHelper = new GoogleAdmobHelper();
                googleAdmobHelper.initAdmob(activity, AD_UNIT_ID, mAdCallback);
            }, 100);
        }
    }

    public void loadGoogleRewardedAd(Activity activity, String adUnitId, boolean reload) {
        // new Handler() binds to the calling thread's looper; here that is the main looper,
        // because the call comes from a runnable on mHandler.
        new Handler().post(() -> {
            if (googleAdmobHelper != null) {
                googleAdmobHelper.showAdmobReward(activity, adUnitId, mAdCallback);
            } else {
                CallBackAd("0");
            }
            Log.d("loadGoogleRewardedAd", "loadGoogleRewardedAd");
        });
    }

    /**
     * Waits 800 ms and then calls the page's loadRewardedAd with the code, "1" for an earned
     * reward and "0" for any failure.
     */
    public void CallBackAd(String resultCode) {
        if (mBrowserView != null) {
            mBrowserView.postDelayed(() -> {
                MyLog.d("CallBackAd", "resultCode:" + resultCode);
                mBrowserView.loadUrl("javascript:loadRewardedAd(" + resultCode + ")");
            }, 800);
        }
    }

    /**
     * 广告回调
     */
    AdCallback mAdCallback = new AdCallback() {
        @Override
        public void onAdFailedToLoad(String adError) {
            // Load and show failures both toast and report "0"; only onUserEarnedReward reports
            // "1", and a closed ad without a reward sends nothing.
            Log.d("AdCallback", "onAdFailedToLoad:" + adError);
            MyToast.toast(mContext, "廣告加載失敗");
            CallBackAd("0");
        }

        @Override
        public void onAdFailedToShow(int adShowError) {
            Log.d("AdCallback", "onAdFailedToShow:" + adShowError);
            MyToast.toast(mContext, "廣告播放失敗：" + adShowError);
            CallBackAd("0");
        }

        @Override
        public void onUserEarnedReward() {
            Log.d("AdCallback", "onUserEarnedReward");
            CallBackAd("1");
        }
    };
}
// endregion - - - - - - - - - - - - - - - - Google Play 浏览器广告 - loadRewardedAd - - - - - - - - - - - - - - - - end
