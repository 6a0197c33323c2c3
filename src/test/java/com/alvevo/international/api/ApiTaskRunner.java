package com.alvevo.international.api;

import android.os.Looper;

import com.alvevo.international.App;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.stub.Backend;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app's ApiTasks in a test: starts one and idles the main looper until it has answered. */
final class ApiTaskRunner {

    private ApiTaskRunner() {
    }

    static ApiResult run(ApiTask task) {
        ApiResult[] answer = new ApiResult[1];
        task.start(new ToastCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                answer[0] = result;
            }

            @Override
            public void onFailure(ApiResult result, boolean isPrompt) {
                answer[0] = result;
            }
        });
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** Polls up to 10 s, idling the main looper, until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs a phone number in by code, the way RegActivity does: send the code, then log in with it. */
    static ApiResult loginByCode(String phone) {
        run(new UserApi2(App.instance).sendPhoneCode("+1", phone));
        return run(new UserApi2(App.instance).loginByPhoneCode("+1", phone, Backend.lastCode("tel:(1)" + phone)));
    }
}
