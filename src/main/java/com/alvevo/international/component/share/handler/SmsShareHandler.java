package com.alvevo.international.component.share.handler;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.alvevo.international.component.share.ShareBuilder;
import com.alvevo.international.component.share.ShareCallback;

/**
 * Created by HandlerFactory for SMS. Both overrides leave the builder and callback untouched.
 */
public class SmsShareHandler extends ShareHandler {

    public SmsShareHandler(Activity activity) {
        super(activity);
    }

    @Override
    public void share(@NonNull ShareBuilder builder, @NonNull ShareCallback callback) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
