package com.evledex.fighting.tz;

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

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/**
 * The host's part for the tests and the start: the game server stand-in on a free loopback port,
 * the server setting pointed at it, and the app's static state as a fresh process has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static GameServer SERVER;

    @BeforeClass
    public static void startServer() throws IOException {
        if (SERVER == null) {
            SERVER = new GameServer(0, BuildConfig.VERSION_CODE);
            System.setProperty(MyApplication.SERVER_PROPERTY, SERVER.url());
        }
    }

    @Before
    public void freshProcess() throws Exception {
        SERVER.received.clear();
        SERVER.latestVersion = BuildConfig.VERSION_CODE;
        setStatic(MyProxy.class, "instance", null);
        MyProxy.IS_LOGIN_FAIL = false;
        setStatic(GoogleDanHelper.class, "gHelper", null);
        setStatic(MyToast.class, "toast", null);
        setStatic(GeneralDialog.class, "isShowing", false);
        setStatic(LoadErrorDialog.class, "isShowing", false);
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

    /** Runs the main looper, as the device would, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Whether the app logged a message under the tag that contains the text. */
    protected static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }
}
