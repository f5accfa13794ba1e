/*
 * Calls each of the three result helpers against a local HTTP server that answers every path with
 * the reply the test last set. The callback is turned into "success <json>" or "fail <msg>" for
 * comparison.
 */
package com.evledex.fighting.tz.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evledex.fighting.tz.AppTestBase;
import com.evledex.fighting.tz.R;
import com.evledex.fighting.tz.callback.MyHttpCallback;
import com.evledex.fighting.tz.http.helper.EasyBuPsyHelper;
import com.evledex.fighting.tz.http.helper.EasyPsyHelper;
import com.evledex.fighting.tz.http.helper.EasyUpHelper;
import com.evledex.fighting.tz.ui.activity.BaseActivity;
import com.hjq.http.EasyHttp;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The reply rules of the update and purchase helpers: accepted, refused and unparseable replies. */
public class HttpHelperTest extends AppTestBase {

    /**
     * Started on first use and kept for the class's later tests on the same port.
     */
    private static HttpServer replies;
    /**
     * volatile because the server's handler thread reads what the test thread last wrote.
     */
    private static volatile String reply;
    private Activity activity;

    /**
     * Common shape of the helpers' getResult methods, so each can be passed as a method reference.
     */
    private interface Helper {
        void getResult(Activity activity, String tag, String service, String dataJson, MyHttpCallback callback);
    }

    @Before
    public void replyServer() throws IOException {
        if (replies == null) {
            replies = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            replies.createContext("/", exchange -> {
                byte[] body = reply.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            replies.start();
        }
        // Set again before each test, because each new Application points EasyHttp back at the
        // server property.
        EasyHttp.setServer("http://localhost:" + replies.getAddress().getPort() + "/");
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    private String answer(Helper helper, String serverReply) {
        reply = serverReply;
        // A one-slot array carries the callback's text out; waitUntil runs the main looper until a
        // callback fills it.
        String[] out = new String[1];
        helper.getResult(activity, "test", "service", "{}", new MyHttpCallback() {
            @Override
            public void onSuccess(String json) {
                out[0] = "success " + json;
            }

            @Override
            public void onFail(String msg) {
                out[0] = "fail " + msg;
            }
        });
        waitUntil(() -> out[0] != null);
        return out[0];
    }

    @Test
    public void updateReplies() {
        Helper up = EasyUpHelper.getInstance()::getResult;
        // On success the callback gets only data.url; code 0 and a reply that is not JSON both
        // fail with the text 0.
        assertEquals("success com.evledex.fighting.tz",
                answer(up, "{\"state\":{\"code\":\"1\"},\"data\":{\"url\":\"com.evledex.fighting.tz\"}}"));
        assertEquals("fail 0", answer(up, "{\"state\":{\"code\":\"0\"},\"data\":{\"url\":\"com.evledex.fighting.tz\"}}"));
        assertEquals("fail 0", answer(up, "<html>"));
    }

    @Test
    public void purchaseVerificationReplies() {
        Helper pay = EasyPsyHelper.getInstance()::getResult;
        String accepted = "{\"state\":{\"code\":1,\"msg\":\"\"},\"data\":{\"status\":\"success\"}}";
        // An accepted verification passes on the whole reply; a refusal passes state.msg and also
        // shows it as a toast.
        assertEquals("success " + accepted, answer(pay, accepted));
        assertEquals("fail order does not match",
                answer(pay, "{\"state\":{\"code\":0,\"msg\":\"order does not match\"},\"data\":{\"status\":\"fail\"}}"));
        assertEquals("order does not match", toast());
        // Code 1 with a status other than success fails with sg_zf_fail, and an unparseable reply
        // fails with sg_load_try.
        assertEquals("fail " + activity.getString(R.string.sg_zf_fail),
                answer(pay, "{\"state\":{\"code\":1,\"msg\":\"\"},\"data\":{\"status\":\"pending\"}}"));
        assertEquals("fail " + activity.getString(R.string.sg_load_try), answer(pay, "<html>"));
    }

    @Test
    public void leftoverPurchaseVerificationReplies() {
        Helper supplement = EasyBuPsyHelper.getInstance()::getResult;
        String accepted = "{\"stateCode\":\"1\",\"data\":{\"status\":\"success\",\"payMoney\":\"0\"}}";
        assertEquals("success " + accepted, answer(supplement, accepted));
        String paidOrder = "{\"stateCode\":\"0\",\"data\":{\"status\":\"fail\",\"payMoney\":\"0\",\"orderState\":\"1\"}}";
        // stateCode 0 still succeeds when orderState is 1, and fails with sg_zf_fail when it is 0.
        assertEquals("success " + paidOrder, answer(supplement, paidOrder));
        assertEquals("fail " + activity.getString(R.string.sg_zf_fail), answer(supplement,
                "{\"stateCode\":\"0\",\"data\":{\"status\":\"fail\",\"payMoney\":\"0\",\"orderState\":\"0\"}}"));
        // Without payMoney, or with a reply that is not JSON, the helper fails with the
        // JSONException's text, so payMoney is required even on success.
        assertTrue(answer(supplement, "{\"stateCode\":\"1\",\"data\":{\"status\":\"success\"}}")
                .startsWith("fail org.json.JSONException"));
        assertTrue(answer(supplement, "<html>").startsWith("fail org.json.JSONException"));
    }
}
