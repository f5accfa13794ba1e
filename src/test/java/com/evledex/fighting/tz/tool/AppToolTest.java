/*
 * Tests the static MyAppTool helpers, the SplashDialog loading text and the DoubleClickTool timing
 * window, using a plain BaseActivity under Robolectric. Each test calls a helper and then checks
 * what Robolectric recorded: the clipboard, a toast, the next started intent or a view's text. The
 * timed cases move the looper clock with idleFor, so the expected results depend on the order of
 * the clock steps and the calls.
 */
package com.evledex.fighting.tz.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.evledex.fighting.tz.AppTestBase;
import com.evledex.fighting.tz.R;
import com.evledex.fighting.tz.ui.activity.BaseActivity;
import com.evledex.fighting.tz.ui.dialog.SplashDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 16 and 17: the app tools and the splash dialog; DoubleClickTool's window. */
public class AppToolTest extends AppTestBase {

    /**
     * This is rebuilt before every test, so each test reads only the intents it started and the
     * packages it installed. It is the Context passed to every helper.
     */
    private Activity activity;

    @Before
    public void activity() {
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /**
     * Opens the URL through MyAppTool and returns the data URI of the intent that was started.
     * This lets the test compare the link form with and without the Facebook app installed.
     */
    private String facebook(String url) {
        MyAppTool.openFacebookApp(activity, url);
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void copyToClipboardCopiesAndSaysSo() {
        MyAppTool.copyToClipboard(activity, "GIFT-2024");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.sg_copy_success), toast());
    }

    @Test
    public void facebookPageOpensInTheAppWhenInstalled() {
        // Before com.facebook.katana is installed, the link is started unchanged.
        assertEquals("https://www.facebook.com/mygame", facebook("https://www.facebook.com/mygame"));

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        assertEquals("fb://page/mygame", facebook("https://www.facebook.com/mygame"));
        assertEquals("fb://page/https://fb.me/mygame", facebook("https://fb.me/mygame"));
        assertEquals("fb://page/https://www.facebook.com/a.com/b", facebook("https://www.facebook.com/a.com/b"));
        assertEquals("fb://page/https://www.facebook.com/", facebook(""));
    }

    @Test
    public void showChromeOffersAChooserOnlyWhenSomethingShowsTheUrl() {
        MyAppTool.showChrome(activity, "https://game.example/news");
        // When nothing resolves the view intent, showChrome starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/news"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // Once one browser resolves ACTION_VIEW for this URL, a chooser is started, and its
        // EXTRA_INTENT carries the same URI.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
        MyAppTool.showChrome(activity, "https://game.example/news");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(view.getData(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
    }

    @Test
    public void appVersionCodeIsTheManifests() {
        // The same 14 is sent as gameversion in UpdateTest's version request.
        assertEquals(14, MyAppTool.getAppVersionCode(activity));
    }

    @Test
    public void splashDialogPlaysItsLoadingTextUntilDismissed() {
        SplashDialog dialog = new SplashDialog(activity);
        dialog.show();
        TextView loading = dialog.findViewById(R.id.load_tv);
        // The text gains one dot per 400 ms step: one dot right after show, and two after 400 ms.
        idleFor(0);
        assertEquals(activity.getString(R.string.sg_loading) + ".", loading.getText().toString());
        idleFor(400);
        assertEquals(activity.getString(R.string.sg_loading) + "..", loading.getText().toString());

        // After dismiss, another 400 ms step leaves two dots and the view GONE, so the ticking
        // stops with the dialog.
        dialog.dismiss();
        idleFor(400);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(activity.getString(R.string.sg_loading) + "..", loading.getText().toString());
    }

    @Test
    public void doubleClickWindowIsOneAndAHalfSeconds() {
        // The 2000 ms step makes the first check read false. A check 1500 ms later reads true, and
        // one 1501 ms after that reads false, which puts the edge at 1500 ms inclusive.
        idleFor(2000);
        assertFalse(DoubleClickTool.isOnDoubleClick());
        idleFor(1500);
        assertTrue(DoubleClickTool.isOnDoubleClick());
        idleFor(1501);
        assertFalse(DoubleClickTool.isOnDoubleClick());
    }
}
