package com.alvevo.international.business.msg;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.RegStep;
import com.alvevo.stub.Backend;
import com.alvevo.stub.StubServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: a second user talks to the stub server over plain HTTP, the app's user is signed in
 * with a session from the same server.
 */
public final class ChatTestSupport {

    private ChatTestSupport() {
    }

    /** POSTs a form to the stub server and returns the envelope's data. */
    public static JSONObject post(StubServer server, String path, String... pairs) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
                    .append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(bytes);
        }
        JSONObject envelope = JSON.parseObject(bytes.toString("UTF-8"));
        assertTrue(path + ": " + envelope, envelope.getIntValue("code") == 0 || envelope.getIntValue("code") == 200);
        return envelope.getJSONObject("data");
    }

    /** Logs a phone number in by code: {token, user, step}. */
    public static JSONObject login(StubServer server, String phone) throws Exception {
        String account = "tel:" + phone;
        post(server, "sms/sendAuthCode", "account", account);
        return post(server, "user/login", "account", account, "type", "1", "authCode", Backend.lastCode(account));
    }

    /** Makes the logged-in account the app's user, with registration finished. */
    public static void signIn(JSONObject login) {
        UserConfig.setUserFromJson(login.getJSONObject("user").toJSONString());
        UserConfig.setToken(login.getString("token"));
        UserConfig.setRegStep(new RegStep().setUserInfo(true).setImageAuth(true).setPay(true).setPassword(true));
    }

    /** Runs the main looper (its clock too) until the condition holds, at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in 10 s", condition.getAsBoolean());
    }
}
