/*
 * Shares plain text through the system chooser, whose title comes from a string resource. It never
 * calls the callback and ignores activity results.
 */
package com.alvevo.international.component.share.handler;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.component.share.ShareBuilder;
import com.alvevo.international.component.share.ShareCallback;

public class SystemShareHandler extends ShareHandler {

    public SystemShareHandler(Activity activity) {
        super(activity);
    }

    /**
     * 系统分享内容包括标题，连接，文本
     */
    @Override
    public void share(@NonNull ShareBuilder builder, @NonNull ShareCallback callback) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        // The text is followed by a space, then the url and title with no separator between them.
        // Text A, url B and title C give "A BC"; a null part appears as the word null.
        String shareText = builder.getText() + " " + builder.getUrl() + builder.getTitle();
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        // The flag goes on the inner send intent, not on the chooser that is started.
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.getActivity().startActivity(Intent.createChooser(sendIntent, App.getResString(R.string.title_share_chooser)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
