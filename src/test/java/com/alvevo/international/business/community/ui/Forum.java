package com.alvevo.international.business.community.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.business.register.ui.AccountFlow;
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
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.shadows.ShadowDialog;

/** Test helper: accounts and forum content made on the stub server, and waiting on the app. */
public final class Forum {

    public static StubServer server;

    private Forum() {
    }

    public static void start() throws Exception {
        server = AccountFlow.startServer();
    }

    /** Logs an account in on the server by code; returns {token, user}. */
    public static JSONObject login(String phone) throws Exception {
        String account = "tel:(86)" + phone;
        call(null, "sms/sendAuthCode", "account", account);
        return call(null, "user/login", "account", account, "type", "1", "authCode", Backend.lastCode(account));
    }

    /** Logs an account in and makes it the app's user, its registration done. */
    public static JSONObject loginApp(String phone) throws Exception {
        JSONObject login = login(phone);
        UserConfig.setToken(login.getString("token"));
        UserConfig.setUserFromJson(login.getJSONObject("user").toJSONString());
        UserConfig.setRegStep(new RegStep().setPassword(true).setUserInfo(true).setImageAuth(true).setPay(true));
        return login;
    }

    /** Calls an endpoint as the given token; returns the data of a code-200 answer. */
    public static JSONObject call(String token, String path, String... nameValues) throws Exception {
        StringBuilder form = new StringBuilder(token == null ? "" : "token=" + token);
        for (int i = 0; i < nameValues.length; i += 2) {
            form.append('&').append(nameValues[i]).append('=').append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        JSONObject answer = JSON.parseObject(body.toString("UTF-8"));
        assertEquals(answer.toJSONString(), 200, answer.getIntValue("code"));
        JSONObject data = answer.getJSONObject("data");
        return data == null ? new JSONObject() : data;
    }

    /** A text post by the given token; returns the post. */
    public static JSONObject post(String token, String content) throws Exception {
        return call(token, "forum/createForum.json", "type", "0", "content", content, "anonymous", "0")
                .getJSONObject("post");
    }

    /** A condition that may ask the server. */
    public interface Check {
        boolean holds() throws Exception;
    }

    /** Idles the main looper until the condition holds (at most 20 s). */
    public static void waitFor(Check condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.holds());
    }

    /** The row of the list that shows this text; the list is scrolled to it. */
    public static View row(RecyclerView list, String text) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AccountFlow.shows(list.getChildAt(i), text)) {
                    return list.getChildAt(i);
                }
            }
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        throw new AssertionError("no row shows " + text);
    }

    /** True when a row of the list shows this text. */
    public static boolean listShows(RecyclerView list, String text) {
        try {
            return row(list, text) != null;
        } catch (AssertionError e) {
            return false;
        }
    }

    /** True when the activity's window shows this string (toasts sit there too). */
    public static boolean shows(Activity activity, int text) {
        return AccountFlow.shows(activity, App.getResString(text));
    }

    /** Picks an item of the list dialog shown last. */
    public static void pick(int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the message dialog shown last. */
    public static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
