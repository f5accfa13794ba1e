/*
 * Base for the Robolectric tests: one GameServer per JVM, and the app's static state reset before
 * each test. Its helpers drive the game screen by calling its JavaScript bridge, answering
 * sign-in, setting network, Play Store and billing conditions, and stepping the main looper until
 * a log line appears.
 */
package com.evledex.fighting.tz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evledex.fighting.tz.app.MyApplication;
import com.evledex.fighting.tz.data.MyData;
import com.evledex.fighting.tz.helper.GoogleDanHelper;
import com.evledex.fighting.tz.http.helper.MyApi;
import com.evledex.fighting.tz.tool.DoubleClickTool;
import com.evledex.fighting.tz.tool.MyToast;
import com.evledex.fighting.tz.ui.dialog.GeneralDialog;
import com.evledex.fighting.tz.ui.dialog.LoadErrorDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.evledex.fighting.tz.ui.activity.MyGameActivity;
import com.evledex.fighting.tz.widget.BrowserView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.json.JSONException;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/**
 * The host's part for the tests and the start: the game server stand-in on a free loopback port,
 * the server setting pointed at it, and the app's static state as a fresh process has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static so startServer builds it only while it is null; freshProcess clears its record and
     * version before each test.
     */
    protected static GameServer SERVER;

    @BeforeClass
    public static void startServer() throws IOException {
        if (SERVER == null) {
            SERVER = new GameServer(0, BuildConfig.VERSION_CODE);
            // Set before any test's Application is created, because MyApplication reads this
            // property only in onCreate.
            System.setProperty(MyApplication.SERVER_PROPERTY, SERVER.url());
        }
    }

    @Before
    public void freshProcess() throws Exception {
        // Each test starts with no recorded requests and latestVersion at the build's version
        // code.
        SERVER.received.clear();
        SERVER.latestVersion = BuildConfig.VERSION_CODE;
        // Statics outlive a single test in the same JVM, so the singletons, toast and dialog flags
        // are put back to null or false here.
        setStatic(MyProxy.class, "instance", null);
        MyProxy.IS_LOGIN_FAIL = false;
        setStatic(GoogleDanHelper.class, "gHelper", null);
        setStatic(MyToast.class, "toast", null);
        setStatic(GeneralDialog.class, "isShowing", false);
        setStatic(LoadErrorDialog.class, "isShowing", false);
        // The array is zeroed in place rather than replaced, so the instance DoubleClickTool holds
        // is the one reset.
        Field clicks = DoubleClickTool.class.getDeclaredField("TIME_ARRAY");
        clicks.setAccessible(true);
        Arrays.fill((long[]) clicks.get(null), 0);
        MyData.isGoogleOrder = true;
        MyData.isSwitchUser = false;
        MyApi.needUp = false;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The game screen as the splash opens it, once its update check has been answered. */
    protected static MyGameActivity startGame() {
        // Builds the game screen with a default intent rather than the splash's, after 2 s of
        // looper time; the wait below fails the test after 10 s.
        idleFor(2000);
        MyGameActivity game = Robolectric.buildActivity(MyGameActivity.class).setup().get();
        waitUntil(() -> logged("TouZi_ft", "EasyUpHelper : up--"));
        return game;
    }

    protected static BrowserView browser(MyGameActivity game) {
        return game.findViewById(R.id.wv_browser_view);
    }

    /** Calls the game screen's AndroidSDK interface as the page does. */
    protected static void page(MyGameActivity game, String method, String... args) throws Exception {
        Object sdk = shadowOf(browser(game)).getJavascriptInterface("AndroidSDK");
        for (Method m : sdk.getClass().getDeclaredMethods()) {
            // Matches by name and argument count only; with two overloads of equal count,
            // whichever getDeclaredMethods lists first is used, and that order is unspecified.
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                // Every argument goes in as a String, and an exception thrown by the called method
                // arrives wrapped in InvocationTargetException.
                m.invoke(sdk, (Object[]) args);
                return;
            }
        }
        fail("no page call " + method);
    }

    /** Answers the last sign-in request as Google's sign-in screen does; no account is a failure. */
    protected static void signInResult(MyGameActivity game, GoogleSignInAccount account) {
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        // The pending request must carry request code 9001, otherwise the test fails before any
        // result is delivered.
        assertEquals(9001, request.requestCode);
        Intent data = new Intent();
        // The result code is RESULT_OK either way; only these two extras separate success from
        // failure.
        if (account != null) {
            data.putExtra("googleSignInStatus", Status.RESULT_SUCCESS).putExtra("googleSignInAccount", account);
        }
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    protected static GoogleSignInAccount account() {
        return GoogleSignInAccount.zaa("1001", null, "player@example.com", "Player", null, null, null,
                0L, "player", new HashSet<>());
    }

    protected static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes ConnectivityManager report no connection to
        // whatever checks it.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    protected static void installPlayStore() {
        // A package named com.android.vending lets a package-manager lookup for the Play Store app
        // succeed.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** A purchase as Google Play reports it; an empty account id leaves it out. */
    protected static Purchase purchase(String token, String accountId, boolean acknowledged) throws JSONException {
        return new Purchase("{\"orderId\":\"GPA." + token + "\",\"packageName\":\"com.evledex.fighting.tz\","
                + "\"productId\":\"sku.gem\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"" + token
                + "\",\"quantity\":1,\"acknowledged\":" + acknowledged
                + (accountId.isEmpty() ? "" : ",\"obfuscatedAccountId\":\"" + accountId + "\"") + "}", "sig-" + token);
    }

    protected static BillingResult billing(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper and its clock, as the device would, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Polls against a 10 s real-time deadline. Each round runs 10 ms of looper time, checks
        // the condition, then sleeps 10 ms so background threads such as HTTP calls can finish and
        // post back.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            idleFor(10);
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not met in 10 s");
    }

    protected static void idleFor(long millis) {
        // Runs the main-thread tasks due within the span while moving the looper's clock forward
        // by it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Whether the app logged a message under the tag that contains the text. */
    protected static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }
}
