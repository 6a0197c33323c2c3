/*
 * Shows a bottom-anchored dialog of share buttons and turns one tap into one share request.
 * Callers set the image with setShareImage or setShareImageFile and then call show, which refuses
 * to open while text is empty. onCreateView fills any still-null fields with defaults,
 * onViewCreated wires the buttons, and the first onStart sizes the window and staggers the
 * buttons' entrance animation. A tap checks the network, builds a ShareBuilder for the chosen
 * platform in shareTo, keeps it in shareAction so onActivityResult can forward results to it, and
 * then dismisses the dialog.
 */
package com.alvevo.international.business.other.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.component.share.ShareBuilder;
import com.alvevo.international.component.share.ShareCallback;
import com.alvevo.international.component.share.SharePlatform;
import com.alvevo.international.component.share.model.ShareImage;
import com.alvevo.international.util.FileUtils;
import com.alvevo.international.util.NetworkUtil;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.toast.BaseToast;
import com.alvevo.international.widget.toast.ToastHelper;

import java.io.File;

public class ShareDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Taken from getActivity in initDefaults and handed to the ShareBuilder, so it is null until
     * onCreateView has run.
     */
    protected Activity activity;
    /**
     * Image sent with the share; if it is still null when the view is created, initDefaults
     * substitutes the launcher icon.
     */
    protected ShareImage shareContent;
    protected String title;
    protected String url;
    protected String text;
    /**
     * Recreated on every share tap and kept so that later activity results reach the builder that
     * started the share.
     */
    private ShareBuilder shareAction;
    private ShareCallback listener;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs first so activity and the default fields are set before any button can be tapped;
        // the no-title request that follows has to come before the content view is added.
        initDefaults();
        /* 去除 Fragment title */
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置对话框内容布局位置为底部
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        // 设置对话框背景为透明色
        window.setBackgroundDrawableResource(android.R.color.transparent);
        View view = inflater.inflate(getLayoutRes(), container, false);
        return view;
    }

    public ShareDialogFragment setShareImage(Activity activity, @DrawableRes int drawableRes) {
        // Captures the current text as the image's third argument, so text should be set before
        // this call; a later change to text does not reach this image.
        this.shareContent = new ShareImage(activity, drawableRes, text);
        return this;
    }

    public ShareDialogFragment setShareImageFile(Activity activity, File file, String url) {
        // When FileUtils.isEmptyFile reports the file empty, shareContent keeps its previous
        // value, which may be null and later replaced by the default icon.
        if (!FileUtils.isEmptyFile(file)) {
            this.shareContent = new ShareImage(activity, file, url);
        }
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // shareAction stays null until a share button has been tapped with a network available, so
        // results arriving earlier are ignored here.
        if (null != shareAction) {
            shareAction.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void show(FragmentManager fm) {
        // Uses the concrete class name as the fragment tag, so each subclass gets its own tag.
        show(fm, getClass().getName());
    }

    @Override
    public void show(FragmentManager manager, String tag) {

        // initDefaults has not run yet at this point, so text that was never set is still null and
        // also counts as empty; the dialog then shows an error toast and is never added.
        if (TextUtils.isEmpty(text)) {
            BaseToast.makeText(R.string.share_error).show();
            return;
        }
        super.show(manager, tag);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // The cancel, system-share and copy-link buttons are optional in the layout. The five
        // platform buttons below are looked up without a null check, so any layout returned by
        // getLayoutRes must contain them.
        View cancelBtn = view.findViewById(R.id.btn_cancel);
        if (null != cancelBtn) {
            cancelBtn.setOnClickListener(this);
        }

        view.findViewById(R.id.btn_weixin).setOnClickListener(this);
        view.findViewById(R.id.btn_weixin_circle).setOnClickListener(this);
        view.findViewById(R.id.btn_qq).setOnClickListener(this);
        view.findViewById(R.id.btn_qzone).setOnClickListener(this);
        view.findViewById(R.id.btn_weibo).setOnClickListener(this);

        View systemBtn = view.findViewById(R.id.btn_share_system);
        if (systemBtn != null) {
            systemBtn.setOnClickListener(this);
        }

        View copyBtn = view.findViewById(R.id.btn_copy_link);
        if (copyBtn != null) {
            copyBtn.setOnClickListener(this);
        }

        // Needed by startEntryAnimation in onStart, which reads this group's children, so the
        // layout must contain a view with this id.
        topLayout = (ViewGroup) view.findViewById(R.id.top_tayout);
    }

    @LayoutRes
    protected int getLayoutRes() {
        // Subclasses may return another layout as long as it keeps the ids that onViewCreated
        // requires.
        return R.layout.fragment_share_layout;
    }

    protected void startEntryAnimation() {
        animateChildren(topLayout);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Supplies the themed dialog whose window onCreateView and onStart then adjust.
        return new Dialog(getActivity(), R.style.theme_bottom_dialog);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        if (window != null) {
            // Set the animation
            window.getAttributes().windowAnimations = R.style.dialog_down_anim;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Puts a fixed entry into outState before the superclass saves its own state, so the saved
        // bundle always holds at least one key.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window layout and the entry animation run only the first time onStart() is reached on this
        // instance.
        if (!layoutApplied) {
            layoutApplied = true;
            // Full width, content height and bottom gravity together keep the sheet pinned to the
            // bottom edge.
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            /* 需要有这个属性才能使Dialog在底部或者顶部 */
            params.gravity = Gravity.BOTTOM;
            getDialog().getWindow().setAttributes(params);
            getDialog().setCanceledOnTouchOutside(true);
            // ColorDrawable takes an ARGB value, so an alpha of 0x77 (119 of 255) gives a partly
            // transparent black backdrop behind the sheet.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x77000000));

            // Runs after onViewCreated, so topLayout is already assigned.
            startEntryAnimation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Blocks repeated taps on the same button while the share is being started.
        ViewUtils.disableClickTemporarily(v);
        boolean isShare = false;
        // Each platform case only sets isShare here; shareTo picks the platform again from the
        // same view id.
        switch (v.getId()) {
            case R.id.btn_weixin:
                isShare = true;
                break;
            case R.id.btn_weixin_circle:
                isShare = true;
                break;
            case R.id.btn_qq:
                isShare = true;
                break;
            case R.id.btn_qzone:
                isShare = true;
                break;
            case R.id.btn_weibo:
                isShare = true;
                break;
            case R.id.btn_share_system:
                isShare = true;
                break;
            case R.id.btn_copy_link:
                StringUtils.copyToClipboard(text);
                ToastHelper.show(R.string.toast_chat_text_copy_success);
                // also goes through shareTo, which shares nothing without a platform
                isShare = true;
            default:
                break;
        }
        if (isShare) {
            shareTo(v);
        }
        // Runs for every tap, including cancel and copy link, after shareTo has returned.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

    }

    private void shareTo(View v) {
        // Without a network only a toast is shown, and shareAction keeps its previous value.
        if (!NetworkUtil.isNetworkAvailable(App.context)) {
            BaseToast.makeText(R.string.unstable_network).show();
        } else {
            // A new builder for each tap, so settings from an earlier share never carry over.
            shareAction = new ShareBuilder(activity);
            shareAction.setTitle(text);
            if (shareContent != null) {
                shareAction.setContent(shareContent);
            }
            if (listener != null) {
                shareAction.setCallback(listener);
            } else {
                shareAction.setCallback(null);
            }
            // Maps each button id to one SharePlatform constant and adds the url and title.
            switch (v.getId()) {
                case R.id.btn_weixin:
                	shareAction.setPlatform(SharePlatform.WEIXIN).setUrl(url).setText(title);
                    break;
                case R.id.btn_weixin_circle:
                	shareAction.setPlatform(SharePlatform.WEIXIN_CIRCLE).setUrl(url).setText(title);
                    break;
                case R.id.btn_qq:
                	shareAction.setPlatform(SharePlatform.QQ).setUrl(url).setText(title);
                    break;
                case R.id.btn_qzone:
                	shareAction.setPlatform(SharePlatform.QZONE).setUrl(url).setText(title);
                    break;
                case R.id.btn_weibo:
                	shareAction.setPlatform(SharePlatform.SINA);
                	shareAction.setUrl(url).setText(title);
                    break;
                case R.id.btn_share_system:
                	shareAction.setPlatform(SharePlatform.SYSTEM);
                	shareAction.setUrl(url).setText(title);
                    break;
                default:
                    break;
            }
            if (shareAction.getPlatform() != null) {
            	shareAction.share();
            }
        }
    }

    /**
     * Hides every direct child, then animates each one with its own delay. Child i starts after
     * 200 + 50 * i ms, so the third child (i = 2) waits 300 ms, and each animation runs for 200
     * ms.
     */
    private void animateChildren(ViewGroup layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            final View child = layout.getChildAt(i);
            child.setVisibility(View.INVISIBLE);
            child.clearAnimation();
            final float originY = child.getTranslationY();
            final int delay = 200 + 50 * i;
            // The animated value runs from 1 down to 0; the overshoot interpolator with tension 2
            // carries it briefly past 0 before it settles.
            ValueAnimator valueAnimator = ObjectAnimator.ofFloat(1f, 0f);
            valueAnimator.setDuration(200);
            valueAnimator.setStartDelay(delay);
            valueAnimator.setInterpolator(new OvershootInterpolator(2f));
            valueAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    child.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // The child becomes visible only when its delayed animation actually starts,
                    // so later children stay hidden until their turn; onAnimationEnd sets it
                    // again.
                    child.setVisibility(View.VISIBLE);
                }
            });
            valueAnimator.addUpdateListener(animation -> {
                Float fraction = (Float) animation.getAnimatedValue();

                // Offsets are relative to the translation read before the animation. At fraction
                // 0.5 the child sits 100 px below originY with alpha 0.5; at 0 it is back at
                // originY and fully opaque.
                child.setTranslationY(originY + 200 * fraction);
                child.setAlpha(1 - fraction);
            });
            valueAnimator.start();
        }
    }

    /**
     * Only fills fields that are still null, so values set earlier are kept. text and url default
     * to empty strings and title to a fixed app name.
     */
    private void initDefaults() {
        this.activity = getActivity();
        if (this.shareContent == null) {
            this.shareContent = new ShareImage(this.activity, R.drawable.ic_launcher, null);
        }
        if (this.text == null) {
            this.text = "";
        }
        if (this.title == null) {
            this.title = "Lumio";
        }
        if (this.url == null) {
            this.url = "";
        }
    }

    /**
     * Flipped once in onStart; a new fragment instance starts at false again.
     */
    boolean layoutApplied = false;
    /**
     * Assigned in onViewCreated and used as the container whose children get the entrance
     * animation.
     */
    public ViewGroup topLayout;

}
