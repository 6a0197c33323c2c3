/*
 * One screen edits one of three free-text profile fields, chosen by the "state" extra: 0 for the
 * introduction, 1 for family situation, 2 for leisure. The static starters set that extra, and
 * getLayoutId reads it into `editState`. initViews uses it to pick the title, hint and current
 * value, and submit uses it to pick the matching UserApi2 call. Any other state value behaves like
 * 0.
 */
package com.alvevo.international.business.self.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alvevo.international.R;
import com.alvevo.international.api.UserApi2;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.filter.EmoticonWatcher;
import com.alvevo.international.widget.filter.WidthLimitFilter;
import com.alvevo.international.widget.font.EmoticonEditText;
import com.alvevo.international.widget.font.TextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EditInfoActivity extends BaseActivity {

    @Retention(RetentionPolicy.SOURCE)
    private @interface STATE_MODE {
    }

    /**
     * 0 for introduction, 1 for family, 2 for leisure; read from the intent in getLayoutId.
     */
    private int editState;

    private EmoticonEditText contentEdit;

    private UserApi2 userApi;
    /**
     * Captured in shouldFinishOnCreate and used to prefill the text in initViews.
     */
    private User currentUser;

    // 介绍
    public static void startSignEdit(BaseActivity activity) {
        Intent intent = new Intent(activity, EditInfoActivity.class);
        intent.putExtra("state", 0);
        activity.startActivity(intent);
        activity.fadeRightTransition();
    }

    // 家庭情况
    public static void startFamilyEdit(BaseActivity activity) {
        Intent intent = new Intent(activity, EditInfoActivity.class);
        intent.putExtra("state", 1);
        activity.startActivity(intent);
        activity.fadeRightTransition();
    }

    // 业余爱好
    public static void startLeisureEdit(BaseActivity activity) {
        Intent intent = new Intent(activity, EditInfoActivity.class);
        intent.putExtra("state", 2);
        activity.startActivity(intent);
        activity.fadeRightTransition();
    }

    @Override
    protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {
        currentUser = UserConfig.getUser();
        return super.shouldFinishOnCreate(savedInstanceState);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        userApi = new UserApi2(activity);
        final TextView tvCount = (TextView) findViewById(R.id.tv_count);
        contentEdit = (EmoticonEditText) findViewById(R.id.et_content);
        WidthLimitFilter filter = new WidthLimitFilter(180);
        // The counter shows the measured width cut to an int out of 180, so a width of 37.6 reads
        // "37/180".
        filter.setListener(w -> tvCount.setText((int) w + "/180"));
        contentEdit.addFilter(filter);
        contentEdit.addTextChangeListener(new EmoticonWatcher());

        View submitView = findViewById(R.id.submit);
        ViewUtils.setActionBarItemBackground(submitView, true);
        ViewUtils.setDefaultScaleTouchFeedback(submitView);

        TextView hintView = (TextView) findView(R.id.tv_hint);
        switch (editState) {
            case 1:
                setTitle(R.string.user_subtitle_family_edit);
                hintView.setText(R.string.user_btn_write_tip);
                contentEdit.setText(currentUser.getFamilySituation());
                break;
            case 2:
                setTitle(R.string.user_subtitle_leisure_edit);
                hintView.setText(R.string.user_btn_write_leisure_tip);
                contentEdit.setText(currentUser.getFreeTime());
                break;
            case 0:
            default:
                setTitle(R.string.user_subtitle_sign);
                hintView.setText(R.string.sign_edit_tip);
                contentEdit.setText(currentUser.getToSay());
                break;
        }

        // The cursor is placed after the prefilled text so typing continues at the end.
        contentEdit.setSelection(contentEdit.getText().length());
    }

    @Override
    protected int getLayoutId() {
        // `editState` is set here, so initViews and submit see the right mode only after this has
        // run. A missing extra means 0.
        editState = getIntent().getIntExtra("state", 0);
        return R.layout.activity_edit_info;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        fadeLeftTransition();
    }

    public void submit(View v) {
        com.alvevo.international.util.common.KeyboardUtils.hideSoftInput(v.getContext(), v);
        ApiTask task;
        switch (editState) {
            case 1:
                task = userApi.setFamilySituation(contentEdit.getText().toString());
                break;
            case 2:
                task = userApi.setFreeTime(contentEdit.getText().toString());
                break;
            case 0:
            default:
                task = userApi.setToSay(contentEdit.getText().toString());
                break;
        }
        // On success the screen closes through onBackPressed, which also plays the left fade
        // transition.
        task.start(new ToastCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                EditInfoActivity.this.onBackPressed();
                super.onSuccess(result);
            }

            @Override
            public void onFinish(ApiTask task) {
                super.onFinish(task);
                requests.remove(task);
            }
        });
        requests.add(task);
    }
}
