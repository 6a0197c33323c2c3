/*
 * Shows a banned notice that the user cannot cancel, either about the current user or about
 * another user, with a single action button. showBanned is the entry point: it refuses while the
 * static showing flag is set, and otherwise picks a live BaseActivity to host the dialog. For the
 * current user, the button opens a chat with a service account, and each time the dialog regains
 * focus the ban is checked on the server and the dialog closes once it is lifted. For another
 * user, the button goes back.
 */
package com.alvevo.international.business.user.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvevo.international.App;
import com.alvevo.international.AppManager;
import com.alvevo.international.R;
import com.alvevo.international.api.UserApi2;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.business.msg.ui.ChatActivity;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.dialog.BaseDialog;
import com.alvevo.international.widget.font.TextView;

/**
 * Get banned notify to client.
 */
public class BannedDialog extends BaseDialog implements View.OnClickListener {

    private BaseActivity activity;
    /**
     * Process-wide flag, set in show and cleared in both dismiss and onDetachedFromWindow; it
     * keeps showBanned from stacking a second dialog.
     */
    private static boolean showing;
    /**
     * Static, so constructing a new dialog changes it for every instance; initView, onClick and
     * onWindowFocusChanged all read it.
     */
    private static boolean isBannedForMe;

    private TextView titleView;

    private BannedDialog(BaseActivity activity, boolean isForSelf) {
        super(activity);

        BannedDialog.isBannedForMe = isForSelf;
        this.activity = activity;
    }

    public static boolean isDialogShowing() {
        return showing;
    }

    public static boolean showBanned(Context context, boolean isForSelf) {
        boolean result = false;
        if (!isDialogShowing()) {
            // Falls back to the top activity when the context is null, not a BaseActivity, or
            // already destroyed. If that is null too, nothing is shown and false is returned.
            if (context == null || !(context instanceof BaseActivity)) {
                context = AppManager.getInstance().getTopActivity();
            } else if (((BaseActivity)context).isDestroyed()) {
                context = AppManager.getInstance().getTopActivity();
            }

            if (context != null) {
                new BannedDialog((BaseActivity)context, isForSelf).show();
                result = true;
            }
        }

        return result;
    }

    /**
     * In OthersCenterActivity or ChatActivity the button triggers back on the host activity;
     * anywhere else it only closes the dialog.
     */
    private void onBackOrAppeal() {
        if (activity instanceof OthersCenterActivity || activity instanceof ChatActivity) {
            activity.onBackPressed();
        } else {
            dismiss();
        }
    }

    /**
     * Builds a User holding only a fixed uid and the localized service nick, and passes it as the
     * user extra to ChatActivity; the dialog itself is not dismissed.
     */
    private void openService() {
        User serviceUser = new User();
        serviceUser.setUid("8dc2f749154829870096011d88019");
        serviceUser.setNick(App.getResString(R.string.str_service));
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("user", serviceUser);
        activity.startActivity(intent);
        activity.fadeRightTransition();
    }

    private void initView(View rootView) {
        titleView = rootView.findViewById(R.id.tv_title);

        TextView sureButton = rootView.findViewById(R.id.btn_sure);
        sureButton.setOnClickListener(this);

        final Resources resources = activity.getResources();
        // Own ban shows the appeal text with the enter icon on the right; another user's ban shows
        // the back text with the back icon on the left.
        if (isBannedForMe) {
            titleView.setText(R.string.banned_title_for_me);
            sureButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    resources.getDrawable(R.drawable.ic_banned_enter), null);
            sureButton.setText(R.string.banned_btn_appeal);
        } else {
            titleView.setText(R.string.banned_title_for_ta);
            sureButton.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_banned_back),
                    null, null, null);
            sureButton.setText(R.string.str_back);
        }
    }

    @Override
    public View createContentView(@Nullable ViewGroup parent) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_banned_card, parent, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        showing = false;
    }

    @Override
    public void onClick(View v) {
        ViewUtils.disableClickTemporarily(v);

        switch (v.getId()) {
            case R.id.btn_sure:
                if (isBannedForMe) {
                    // open service
                    openService();
                }else {
                    onBackOrAppeal();
                }
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Neither the back key nor an outside touch closes the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void onDetachedFromWindow() {
        // The flag is also cleared here, so it resets when the window detaches even if dismiss was
        // not called.
        showing = false;
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Whenever the own-ban dialog regains focus, the ban is checked again. A missing result
        // key defaults to true and keeps the dialog open, and the request is tracked by the
        // activity until onFinish.
        if (isBannedForMe && hasFocus) {
            // check banned state
            ApiTask task = new UserApi2(activity).checkBanned(UserConfig.getUid())
                    .start(new ToastCallback() {

                        @Override
                        public void onSuccess(ApiResult result) {
                            super.onSuccess(result);
                            if (!result.getBoolean("result", true)) {
                                BannedDialog.this.dismiss();
                            }
                        }

                        @Override
                        public void onFinish(ApiTask task) {
                            super.onFinish(task);
                            BannedDialog.this.activity.removeRequest(task);
                        }
                    });
            activity.addRequest(task);
        }
    }

    @Override
    public void show() {
        super.show();
        // The flag is set after super.show, so showBanned rejects further calls while this dialog
        // exists.
        showing = true;
    }
}
