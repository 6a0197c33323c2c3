package com.alvevo.international.business.register.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.api.UserApi2;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.component.picture.model.PictureMedia;
import com.alvevo.international.model.bean.RegStep;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.UserLocation;
import com.alvevo.stub.Backend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the account tests do on screens: wait for server answers, tap, type, sign in. */
public final class AccountFlow {

    private AccountFlow() {
    }

    /** Runs the main looper on (50 ms of its clock a turn) until the condition holds; ApiTasks run on their own executor. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            destroyFinished();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

    /** Starts the stub server for a test; toasts left from an earlier test are forgotten. */
    public static com.alvevo.stub.StubServer startServer() throws Exception {
        opened.clear();
        forgetToast();
        return Backend.start(0);
    }

    /** A toast shown on a window that is gone is gone too. */
    private static void forgetToast() {
        try {
            java.lang.reflect.Field toast = com.alvevo.international.widget.toast.ToastHelper.class.getDeclaredField("currentDataToast");
            toast.setAccessible(true);
            toast.set(null, new java.lang.ref.WeakReference<>(null));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the activity and runs it to resumed; it is destroyed once it finishes (see await). */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
        opened.add(controller);
        return controller.get();
    }

    /** Destroys the opened activities that finished, as the system would. */
    private static void destroyFinished() {
        for (java.util.Iterator<org.robolectric.android.controller.ActivityController<?>> i = opened.iterator(); i.hasNext(); ) {
            org.robolectric.android.controller.ActivityController<?> controller = i.next();
            if (controller.get().isFinishing()) {
                i.remove();
                controller.pause().stop().destroy();
                forgetToast();
            }
        }
    }

    public static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Taps a view; the double-tap guard's time is cleared first. */
    public static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.setTag(R.id.last_click_time, null);
        destroyFinished();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app starts an activity of this class and returns its intent. */
    public static Intent awaitStarted(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        await(type.getSimpleName(), () -> {
            for (Intent i; (i = nextStarted()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** True when a view under the activity's window shows this text (toasts sit there too). */
    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    public static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Signs in (or up) with a phone code through the app's API, as RegActivity does. */
    public static void signIn(String phone) {
        UserApi2 api = new UserApi2(App.instance);
        await("code sent", call(api.sendPhoneCode("+1", phone)));
        await("signed in", call(api.loginByPhoneCode("+1", phone, Backend.lastCode("tel:(1)" + phone))));
        // The sign-in's settings refresh (UserApi2.refreshUserInfo) replaces SettingsManager's config when it ends;
        // the ApiTask executor has one thread, so a task queued after it ends after it.
        await("settings refreshed", call(new com.alvevo.international.api.UserApi(App.instance).getSettings(false)));
    }

    /** Signs in and marks every registration step done, so screens behind the gate open. */
    public static void signInRegistered(String phone) {
        signIn(phone);
        UserConfig.setRegStep(new RegStep().setUserInfo(true).setImageAuth(true).setPay(true).setPassword(true));
    }

    /** Signs up with a phone code and sends a complete registration profile, as EditRegInfoActivity does. */
    public static User registered(String phone, String nick, int sex) {
        signIn(phone);
        User user = UserConfig.getUser();
        user.setNick(nick);
        user.setSex(sex);
        user.setBornTime(631152000000L);
        user.setHeight(170);
        user.setWeight(60);
        user.setIncome(2);
        user.setProfession("Teacher");
        user.setDrink(0);
        user.setSmoke(0);
        user.setPet(0);
        user.setLocation(new UserLocation().setCountry("United Kingdom").setProvince("England").setCity("London")
                .setLat(51.5).setLng(-0.12));
        await("profile saved", call(new UserApi2(App.instance).setRegisterBaseInfo(user)));
        UserConfig.setRegStep(new RegStep().setUserInfo(true).setImageAuth(true).setPay(true).setPassword(true));
        return UserConfig.getUser();
    }

    /** Starts the task; the condition holds once it succeeded. */
    public static BooleanSupplier call(ApiTask task) {
        boolean[] done = new boolean[1];
        task.start(new ToastCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                super.onSuccess(result);
                done[0] = true;
            }
        });
        return () -> done[0];
    }

    /** Data set-up straight on the server: a request of this token, answered with its "data". */
    public static com.alibaba.fastjson.JSONObject post(String path, String token, String... params) {
        StringBuilder query = new StringBuilder("token=").append(token == null ? "" : token);
        try {
            for (int i = 0; i < params.length; i += 2) {
                query.append('&').append(params[i]).append('=').append(java.net.URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            java.net.URL url = new java.net.URL(System.getProperty("alvevo.api.base") + path + "?" + query);
            try (java.io.InputStream in = url.openStream()) {
                String body = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
                return com.alibaba.fastjson.JSON.parseObject(body).getJSONObject("data");
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Another member, signed up straight on the server with a phone code; answers its token. */
    public static String member(String phone, String nick) {
        String account = "tel:(1)" + phone;
        post("sms/sendAuthCode", null, "account", account);
        String token = post("user/login", null, "type", "1", "account", account, "authCode", Backend.lastCode(account))
                .getString("token");
        post("user/setRegisterUserBaseInfo", token, "nick", nick, "sex", "1", "bornTime", "631152000000");
        return token;
    }

    /** What the picker hands back: a real JPEG as the compressed and the cropped file. */
    public static Intent picked() throws Exception {
        File jpeg = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        PictureMedia media = new PictureMedia(jpeg.getPath(), 1);
        media.setCompressPath(jpeg.getPath());
        media.setCutPath(jpeg.getPath());
        ArrayList<PictureMedia> medias = new ArrayList<>();
        medias.add(media);
        return new Intent().putParcelableArrayListExtra("result", medias);
    }
}
