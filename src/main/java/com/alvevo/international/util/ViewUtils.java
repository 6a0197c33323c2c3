/*
 * Static view helpers shared across screens: property animations for translation, alpha, padding
 * and layout size; tag chips for FlowLayout profiles; screen metrics and asset fonts; permission
 * and save-photo dialogs; RecyclerView scrolling; and click throttling. Most animation helpers
 * keep their ValueAnimator in the view's R.id.anim tag, so a later call on the same view can find
 * the running one and cancel or reuse it. cancelAnimation and startAnimationWithTag read and write
 * that same slot. Saving a photo runs from showSavePhotoDialog through a runtime
 * storage-permission request to savePhoto, which copies a local file or downloads a remote one
 * before saveToGallery registers it with MediaStore.
 */
package com.alvevo.international.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.AttrRes;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.api.ForumApi;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.util.common.KeyboardUtils;
import com.alvevo.international.business.user.widget.CenterFlowInfoEditItem;
import com.alvevo.international.data.account.CacheManager;
import com.alvevo.international.model.bean.MateStandardBean;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.community.PostBean;
import com.alvevo.international.model.event.PostChangeEvent;
import com.alvevo.international.util.analytics.AnalyticsEvents;
import com.alvevo.international.util.common.AnimatorListenerStub;
import com.alvevo.international.util.common.SimpleTextWatcher;
import com.alvevo.international.util.touch.ScaleTouchListener;
import com.alvevo.international.widget.FlowLayout;
import com.alvevo.international.widget.dialog.ListDialog;
import com.alvevo.international.widget.dialog.MessageDialog;
import com.alvevo.international.widget.font.CenteredImageSpan;
import com.alvevo.international.widget.font.EditText;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.image.AdoreImageView;
import com.alvevo.international.widget.toast.ToastHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.allaren.image.ImageLoader;
import com.allaren.image.cache.disk.DiskCacheEntry;
import com.allaren.image.request.LoadListener;
import com.allaren.image.request.DownloadRequest;
import com.allaren.image.request.LoadResult;
import com.allaren.image.request.ErrorCause;
import com.allaren.image.request.LoadAction;
import com.allaren.image.request.LoadPriority;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.RequestExecutor;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Holds only static members and fields; callers use it through the class name and keep no instance
 * state.
 */
public class ViewUtils {

    public static final LinearInterpolator linearInterpolator = new LinearInterpolator();
    /**
     * Tension 2.0 overshoots the target further than the 1.2 instance below before settling back.
     */
    public static final OvershootInterpolator strongOvershootInterpolator = new OvershootInterpolator(2.0f);
    public static final OvershootInterpolator mildOvershootInterpolator = new OvershootInterpolator(1.2f);
    public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    /**
     * ENTER_INTERPOLATOR and EXIT_INTERPOLATOR point at the same shared instances as
     * decelerateInterpolator and linearInterpolator; they are not new objects.
     */
    public static final DecelerateInterpolator ENTER_INTERPOLATOR = decelerateInterpolator;
    public static final LinearInterpolator EXIT_INTERPOLATOR = linearInterpolator;
    /**
     * One shared buffer that initDisplayMetrics overwrites on every width or height query, so a
     * read only reflects the most recent refresh.
     */
    private static DisplayMetrics displayMetrics = new DisplayMetrics();

    // Restores clickability of views disabled by disableClickTemporarily
    private static Handler clickableResetHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // What 1000 is the code disableClickTemporarily puts on its messages; messages with
            // any other code fall through to the default branch.
            switch (msg.what) {
                case 1000:
                    // The view is held through a WeakReference so a pending delayed message does
                    // not keep a detached view alive; if it has been collected, get() returns null
                    // and nothing happens.
                    if (msg.obj instanceof WeakReference) {
                        View v = ((WeakReference<View>) msg.obj).get();
                        if (v != null) {
                            ((View) v).setClickable(true);
                        }
                    }

                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Filled lazily by getCustomFont; it stays null while loading fails, so the next call tries
     * the asset again.
     */
    public static Typeface customFont;

    @Deprecated
    public static ValueAnimator animateTranslationTo(View view, float x, float y, boolean showAnimation) {
        // Same as the five-argument overload with no extra listener.
        return animateTranslationTo(view, x, y, showAnimation, null);
    }

    @Deprecated
    public static ValueAnimator animateTranslationTo(final View view, final float x, final float y, final boolean showAnimation, Animator.AnimatorListener listener) {
        // A running animator stored on the view by an earlier call is cancelled first. The
        // caller's listener is attached to it before cancel, so that listener gets the old run's
        // cancel and end callbacks and then the new run's callbacks.
        Object tag = view.getTag(R.id.anim);

        if (tag != null && tag instanceof ValueAnimator) {
            ValueAnimator existAnimator = (ValueAnimator) tag;
            if (existAnimator.isRunning()) {
                if (listener != null) {
                    existAnimator.addListener(listener);
                }

                existAnimator.cancel();
            }
        }

        // Starts from the current translation, so a move interrupted mid-flight continues from
        // where it stopped. For example, translationX 40 and target 100 give deltaX 60; at
        // fraction 0.5 the view sits at 70.
        final float startX = view.getTranslationX();
        final float startY = view.getTranslationY();
        final float deltaX = x - startX;
        final float deltaY = y - startY;

        // Animates a 0..1 fraction and maps it to positions in the update listener, so one
        // animator drives both axes and the alpha.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);

        if (listener != null) {
            animator.addListener(listener);
        }

        animator.setDuration(200L);
        animator.setInterpolator(decelerateInterpolator);
        // setFrameDelay is a static ValueAnimator setting, so this changes the frame delay for
        // every ValueAnimator in the process, not only this one.
        ValueAnimator.setFrameDelay(10L);

        // Alpha snaps to 0 when showing and to 1 when hiding before the first frame, so the fade
        // begins from a known value.
        view.setAlpha(showAnimation ? 0.0f : 1.0f);

        animator.addUpdateListener(animation -> {
            Float value = (Float) animation.getAnimatedValue();

            view.setTranslationX(value * deltaX + startX);
            view.setTranslationY(value * deltaY + startY);

            // Showing fades alpha from 0 to 1 together with the move; hiding fades it from 1 to 0.
            if (showAnimation) {
                view.setAlpha(value);
            } else {
                view.setAlpha(1.0f - value);
            }
        });

        animator.addListener(new AnimatorListenerStub() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                // The view becomes VISIBLE at start, so a GONE view can slide in.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Only the hide case ends as GONE; a show leaves the view visible at full alpha.
                if (!showAnimation) {
                    view.setVisibility(View.GONE);
                }
            }
        });

