package com.alvevo.international.component.share.handler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.alvevo.international.component.share.ShareBuilder;
import com.alvevo.international.component.share.ShareCallback;

/**
 * Created by HandlerFactory for SMS: opens the SMS app with the builder's text. Like
 * SystemShareHandler, it does not tell the callback.
 */
public class SmsShareHandler extends ShareHandler {

    public SmsShareHandler(Activity activity) {
        super(activity);
    }

    @Override
    public void share(@NonNull ShareBuilder builder, @NonNull ShareCallback callback) {
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        smsIntent.putExtra("sms_body", builder.getText());
        builder.getActivity().startActivity(smsIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
