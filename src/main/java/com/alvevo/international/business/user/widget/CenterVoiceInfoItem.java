/*
 * Profile row for a user's voice clip: with no voice URL it shows a record prompt, otherwise a
 * player view set to the clip's duration. The start-record and edit buttons both call the row's
 * stored click listener with the row as the view.
 */
package com.alvevo.international.business.user.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.alvevo.international.R;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.PlayRecordView;

public class CenterVoiceInfoItem extends BaseInfoItem implements View.OnClickListener {

    private View noVoiceLayout;
    private View recordLayout;
    private PlayRecordView recordView;

    public CenterVoiceInfoItem(@NonNull Context context) {
        this(context, null);
    }

    public CenterVoiceInfoItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CenterVoiceInfoItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        noVoiceLayout = findViewById(R.id.layout_no_voice);
        recordLayout = findViewById(R.id.layout_record);
        recordView = (PlayRecordView) findViewById(R.id.view_record);

        View startRecordButton = findViewById(R.id.btn_start_record);
        startRecordButton.setOnClickListener(this);
        ViewUtils.setDefaultScaleTouchFeedback(startRecordButton);

        View editButton = findViewById(R.id.btn_edit);
        editButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_center_voice_info;
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }

    /**
     * The user must not be null, since its voice URL is read straight away. The player view's tag
     * holds the voice URL while a clip exists and is set to null when there is none. The duration
     * comes from StringUtils.getVoiceDuration applied to the URL string.
     */
    public void setData(User user) {
        String voiceUrl = user.getVoice();
        if (TextUtils.isEmpty(voiceUrl)) {
            noVoiceLayout.setVisibility(VISIBLE);
            recordLayout.setVisibility(GONE);
            recordView.setTag(null);
        } else {
            int duration = StringUtils.getVoiceDuration(voiceUrl);
            recordView.setDuration(duration);
            recordView.setTag(user.getVoice());

            recordLayout.setVisibility(VISIBLE);
            noVoiceLayout.setVisibility(GONE);
        }
    }
}