        animator.start();
        // Stored so the next call on this view can cancel this run.
        view.setTag(R.id.anim, animator);
        return animator;
    }

    @Deprecated
    public static ValueAnimator animateTranslationAxis(final View view, final int axis, float startXy, float endXy, int duration) {
        // Stops any tagged ValueAnimator so two calls do not fight over the translation.
        cancelAnimation(view);

        ValueAnimator animator = null;

        // With a zero duration or no distance to travel, the view jumps straight to endXy and the
        // method returns null, so callers must handle a null result. Axis 0 means X and any other
        // value means Y.
        if (duration == 0 || startXy == endXy) {
            if (axis == 0) {
                view.setTranslationX(endXy);
            } else {
                view.setTranslationY(endXy);
            }
        } else {
            // Also stops a legacy view Animation, which would otherwise draw on top of the
            // property change.
            view.clearAnimation();

            animator = ValueAnimator.ofFloat(startXy, endXy);
            animator.setDuration(duration);
            animator.addUpdateListener(animation -> {
                float value = (Float) animation.getAnimatedValue();

                if (axis == 0) {
                    view.setTranslationX(value);
                } else {
                    view.setTranslationY(value);
                }
            });

            // Tagged before start, so cancelAnimation can reach this run.
            startAnimationWithTag(view, animator);
        }

        return animator;
    }

    @Deprecated
    public static ValueAnimator animatePaddingTop(final View view, final int startPaddingTop, final int endPaddingTop, int duration) {
        // Only the top padding changes; left, right and bottom are read back from the view on each
        // frame.
        view.clearAnimation();

        ValueAnimator animator = null;

        // A zero duration applies the end padding at once and returns null.
        if (duration == 0) {
            view.setPadding(view.getPaddingLeft(), endPaddingTop, view.getPaddingRight(), view.getPaddingBottom());
        } else {
            animator = ValueAnimator.ofFloat(startPaddingTop, endPaddingTop);
            animator.setDuration(duration);
            animator.addUpdateListener(animation -> {
                float value = (Float) animation.getAnimatedValue();

                view.setPadding(view.getPaddingLeft(), (int) value, view.getPaddingRight(), view.getPaddingBottom());
            });
            // Not stored in R.id.anim, so cancelAnimation and the tag-based helpers do not see
            // this animator.
            animator.start();
        }

        return animator;
    }

    @Deprecated
    public static ValueAnimator animateGroupHeight(@NonNull final ViewGroup group, @Nullable final View topView, final int height) {
        // A run still in progress is returned as is, so repeated calls during the animation do not
        // restart it.
        Object tag = group.getTag(R.id.anim);

        if (tag != null && tag instanceof ValueAnimator) {
            ValueAnimator existAnimator = (ValueAnimator) tag;
            if (existAnimator.isRunning()) {
                return existAnimator;
            }
        }

        final ViewGroup.LayoutParams lp = group.getLayoutParams();
        // Toggles between open and closed: a positive lp.height counts as open and animates
        // height→0, anything else (including WRAP_CONTENT's negative value) counts as closed and
        // animates 0→height. For example, with height 200 and lp.height 0 the range is 0→200; with
        // lp.height 200 it is 200→0.
        final int startHeight = lp.height > 0 ? height : 0;

        // No duration is set, so the ValueAnimator default duration applies.
        ValueAnimator animator = ValueAnimator.ofFloat(startHeight, Math.abs(height - startHeight));
        animator.addUpdateListener(animation -> {
            float value = (Float) animation.getAnimatedValue();

            lp.height = (int) value;
            // Negative top padding equal to the hidden amount pulls the content up behind the
            // group's top edge. At value 50 with height 200, the padding is -150.
            group.setPadding(0, -(int) (height - value), 0, 0);
            group.setLayoutParams(lp);

            // Rotation grows in step with the height: half open, 100 of 200, gives 90°, and fully
            // open gives 180°.
            float rotationX = value / height * 180.0f;

            if (topView != null) {
                topView.setRotationX(rotationX);
            }
        });

        animator.start();
        group.setTag(R.id.anim, animator);
        return animator;
    }

    @Deprecated
    public static ValueAnimator animateHeight(View view, int height, int duration) {
        // Starts from the height currently stored in the layout params, not from the measured
        // height, so the params must hold a pixel size.
        final ViewGroup.LayoutParams lp = view.getLayoutParams();

        // ofInt yields Integer values, which is why the listener casts to Integer instead of
        // Float.
        ValueAnimator animator = ValueAnimator.ofInt(lp.height, height);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            int h = (Integer) animation.getAnimatedValue();

            lp.height = h;
            view.setLayoutParams(lp);
        });

        animator.start();
        return animator;
    }

    @Deprecated
    public static ValueAnimator animateLayoutHeight(View view, int startHeight, int endHeight, int duration) {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            int h = (Integer) animation.getAnimatedValue();
            lp.height = h;
            view.setLayoutParams(lp);
        });

        animator.start();
        return animator;
    }

    @Nullable
    public static TextView createTagView(FlowLayout flowLayout, String tag, int level) {
        TextView tv = null;

        if (!StringUtils.isEmpty(tag)) {
            // Created with the application context rather than the FlowLayout's own context.
            tv = new TextView(App.context);
            tv.setText(tag);

            if (level == 1) {
                tv.setTextAppearance(App.context, R.style.font_black_small);
                tv.setBackgroundColor(0xfff6f6f7);
                tv.setPadding(DensityUtils.dp2px(6.0f), DensityUtils.dp2px(4.0f), DensityUtils.dp2px(6.0f),
                        DensityUtils.dp2px(4.0f));
            } else if (level == 2) {
                tv.setTextAppearance(App.context, R.style.font_black_small);
                tv.setBackgroundColor(0xffededed);
                tv.setPadding(DensityUtils.dp2px(6.0f), DensityUtils.dp2px(3.0f), DensityUtils.dp2px(6.0f),
                        DensityUtils.dp2px(3.0f));
            } else if (level == 3) {
                tv.setTextAppearance(App.context, R.style.font_black_light_middle);
                tv.setBackgroundResource(R.drawable.btn_bg_red_stroke_big_corner);
                // Set after setTextAppearance because applying an appearance replaces the text
                // color.
                tv.setTextColor(0xffff7c8b);
                tv.setPadding(DensityUtils.dp2px(10.0f), DensityUtils.dp2px(5.0f), DensityUtils.dp2px(10.0f),
                        DensityUtils.dp2px(5.0f));
            } else if (level == 4) {
                tv.setTextAppearance(App.context, R.style.font_black_light_middle);
                tv.setBackgroundResource(R.drawable.btn_bg_theme_stroke_big_corner);
                tv.setPadding(DensityUtils.dp2px(10.0f), DensityUtils.dp2px(5.0f), DensityUtils.dp2px(10.0f),
                        DensityUtils.dp2px(5.0f));
            } else if (level == 5) {
                tv.setTextAppearance(App.context, R.style.font_select_small);
                tv.setBackgroundResource(R.drawable.bg_black_stroke_corner_small);
                tv.setPadding(DensityUtils.dp2px(10.0f), DensityUtils.dp2px(5.0f), DensityUtils.dp2px(10.0f),
                        DensityUtils.dp2px(5.0f));
            } else {
                tv.setTextAppearance(App.context, R.style.font_gray_small);
                tv.setBackgroundResource(R.drawable.bg_info_tag);
                tv.setPadding(DensityUtils.dp2px(10.0f), DensityUtils.dp2px(5.0f), DensityUtils.dp2px(10.0f),
                        DensityUtils.dp2px(5.0f));
            }

            flowLayout.addView(tv);
        }

        return tv;
    }

    public static CharSequence getFormattedText(Context context, @StringRes int stringRes) {
        // Loads the string resource and runs it through formatVerifiedText, so "{V}" in the
        // resource is drawn as the badge image.
        return formatVerifiedText(context.getResources().getString(stringRes));
    }

    /**
     * Only the first "{V}" is replaced, because indexOf finds one match. For "Anna{V}" the index
     * is 4 and the span covers characters 4..7, so the image is drawn in place of the three
     * placeholder characters. A null input returns an empty string, and text without the marker
     * comes back unchanged.
     */
    public static CharSequence formatVerifiedText(String text) {
        CharSequence verifiedText = null;

        if (text == null) {
            text = "";
            verifiedText = text;
        } else {
            int index = text.indexOf("{V}");
            if (index < 0) {
                verifiedText = text;
            } else {
                SpannableString ss = new SpannableString(text);
                ss.setSpan(new CenteredImageSpan(App.context, R.drawable.ic_plus_v_new), index,
                        index + "{V}".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                verifiedText = ss;
            }
        }

        return verifiedText;
    }

    /**
     * Refreshes the shared metrics and returns raw pixels, not dp.
     */
    public static int getScreenWidth(Context context) {
        initDisplayMetrics(context);
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        initDisplayMetrics(context);
        return displayMetrics.heightPixels;
    }

    /**
     * Uses the application context, so it needs no activity.
     */
    public static int getAppScreenWidth() {
        return getScreenWidth(App.context);
    }

    public static int getAppScreenHeight() {
        return getScreenHeight(App.context);
    }

    /**
     * activity must be a BaseActivity: the confirm path casts it to register the request.
     * Confirming sends the delete call; on success it posts a PostChangeEvent for the post so
     * subscribers can update their lists, shows a toast and logs an analytics event.
     */
    public static void showDeletePostDialog(final Activity activity, final PostBean post) {
        new MessageDialog(activity, App.getStr(R.string.str_delete_affirm2)) {

            @Override
            public void onConfirmClick(View v) {
                super.onConfirmClick(v);

                // The task is started here and registered with the activity right after, and
                // onFinish removes it again once the request completes either way.
                ApiTask apiTask = new ForumApi(activity).deleteForum(post.getId());
                apiTask.start(new ToastCallback() {

                    @Override
                    public void onSuccess(ApiResult result) {
                        super.onSuccess(result);

                        EventBus.getDefault().post(new PostChangeEvent(post, 0, ""));
                        ToastHelper.show(R.string.str_delete_success_hint);
                        AnalyticsEvents.trackEvent(AnalyticsEvents.AnalyticsEvent.COMMUNITY_CLICK_DELETE_POST);
                    }

                    @Override
                    public void onFinish(ApiTask task) {
                        super.onFinish(task);

                        ((BaseActivity) activity).removeRequest(task);
                    }
                });

                ((BaseActivity) activity).addRequest(apiTask);
            }
        }.show();
    }

    /**
     * The target path comes from CacheManager for this source path. Anything starting with "http"
     * in any letter case, which also covers https, is downloaded; anything else is treated as a
     * local file path and copied. Any exception on the way shows the failure toast.
     */
    private static void savePhoto(final Activity activity, String imagePath) {
        try {
            String savePath = CacheManager.getPicturePath(imagePath);

            if (imagePath.toLowerCase().startsWith("http")) {
                downloadAndSaveImage(imagePath, savePath, activity);
            } else {
                File sourceFile = new File(imagePath);
                File saveFile = new File(savePath);

                if (FileUtils.copyFile(sourceFile, saveFile)) {
                    saveToGallery(saveFile, activity);
                } else {
                    ToastHelper.showError(R.string.photo_save_fail);
                }
            }
        } catch (Exception e) {
            ToastHelper.showError(R.string.photo_save_fail);
        }
    }

    /**
     * activity must be a BaseActivity, because completion and error both cast it to dismiss the
     * progress dialog, and skip that step once it is destroyed. Cancellation, a missing cache
     * entry, an empty cached file and a failed copy all go through onError.
     */
    private static void downloadAndSaveImage(String url, final String savePath, final Activity activity) {
        DownloadRequest imageRequest = ImageLoader.with(activity).download(url, new LoadListener() {

            @Override
            public void onStarted() {

            }

            @Override
            public void onCanceled(LoadAction option) {
                onError((ErrorCause) null);
            }

            @Override
            public void onCompleted(LoadResult result) {
                DiskCacheEntry resource = result.getCacheEntry();
                // The downloaded file is read from the loader's disk cache entry; if there is no
                // entry or the file is empty, the save counts as a failure.
                if (resource == null || FileUtils.isEmptyFile(resource.getFile())) {
                    onError((ErrorCause) null);
                    return;
                }

                File saveFile = new File(savePath);

                if (FileUtils.copyFile(resource.getFile(), saveFile)) {
                    saveToGallery(saveFile, activity);

                    if (!((BaseActivity) activity).isDestroyed()) {
                        ((BaseActivity) activity).dismissProgressDialog();
                    }
                } else {
                    onError((ErrorCause) null);
                }
            }

            @Override
            public void onError(ErrorCause error) {
                ToastHelper.showError(R.string.photo_save_fail);

                if (!((BaseActivity) activity).isDestroyed()) {
                    ((BaseActivity) activity).dismissProgressDialog();
                }
            }
        });

        // The priority is set before commit, which is the call that dispatches the request.
        imageRequest.setPriority(LoadPriority.IMMEDIATE);
        imageRequest.commit();
    }

    public static void showPermissionDialog(Activity activity, String permissionHint, RequestExecutor callback) {
        // Without an activity the permission request is cancelled at once rather than left waiting
        // for a dialog that cannot be shown.
        if (activity == null) {
            callback.cancel();
            return;
        }

        // The dialog cannot be dismissed by back or an outside tap, so the request always ends
        // through execute (OK) or cancel (Cancel).
        new AlertDialog.Builder(activity).setPositiveButton(App.getStr(R.string.str_ok),
                (dialog, which) -> callback
                        .execute()).setNegativeButton(App.getStr(R.string.str_cancel), (dialog, which) -> callback.cancel()).setCancelable(false).setMessage
                (permissionHint).show();
    }

    /**
     * Like showPermissionDialog, but the Cancel button also calls cancelListener after
     * callback.cancel(). A null activity cancels the request without calling cancelListener.
     */
    public static void showPermissionDialogWithCancel(Activity activity, String permissionHint, RequestExecutor callback, DialogInterface.OnCancelListener cancelListener) {
        if (activity == null) {
            callback.cancel();
            return;
        }

        new AlertDialog.Builder(activity).setPositiveButton(App.getStr(R.string.str_ok),
                (dialog, which) -> callback
                        .execute()).setNegativeButton(App.getStr(R.string.str_cancel), (dialog, which) -> {
            callback.cancel();

            if (cancelListener != null) {
                cancelListener.onCancel(dialog);
            }
        }).setCancelable(false).setMessage(permissionHint).show();
    }

    /**
     * OK opens the app's permission settings page through AndPermission. When finish is true,
     * either button also finishes the activity, and a BaseActivity drops its exit transition.
     */
    public static void showPermissionDialogWithFinish(FragmentActivity activity, String permissionHint, boolean finish) {
        new AlertDialog.Builder(activity).setPositiveButton(App.getStr(R.string.str_ok),
                (dialog, which) -> {
                    AndPermission.with(activity).runtime().setting().start();

                    if (finish) {
                        activity.finish();

                        if (activity instanceof BaseActivity) {
                            ((BaseActivity) activity).noTransition();
                        }
                    }
                }).setNegativeButton(App.getStr(R.string.str_cancel), (dialog, which) -> {
            if (finish) {
                activity.finish();

                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).noTransition();
                }
            }
        }).setCancelable(false).setMessage(permissionHint).show();
    }

    public static void showSavePhotoDialog(FragmentActivity activity, String imagePath) {
        // The default for purePhoto is false.
        showSavePhotoDialog(activity, imagePath, false);
    }

    public static void showSavePhotoDialog(FragmentActivity activity, String imagePath, boolean purePhoto) {
        // Passes 0 as the label resource, which the four-argument overload turns into the default
        // "save to phone" text.
        showSavePhotoDialog(activity, imagePath, false, 0);
    }

    public static void showSavePhotoDialog(FragmentActivity activity, String imagePath, boolean purePhoto, @StringRes int savePhotoItemTextRes) {
        // An empty or null path shows no dialog at all.
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }

        // A label resource of 0 falls back to the default item text.
        savePhotoItemTextRes = savePhotoItemTextRes != 0 ? savePhotoItemTextRes : R.string.photo_save_btn_to_phone;

        ListDialog saveDialog = new ListDialog(activity);
        // The list has a single item, so position 0 is the only case the listener handles.
        saveDialog.setItems(new String[]{activity.getString(savePhotoItemTextRes)});
        saveDialog.setOnItemClickListener(position -> {
            switch (position) {
                case 0:
                    // Asks for storage read and write access. A rationale shows the OK/Cancel
                    // dialog that resumes or cancels the request, and a grant goes straight to
                    // savePhoto.
                    AndPermission
                            .with(activity).runtime().permission("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                            .rationale((context, list, callback) -> showPermissionDialog(activity, App.getStr(R
                            .string.permission_photo_rationale), callback)).onDenied(list -> {
                        // A permanently denied permission leads to the settings dialog, with
                        // finish false so the current screen stays open; an ordinary denial only
                        // shows a toast.
                        if (AndPermission.hasAlwaysDeniedPermission(activity, list)) {
                            showPermissionDialogWithFinish(activity, App.getStr(R.string.permission_photo_always_denied), false);
                        } else {
                            ToastHelper.showError(App.getStr(R.string.permission_photo_denied));
                        }
                    }).onGranted(list -> {
                        savePhoto(((Activity) activity), imagePath);
                    }).start();
                    break;
                default:
                    break;
            }
        });

        saveDialog.show();
    }

    public static boolean isSmallScreen() {
        // Compares raw pixel width against 700, so the result depends on pixel width, not dp.
        return ViewUtils.getAppScreenWidth() < 700;
    }

    /**
     * An empty or missing file shows the failure toast and is not registered.
     */
    private static void saveToGallery(File saveFile, Context context) {
        if (FileUtils.isEmptyFile(saveFile)) {
            ToastHelper.showError(R.string.photo_save_fail);
            return;
        }

        // Success is reported before the MediaStore insert, so an insert failure is only logged
        // and the user still sees the success message.
        ToastHelper.show(R.string.photo_save_success);

        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "");
            values.put(MediaStore.Images.Media.MIME_TYPE, BitmapLoader.getMimeType(saveFile));
            // Registers the saved file by its absolute path in the DATA column, with a MIME type
            // from BitmapLoader and an empty title.
            values.put(MediaStore.Images.Media.DATA, saveFile.getAbsolutePath());

            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static void scrollToPosition(RecyclerView recyclerView, int position) {
        // Delegates with offset 0.
        scrollToPositionWithOffset(recyclerView, position, 0);
    }

    public static void scrollToPositionWithOffset(RecyclerView recyclerView, int position, int offset) {
        if (recyclerView == null) {
            return;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Returns early while a smooth scroll is in progress, so it does not interrupt one.
        if (layoutManager == null || layoutManager.isSmoothScrolling()) {
            return;
        }

        if (layoutManager instanceof LinearLayoutManager) {
            if (layoutManager instanceof GridLayoutManager) {
                // For a grid, position is multiplied by the span count, turning a row number into
                // an adapter index; with 3 spans, row 2 becomes index 6.
                position *= ((GridLayoutManager) layoutManager).getSpanCount();
            }

            // offset is passed to smoothScrollToPosition as an adapter position. When the first
            // visible item is further than |position − offset| away, the list first jumps to
            // position so the animated part stays short. For example, first visible 50, position
            // 10 and offset 0: 50 > 10, so it jumps to 10 and then smooth-scrolls to 0.
            if (((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() > Math.abs(position - offset)) {
                layoutManager.scrollToPosition(position);
                recyclerView.smoothScrollToPosition(offset);
            } else {
                recyclerView.smoothScrollToPosition(offset);
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager) layoutManager).scrollToPositionWithOffset(offset, 0);
        }
    }

    /**
     * Estimates the pixel scroll distance by assuming every item is as tall as the first visible
     * one. Position 3, item height 100, top −40 and padding 10 give 300 + 40 + 10 = 350. A null
     * RecyclerView, a missing manager, a non-linear manager or no view at the first position all
     * return 0.
     */
    public static int getRecyclerScrollOffset(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return 0;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null || !(layoutManager instanceof LinearLayoutManager)) {
            return 0;
        }

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        int position = linearLayoutManager.findFirstVisibleItemPosition();

        View firstItemView = linearLayoutManager.findViewByPosition(position);
        if (firstItemView == null) {
            return 0;
        }

        int offset = position * firstItemView.getHeight() - firstItemView.getTop() + recyclerView.getPaddingTop();
        return offset;
    }

    public static float getThemeFloat(Context context, int attrResId) {
        TypedValue value = new TypedValue();
        // Resolves references through the current theme, so an attribute that points to another
        // resource yields the final value before getFloat reads it.
        context.getTheme().resolveAttribute(attrResId, value, true);
        return value.getFloat();
    }

    @Keep
    @Nullable
    private static Typeface getAssetFont(Context context, String assetPath) {
        Typeface typeface = null;

        try {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return typeface;
    }

    @Keep
    public static Typeface getCustomFont(Context context) {
        if (customFont == null) {
            customFont = getAssetFont(context, "fonts/custom.ttf");
        }

        return customFont;
    }

    @Keep
    public static Typeface getFontBaskerville(Context context) {
        return getAssetFont(context, "fonts/font_baskerville.ttf");
    }

    @Keep
    public static Typeface getNumberFont(Context context) {
        return getAssetFont(context, "fonts/number.ttf");
    }

    public static void disableClickTemporarily(View view) {
        // Uses the default window of 300 ms.
        disableClickTemporarily(view, 300L);
    }

    public static void setDefaultScaleTouchFeedback(View view) {
        // Defaults to a pressed scale of 0.95.
        setScaleTouchFeedback(view, 0.95f);
    }

    public static void setScaleTouchFeedback(View view, float scale) {
        // Defaults to a 250 ms scale animation.
        setScaleTouchFeedback(view, scale, 250L);
    }

    public static void setScaleTouchFeedback(View view, float scale, long animationDuration) {
        if (view != null) {
            // Replaces any touch listener already set on the view; a null view is ignored.
            view.setOnTouchListener(new ScaleTouchListener(view).setPressedScale(scale).setAnimationDuration(animationDuration));
        }
    }

    @Deprecated
    public static void slideIn(View view, int duration) {
        Object tag = view.getTag(R.id.anim);
        float startX = view.getWidth();

        if (tag != null && tag instanceof ValueAnimator) {
            ValueAnimator existAnimator = (ValueAnimator) tag;
            if (existAnimator.isRunning()) {
                startX = (Float) existAnimator.getAnimatedValue();
                existAnimator.cancel();
            }
        }

        final float finalStartX = startX;
        ValueAnimator animator = ValueAnimator.ofFloat(finalStartX, 0.0f);

        if (duration > 0) {
            animator.setDuration(duration);
        }

        animator.setInterpolator(decelerateInterpolator);
        animator.addUpdateListener(animation -> {
            float value = (Float) animation.getAnimatedValue();
            view.setTranslationX(value);
        });

        animator.addListener(new AnimatorListenerStub() {
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // A view still sitting at translation 0 is first pushed to its width, so it does
                // not show in place before sliding in.
                if (view.getTranslationX() == 0.0f) {
                    view.setTranslationX(view.getWidth());
                }

                view.setVisibility(View.VISIBLE);
            }
        });

        animator.start();
        view.setTag(R.id.anim, animator);
    }

    @Deprecated
    public static void slideOut(View view, int duration) {
        Object tag = view.getTag(R.id.anim);
        float startX = 0.0F;
        if (tag != null && tag instanceof ValueAnimator) {
            ValueAnimator existAnimator = (ValueAnimator) tag;
            if (existAnimator.isRunning()) {
                startX = (Float) existAnimator.getAnimatedValue();
                existAnimator.cancel();
            }
        }

        ValueAnimator animator = ValueAnimator.ofFloat(startX, view.getWidth());
        if (duration > 0) {
            animator.setDuration(duration);
        }

        animator.setInterpolator(decelerateInterpolator);
        animator.addUpdateListener((animation) -> {
            float value = (Float) animation.getAnimatedValue();
            view.setTranslationX(value);
        });

        animator.addListener(new AnimatorListenerStub() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.INVISIBLE);
            }
        });

        animator.start();
        view.setTag(R.id.anim, animator);
    }

    @Deprecated
    public static void fadeIn(View view, int duration) {
        // Delegates to animateAlphaVisibility, which only animates when the view is not already
        // visible.
        animateAlphaVisibility(view, duration, null);
    }

    @Deprecated
    public static void fadeOutWithDuration(View view, int duration) {
        // Same as fadeOutWithDelay with no delay.
        fadeOutWithDelay(view, duration, 0);
    }

    @Deprecated
    public static void fadeOutWithDelay(View view, int duration, int delay) {
        // Null or GONE views are skipped. The animator is not stored in R.id.anim, so
        // cancelAnimation cannot stop it.
        if (view != null && view.getVisibility() != View.GONE) {
            ValueAnimator animator = ValueAnimator.ofFloat(1.0F, 0.0F);
            animator.setDuration(duration);
            animator.setStartDelay(delay);
            animator.addUpdateListener((animation) -> {
                float value = (Float) animation.getAnimatedValue();
                view.setAlpha(value);
            });

            animator.addListener(new AnimatorListenerStub() {
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    view.setVisibility(View.GONE);
                }

                public void onAnimationEnd(Animator animation) {
                    // The end callback routes to the cancel handler, so a finished fade and an
                    // interrupted one both leave the view GONE.
                    this.onAnimationCancel(animation);
                }
            });

            animator.start();
        }
    }

    @Deprecated
    public static void expandView(View view, int axis, int duration) {
        if (view.getVisibility() != View.VISIBLE) {
            // Alpha stays 0 until the animation starts, so the view does not flash at full size
            // between becoming VISIBLE and the first frame.
            view.setAlpha(0.0F);
            view.setVisibility(View.VISIBLE);
            final ViewGroup.LayoutParams lp = view.getLayoutParams();
            float finalStartXy = axis == 0 ? lp.width : lp.height;
            ValueAnimator animator = ValueAnimator.ofFloat(0.0F, finalStartXy);
            animator.setDuration(duration);
            animator.addUpdateListener((animation) -> {
                float value = (Float) animation.getAnimatedValue();
                if (axis == 0) {
                    lp.width = (int) value;
                } else {
                    lp.height = (int) value;
                }

                view.setLayoutParams(lp);
            });

            animator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    view.setAlpha(1.0F);
                }
            });

            animator.start();
        }
    }

    @Deprecated
    public static void collapseView(final View view, final int axis, int duration) {
        if (view.getVisibility() != View.GONE) {
            final ViewGroup.LayoutParams lp = view.getLayoutParams();
            final int originalSize = axis == 0 ? lp.width : lp.height;
            ValueAnimator animator = ValueAnimator.ofFloat(originalSize, 0.0F);
            animator.setDuration(duration);
            animator.addUpdateListener((animation) -> {
                float value = (Float) animation.getAnimatedValue();
                if (axis == 0) {
                    lp.width = (int) value;
                } else {
                    lp.height = (int) value;
                }

                view.setLayoutParams(lp);
            });

            animator.addListener(new AnimatorListenerStub() {
                // Handles both end and cancel, so an interrupted collapse also hides the view and
                // restores its size.
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    view.setVisibility(View.GONE);
                    if (axis == 0) {
                        lp.width = originalSize;
                    } else {
                        lp.height = originalSize;
                    }

                    view.setLayoutParams(lp);
                }

                public void onAnimationEnd(Animator animation) {
                    this.onAnimationCancel(animation);
                }
            });

            animator.start();
        }
    }

    @Deprecated
    public static void animateHeightChange(@NonNull View view, int startHeight, int endHeight, @Nullable Animator.AnimatorListener listener, int delay) {
        // Uses the default duration of 300 ms.
        animateHeightChange(view, startHeight, endHeight, listener, delay, 300L);
    }

    @Deprecated
    public static void animateHeightChange(@NonNull View view, int startHeight, int endHeight, @Nullable Animator.AnimatorListener listener, int delay, long duration) {
        Object animObj = view.getTag(R.id.anim);
        if (animObj != null && animObj instanceof ValueAnimator) {
            ValueAnimator anim = (ValueAnimator) animObj;
            if (anim.isRunning()) {
                anim.cancel();
            }
        }

        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp.height == endHeight) {
            if (endHeight > 0) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        } else {
            // maxHeight is the fully open height and drives the top-padding offset below.
            final int maxHeight = Math.max(startHeight, endHeight);
            ValueAnimator animator = ValueAnimator.ofFloat(startHeight, endHeight);
            animator.setDuration(duration);
            // Opening from 0 overrides the duration with a fixed 400 ms and a stronger
            // deceleration.
            if (startHeight == 0 && endHeight > 0) {
                animator.setInterpolator(new DecelerateInterpolator(2.0f));
                animator.setDuration(400L);
            }

            animator.setStartDelay(delay);
            animator.addUpdateListener((animation) -> {
                float value = (Float) animation.getAnimatedValue();
                lp.height = (int) value;
                // Top padding of −(maxHeight − value) shifts the content up by the hidden amount.
                // Opening 0→300 at value 100 gives −200, so the visible 100 px show the bottom of
                // the content as it slides down. This also resets left, right and bottom padding
                // to 0.
                view.setPadding(0, -(int) (maxHeight - value), 0, 0);
                view.setLayoutParams(lp);
            });

            animator.addListener(new AnimatorListenerStub() {
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (endHeight <= 0) {
                        view.setVisibility(View.GONE);
                    }

                }

                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if (endHeight > 0) {
                        view.setVisibility(View.VISIBLE);
                    }

                }
            });

            // The caller's listener is added after the visibility listener, so on start and end it
            // runs after the visibility change.
            if (listener != null) {
                animator.addListener(listener);
            }

            animator.start();
            view.setTag(R.id.anim, animator);
        }
    }

    @Deprecated
    public static void animateAlphaVisibility(final View view, int duration, Animator.AnimatorListener listener) {
        // An already visible view only has its alpha set to 1; no animation runs and the listener
        // is never called.
        if (view.getVisibility() == View.VISIBLE) {
            view.setAlpha(1.0F);
        } else {
            view.setAlpha(0.0F);
            view.setVisibility(View.VISIBLE);
            ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
            animator.setDuration(duration);
            animator.addUpdateListener((animation) -> {
                float value = (Float) animation.getAnimatedValue();
                view.setAlpha(value);
            });

            if (listener != null) {
                animator.addListener(listener);
            }

            animator.start();
        }
    }

    @Deprecated
    public static void animateFade(View view, long duration, boolean shouldShow) {
        // Returns early when showing a view that is already visible at full alpha, or hiding one
        // that is already INVISIBLE. A GONE view being hidden still animates and ends INVISIBLE.
        if (shouldShow && view.getVisibility() == View.VISIBLE && view.getAlpha() == 1.0F || !shouldShow && view.getVisibility() == View.INVISIBLE) {
            return;
        }

        // A duration of 0 or less falls back to 300 ms.
        long formalDuration = duration > 0L ? duration : 300L;
        // view.animate() returns the view's shared ViewPropertyAnimator, so setListener replaces
        // the listener set by any earlier call on the same view.
        view.animate().alpha(shouldShow ? 1.0F : 0.0F).setDuration(formalDuration).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                if (shouldShow) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (!shouldShow) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        }).start();
    }

    @Deprecated
    public static void animateFadeDefault(View view, boolean shouldShow) {
        // Passes −1 so animateFade uses its 300 ms default.
        animateFade(view, -1L, shouldShow);
    }

    @Deprecated
    public static ValueAnimator animateTranslationXY(final View view, int dstX, int dstY) {
        Object tag = view.getTag(R.id.anim);
        if (tag != null && tag instanceof ValueAnimator) {
            ValueAnimator existAnimator = (ValueAnimator) tag;
            if (existAnimator.isRunning()) {
                existAnimator.cancel();
            }
        }

        view.setAlpha(1.0F);
        view.setVisibility(View.VISIBLE);
        final float startX = view.getTranslationX();
        final float startY = view.getTranslationY();
        final float deltaX = dstX - startX;
        final float deltaY = dstY - startY;
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.setInterpolator(decelerateInterpolator);
        ValueAnimator.setFrameDelay(10L);
        animator.addUpdateListener((animation) -> {
            float value = (Float) animation.getAnimatedValue();
            view.setTranslationX(value * deltaX + startX);
            view.setTranslationY(value * deltaY + startY);
        });

        animator.start();
        view.setTag(R.id.anim, animator);
        return animator;
    }

    public static void setActionBarItemBackground(View bg, boolean lollipopOnly) {
        // setBackground needs API 16. When lollipopOnly is true, it also requires API 21, so older
        // devices keep their existing background.
        if (bg != null && Build.VERSION.SDK_INT >= 16 && (!lollipopOnly || Build.VERSION.SDK_INT >= 21)) {
            Drawable drawable = getThemeDrawable(bg.getContext(), android.R.attr.actionBarItemBackground);
            if (drawable != null) {
                bg.setBackground(drawable);
            }

        }
    }

    public static void setSelectableItemBackground(View bg, boolean lollipopOnly) {
        // Same version gating as setActionBarItemBackground, using the theme's
        // selectableItemBackground.
        if (bg != null && Build.VERSION.SDK_INT >= 16 && (!lollipopOnly || Build.VERSION.SDK_INT >= 21)) {
            Drawable drawable = getThemeDrawable(bg.getContext(), android.R.attr.selectableItemBackground);
            if (drawable != null) {
                bg.setBackground(drawable);
            }

        }
    }

    public static void setSelectableItemBackgroundBorderless(View bg, boolean lollipopOnly) {
        // Same gating, using the borderless selectable background.
        if (bg != null && Build.VERSION.SDK_INT >= 16 && (!lollipopOnly || Build.VERSION.SDK_INT >= 21)) {
            Drawable drawable = getThemeDrawable(bg.getContext(), android.R.attr.selectableItemBackgroundBorderless);
            if (drawable != null) {
                bg.setBackground(drawable);
            }

        }
    }

    /**
     * Reads the attribute from the R.style.Theme_Base style, not from the view's own theme, and
     * recycles the TypedArray after use. It returns null when the style does not define the
     * attribute.
     */
    private static Drawable getThemeDrawable(@NonNull Context context, @AttrRes int attr) {
        TypedArray array = context.obtainStyledAttributes(R.style.Theme_Base, new int[]{attr});
        Drawable drawable = array.getDrawable(0);
        array.recycle();
        return drawable;
    }

    private static void initDisplayMetrics(Context context) {
        // The default display is fetched again on each call, so the metrics follow rotation and
        // size changes.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (displayMetrics == null) {
            displayMetrics = new DisplayMetrics();
        }

        // From API 17, getRealMetrics gives the full physical size, including system bars. Older
        // versions fall back to getMetrics, which excludes them.
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealMetrics(displayMetrics);
        } else {
            display.getMetrics(displayMetrics);
        }

    }

    @SuppressLint({"ObsoleteSdkInt"})
    @TargetApi(16)
    public static void setBackgroundKeepPadding(View view, Drawable drawable) {
        // Setting a background whose drawable carries padding can replace the view's padding, so
        // all four sides are saved first and written back afterwards.
        int[] paddings = new int[]{view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()};
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }

        view.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
    }

    public static void fillStandardTags(CenterFlowInfoEditItem item, MateStandardBean standardBean) {
        FlowLayout flowLayout = item.getFlowLayout();

        fillStandardTags(flowLayout, standardBean);

        // Asks the item to update its own visibility once the tag list has been rebuilt.
        item.refreshVisibility();
    }

    /**
     * Clears the layout, then adds one level-5 chip for each criterion that is set. Range criteria
     * need both bounds above 0; enumerated criteria treat any negative value as unset.
     */
    public static void fillStandardTags(FlowLayout flowLayout, MateStandardBean standardBean) {
        flowLayout.removeAllViews();

        if (standardBean.getMinAge() > 0 && standardBean.getMaxAge() > 0) {
            createTagView(flowLayout, App.getStr(R.string.unit_age_scope, standardBean.getMinAge(), standardBean.getMaxAge()), 5);
        }

        if (standardBean.getMinHeight() > 0 && standardBean.getMaxHeight() > 0) {
            // A range of 170 to 180 gives the chip text "170cm-180cm".
            createTagView(flowLayout, standardBean.getMinHeight() + "cm" + "-" + standardBean.getMaxHeight() + "cm", 5);
        }

        if (standardBean.getMinWeight() > 0 && standardBean.getMaxWeight() > 0) {
            createTagView(flowLayout, standardBean.getMinWeight() + "kg" + "-" + standardBean.getMaxWeight() + "kg", 5);
        }

        if (standardBean.getIncome() >= 0) {
            createTagView(flowLayout, ProfileUtils.getIncomeName(standardBean.getIncome()), 5);
        }

        if (standardBean.getDegree() >= 0) {
            createTagView(flowLayout, ProfileUtils.getDegreeFullName(standardBean.getDegree()), 5);
        }

        if (standardBean.getDrink() >= 0) {
            createTagView(flowLayout, ProfileUtils.getDrinkFullName(standardBean.getDrink()), 5);
        }

        if (standardBean.getSmoke() >= 0) {
            createTagView(flowLayout, ProfileUtils.getSmokeName(standardBean.getSmoke()), 5);
        }

        if (standardBean.getConstellation() >= 0) {
            createTagView(flowLayout, ProfileUtils.getConstellationName(standardBean.getConstellation()), 5);
        }
    }

    /**
     * Clears the layout; a null user leaves it empty. Age and height chips are added
     * unconditionally, and the other fields only when set (≥ 0, or > 0 for weight).
     */
    public static void fillUserTags(FlowLayout flowLayout, User user) {
        flowLayout.removeAllViews();

        if (user != null) {
            createTagView(flowLayout, App.getStr(R.string.unit_age, user.getAge()), 5);
            createTagView(flowLayout, App.getStr(R.string.unit_cm, user.getHeight()), 5);

            if (user.getConstellation() >= 0) {
                createTagView(flowLayout, ProfileUtils.getConstellationName(user.getConstellation()), 5);
            }

            if (user.getIncome() >= 0) {
                createTagView(flowLayout, App.getStr(R.string.prefix_income_, ProfileUtils.getIncomeName(user.getIncome())), 5);
            }

            if (user.getWeight() > 0) {
                createTagView(flowLayout, user.getWeight() + "kg", 5);
            }

            if (user.getAddress() >= 0) {
                String[] region = ProfileUtils.getDistrictNames(user.getAddress());
                // Uses the first two names of the district lookup, so getDistrictNames must return
                // at least two entries for any address of 0 or more.
                createTagView(flowLayout, region[0] + " " + region[1], 5);
            }

            // Only birthplace values of 1000 or more are looked up, and an empty city name adds no
            // chip.
            if (user.getBirthPlace() >= 1000) {
                String cityName = ProfileUtils.getCityName(user.getBirthPlace());
                if (!TextUtils.isEmpty(cityName)) {
                    createTagView(flowLayout, App.getStr(R.string.base_info_birthPlace) + " " + cityName, 5);
                }
            }
            if (user.getExpectMarryTime() >= 0) {
                createTagView(flowLayout, App.getStr(R.string.base_info_expect) + ProfileUtils.getExpectMarryTime(user.getExpectMarryTime()) + App
                        .getStr(R.string.base_info_marry), 5);
            }

            if (user.getMarriage() >= 0) {
                createTagView(flowLayout, ProfileUtils.getMarriageName(user.getMarriage()), 5);

                // The has-child chip follows the marriage chip only for marriage values of 1 or
                // more.
                if (user.getMarriage() >= 1) {
                    createTagView(flowLayout, ProfileUtils.getChildHasOrNoName(user.getHasChild()), 5);
                }
            }

            if (user.getSingleChild() >= 0) {
                createTagView(flowLayout, ProfileUtils.getOnlyChildText(user.getSingleChild()), 5);
            }

            if (user.getDrink() >= 0) {
                createTagView(flowLayout, ProfileUtils.getDrinkFullName(user.getDrink()), 5);
            }

            if (user.getSmoke() >= 0) {
                createTagView(flowLayout, ProfileUtils.getSmokeName(user.getSmoke()), 5);
            }

            if (user.getPet() >= 0) {
                createTagView(flowLayout, ProfileUtils.getPetFullName(user.getPet()), 5);
            }

            if (user.getFaith() >= 0) {
                createTagView(flowLayout, ProfileUtils.getFaithName(user.getFaith()), 5);
            }
        }
    }

    /**
     * Shows a clear icon in the right compound slot (index 2) while the field has text; tapping it
     * empties the field, and that removes the icon through the watcher. The icon is only set on
     * text changes, so text already present when this is called shows no icon until the next edit.
     */
    public static void addClearButton(EditText editText) {
        editText.setOnCompoundRightClickListener(v -> {
            editText.setText("");
        });

        editText.addTextChangedListener(new SimpleTextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Drawable[] drawables = editText.getCompoundDrawables();
                // The drawables are only reset when the icon needs to appear or disappear, not on
                // every keystroke, and the other three slots are passed back unchanged.
                if (s.length() > 0 && drawables[2] == null) {
                    drawables[2] = App.context.getResources().getDrawable(R.drawable.ic_reg_edit_clear);
                    editText.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
                } else if (s.length() == 0 && drawables[2] != null) {
                    drawables[2] = null;
                    editText.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
                }

            }
        });
    }

    /**
     * Only the clickable flag changes; the handler sets it back after duration. Earlier messages
     * are not removed, so a second call at t=200 with 300 ms is undone by the first message at
     * t=300, not at t=500.
     */
    public static void disableClickTemporarily(View view, long duration) {
        if (view != null) {
            view.setClickable(false);
            Message message = Message.obtain();
            message.obj = new WeakReference<>(view);
            message.what = 1000;
            clickableResetHandler.sendMessageDelayed(message, duration);
        }
    }

    public static boolean isDoubleClick(View v) {
        // Uses a 500 ms window.
        return isRapidClick(v, 500L);
    }

    /**
     * The time of the last accepted click is kept in the view's R.id.last_click_time tag, by
     * wall-clock time. A rapid click returns true without updating it, so the window counts from
     * the last accepted click. With limit 500, clicks at 0, 300 and 600 ms are accepted, rejected,
     * then accepted (600 > 500). A limit of 0 or less only records the time and always returns
     * false.
     */
    public static boolean isRapidClick(View v, long limit) {
        long now = System.currentTimeMillis();

        if (limit <= 0L) {
            v.setTag(R.id.last_click_time, now);

            return false;
        }

        Long lastClickTime = (Long) v.getTag(R.id.last_click_time);
        if (lastClickTime != null && now - lastClickTime <= limit) {
            return true;
        }
        v.setTag(R.id.last_click_time, now);
        return false;
    }

    /**
     * Missing layout params count as changed, so setSizeIfChanged creates new ones.
     */
    public static boolean isLayoutSizeChanged(ViewGroup.LayoutParams lp, int width, int height) {
        if (lp != null) {
            boolean canUpdate = lp.width != width || lp.height != height;
            Logger.debug("canUpdate " + canUpdate);
            return canUpdate;
        } else {
            return true;
        }
    }

    /**
     * Records the animator in R.id.anim before starting it, so cancelAnimation and the
     * tag-checking helpers can reach it.
     */
    private static void startAnimationWithTag(View view, ValueAnimator animator) {
        view.setTag(R.id.anim, animator);
        animator.start();
    }

    /**
     * Only a running ValueAnimator is cancelled; other tag values are ignored, and the tag itself
     * is left in place.
     */
    public static void cancelAnimation(View view) {
        Object otherAnim = view.getTag(R.id.anim);

        if (otherAnim != null) {
            if (otherAnim instanceof ValueAnimator) {
                if (((ValueAnimator) otherAnim).isRunning()) {
                    ((ValueAnimator) otherAnim).cancel();
                }
            }
        }
    }

    /**
     * Calls setLayoutParams only when the size differs, which skips a needless layout request. A
     * view without params gets plain ViewGroup.LayoutParams of the given size.
     */
    public static void setSizeIfChanged(View view, int width, int height) {
        if (view == null) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (isLayoutSizeChanged(layoutParams, width, height)) {
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(width, height);
            } else {
                layoutParams.width = width;
                layoutParams.height = height;
            }

            view.setLayoutParams(layoutParams);
        }
    }

    public static void limitImageSize(@NonNull AdoreImageView iv, int maxWidthPx, int maxHeightPx) {
        if (iv.getOptions().getResize() != null) {
            //设置了大小，不需要底层再处理
            return;
        }

        ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
        // The decode cap is applied only when the params hold a fixed positive size smaller than
        // both maxima. Wrap or match sizes, which are negative, leave the options untouched.
        if (layoutParams.width > 0 && layoutParams.width < maxWidthPx && layoutParams.height > 0 && layoutParams.height < maxHeightPx) {
            iv.getOptions().setMaxSize(maxWidthPx, maxHeightPx);
        }
    }

    // ---- other names callers use for the helpers above ----

    public static int getScreenWidth() { return getAppScreenWidth(); }

    /**
     * Alias for getAppScreenHeight, which uses the application context.
     */
    public static int getScreenHeight() { return getAppScreenHeight(); }

    /**
     * Alias for animateHeightChange with its 300 ms default duration.
     */
    public static void animateHeight(View view, int startHeight, int endHeight, Animator.AnimatorListener listener, int delay) { animateHeightChange(view, startHeight, endHeight, listener, delay); }

    /**
     * Hides the keyboard through KeyboardUtils, using the view's own context.
     */
    public static void hideSoftInput(View view) { KeyboardUtils.hideSoftInput(view.getContext(), view); }
}
