/*
 * Starts the game screen with Facebook app-event logging switched on, then calls its page events
 * and the purchase reporter. It checks what Facebook and AppsFlyer logged, and what the push-token
 * call sends to the server. Logging must be enabled so the FacebookSDK.AppEvents tag carries the
 * events the checks match.
 */
package com.evledex.fighting.tz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evledex.fighting.tz.tool.MySpUtils;
import com.evledex.fighting.tz.ui.activity.MyGameActivity;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Jobs 10 to 12: the page's events, the purchase event and the push token. */
public class EventTest extends AppTestBase {

    private MyGameActivity game;

    @Before
    public void logFacebookEvents() {
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        game = startGame();
    }

    /**
     * Both texts need only appear in some message under the tag, not the same one, so a match can
     * come from two different events.
     */
    private static boolean facebook(String eventName, String param) {
        return logged("FacebookSDK.AppEvents", "\"_eventName\":\"" + eventName + "\"")
                && logged("FacebookSDK.AppEvents", param);
    }

    private static boolean appsFlyer(String event) {
        return logged("AppsFlyer", "logEvent " + event);
    }

    @Test
    public void pageEventsGoToEachReporter() throws Exception {
        // The page arguments are the event name, then values AppsFlyer logs as userName and
        // userId, then a fourth left empty.
        page(game, "EventTrack", "Registration", "Player", "1001", "");
        assertTrue(facebook("fb_mobile_complete_registration", "\"fb_registration_method\":\"Google\""));
        assertTrue(appsFlyer("af_complete_registration {mode=Google, userName=Player, userId=1001} customerUserId=1001"));

        page(game, "EventTrack", "level_up", "", "", "");
        assertTrue(facebook("level_up", "\"fb_content\":\"0\""));
        assertTrue(appsFlyer("level_up {}"));

        // An empty event name must report nothing, so the AppsFlyer log count is compared before
        // and after.
        long reported = ShadowLog.getLogsForTag("AppsFlyer").size();
        page(game, "EventTrack", "", "Player", "1001", "");
        assertEquals(reported, ShadowLog.getLogsForTag("AppsFlyer").size());
    }

    @Test
    public void keepEventsAreNamedByTheirDay() throws Exception {
        // Rows are day, Facebook event and AppsFlyer event. The day goes where other events carry
        // the user id, and day 5 has no event of its own, so it falls to user_life and login_days.
        String[][] days = {{"2", "Next_day_login", "login_2"}, {"3", "Login_3_days", "login_3"},
                {"7", "Login_7_days", "login_7"}, {"5", "user_life", "login_days"}};
        for (String[] day : days) {
            page(game, "EventTrack", "KeepEvent", "Player", day[0], "");
            assertTrue(facebook(day[1], "_eventName"));
            assertTrue(appsFlyer(day[2] + " {loginDays=" + day[0] + "}"));
        }
        assertTrue(facebook("user_life", "\"LoginDays\":\"5\""));
    }

    @Test
    public void purchaseEventIsReportedInDollars() {
        MyProxy.getInstance().eventPurchase("0.99", "sku.gem", "order-1");
        assertTrue(facebook("fb_mobile_purchase", "\"fb_currency\":\"USD\""));
        assertTrue(logged("FacebookSDK.AppEvents", "\"_valueToSum\":0.99"));
        assertTrue(appsFlyer("af_purchase"));
        assertTrue(logged("AppsFlyer", "af_order_id=order-1"));
        assertTrue(logged("AppsFlyer", "af_currency=USD"));
    }

    @Test
    public void pushTokenGoesToTheServer() throws Exception {
        MySpUtils.put(game, "FcmToken", "fcm-token");
        // Without a user id nothing is sent, so the server's second request, after startGame's
        // update check, is the token upload.
        page(game, "sdkPushToken", "player", "");
        page(game, "sdkPushToken", "player", "1001");
        waitUntil(() -> logged("TouZi_ft", "pushTokenToS_onSuccess"));

        assertEquals(2, SERVER.received.size());
        assertEquals("sdk.hdycsdk.loginToken", SERVER.received.get(1).get("service"));
        JSONObject sent = new JSONObject(SERVER.received.get(1).get("data"));
        assertEquals("1001", sent.getString("uId"));
        assertEquals("player", sent.getString("username"));
        assertEquals("fcm-token", sent.getString("token"));
    }

    @Test
    public void pushTokenWithoutACachedTokenAsksFirebase() throws Exception {
        page(game, "sdkPushToken", "player", "1001");
        // The Firebase lookup is expected to fail in this environment, and then no upload is
        // attempted.
        waitUntil(() -> logged("TouZi_ft", "getInstanceId failed"));
        assertFalse(logged("TouZi_ft", "pushTokenToS"));
    }
}
