/*
 * Registration step in which the user uploads a verification photo showing a randomly chosen hand
 * gesture, plus a cropped avatar, then submits both. For the verification photo, a tip dialog
 * shows the gesture, then a picker opens, then a confirm dialog, then uploadGesture runs. For the
 * avatar, a list dialog opens a cropping picker, and uploadAvatar runs 100 ms after a valid pick.
 * Each upload stores the returned URL and sets a state of 0, 1 or 2 that switches the button, hint
 * and success views. onNext needs both URLs, submits them, then goes to completion if the step is
 * paid, or else fetches the registration product and opens PayActivity.
 */
package com.alvevo.international.business.register.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvevo.international.R;
import com.alvevo.international.api.PayApi;
import com.alvevo.international.api.UserApi2;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.component.imageloader.ImageShape;
import com.alvevo.international.component.picture.PictureSelector;
import com.alvevo.international.component.picture.model.PictureConfig;
import com.alvevo.international.component.picture.model.PictureMedia;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.pay.RegProduct;
import com.alvevo.international.util.FileUtils;
import com.alvevo.international.util.NetworkUtil;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.dialog.ListDialog;
import com.alvevo.international.widget.dialog.TipDialog;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.image.AdoreImageView;
import com.alvevo.international.widget.toast.ToastHelper;

import java.util.List;
import java.util.Random;

/**
 * 注册流程: 上传认证照片 & 头像
 */
public class AuthPhotoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Parallel to the two image arrays: index 0 is "OK" and index 1 is "Two", so one index picks a
     * matching name and picture.
     */
    private final static String[] GESTURE_NAMES = new String[]{"OK", "Two"};
    @DrawableRes private final static int[] MAN_GESTURE_IMAGES = new int[]{
            R.drawable.ic_gesture_man_ok,
            R.drawable.ic_gesture_man_two
    };
    @DrawableRes private final static int[] WOMAN_GESTURE_IMAGES = new int[]{
            R.drawable.ic_gesture_woman_ok,
            R.drawable.ic_gesture_woman_two
    };

    /**
     * Drawn once per instance as 0 or 1. The tip dialog, the confirm dialog and the upload all use
     * it, so they show and send the same gesture.
     */
    private int gestureIndex = new Random().nextInt(2);

    /**
     * Created in initViews. Every user API call here goes through it.
     */
    private UserApi2 registerRequest;

    private TextView authPhotoButton;
    private TextView authPhotoHint;
    /**
     * authPhotoUrl and headPhotoUrl stay null until an upload succeeds with a URL, and onNext
     * refuses to continue while either is empty.
     */
    private TextView authPhotoSuccess; private String authPhotoUrl;
    private AdoreImageView headPhotoView;
    private TextView headPhotoButton;
    private TextView headPhotoHint;    private String headPhotoUrl;

    /**
     * Without a network only an error toast appears. Otherwise the product goes to PayActivity as
     * a Parcelable under "ProductBean".
     */
    private void startPay(RegProduct product) {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastHelper.showError(R.string.toast_net_error);
        } else {
            Intent intent = new Intent(activity, PayActivity.class);
            intent.putExtra("ProductBean", (Parcelable) product);
            startActivity(intent);
            fadeDownInTransition();
        }
    }

    public static String getGestureName(int index) {
        // The modulo wraps a larger non-negative index, so 3 gives "Two".
        return GESTURE_NAMES[index % GESTURE_NAMES.length];
    }

    /*
     * 确认认证照片
     * */
    private void showAuthPhotoConfirm(String path) {
        // Confirming uploads the path. Closing reopens the picker so another photo can be taken.
        AuthPhotoConfirmDialog dialog = new AuthPhotoConfirmDialog(this, path, gestureIndex) {
            @Override
            public void onConfirmClick(View view) {
                super.onConfirmClick(view);
                uploadAuthPhoto(path);
            }

            @Override
            protected void close() {
                super.close();
                chooseAuthPhoto();
            }
        };
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /*
     * 上传图片，请求随机指定动作图片
     * */
    private void uploadAuthPhoto(String path) {
        // The name sent is taken from the same index as the image the user was shown.
        final String action = getGestureName(gestureIndex);
        ApiTask task = registerRequest.uploadGesture(path, action, true, null).start(new ToastCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                super.onSuccess(result);
                String url = result.getString("url");
                authPhotoUrl = url;
                // A success without a URL counts as rejected, state 2. The field is still
                // overwritten with null.
                if (url != null) {
                    updateAuthPhotoState(1);
                } else updateAuthPhotoState(2);
            }

            @Override
            public void onFailure(ApiResult result, boolean showToast) {
                // The toast is always requested, whatever showToast says.
                super.onFailure(result, true);
                authPhotoUrl = null;
                // Result code 1801 shows the rejected hint, state 2. Any other failure returns to
                // state 0, with only the button shown.
                if (result.getCode() == 1801) {
                    updateAuthPhotoState(2);
                } else {
                    updateAuthPhotoState(0);
                }
            }

            @Override
            public void onFinish(ApiTask task) {
                super.onFinish(task);
                // The task stays in requests only while it runs. Removal happens here whether it
                // succeeded or failed.
                requests.remove(task);
            }
        });
        requests.add(task);
    }

    @DrawableRes
    public static int getGestureImage(int index) {
        // A sex value of 0 selects the woman images, and any other value selects the man images,
        // with the same wrapping index as the names.
        return UserConfig.getUser().getSex() == 0
                ? WOMAN_GESTURE_IMAGES[index % WOMAN_GESTURE_IMAGES.length]
                : MAN_GESTURE_IMAGES[index % MAN_GESTURE_IMAGES.length];
    }

    /*
     * 上传头像
     * */
    private void uploadHeadPhoto(String path) {
        ApiTask task = registerRequest.uploadAvatar(path, true, null).start(new ToastCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                super.onSuccess(result);
                String url = result.getString("url");
                headPhotoUrl = url;
                if (url != null) {
                    // The preview shows the local cropped file, not the returned URL.
                    headPhotoView.loadImage(path);
                    updateHeadPhotoState(1);
                } else updateHeadPhotoState(2);
            }

            @Override
            public void onFailure(ApiResult result, boolean showToast) {
                super.onFailure(result, true);
                headPhotoUrl = null;
                // Clears the preview so a failed avatar is not shown.
                headPhotoView.loadImage((String) null);
                if (result.getCode() == 1801) {
                    updateHeadPhotoState(2);
                } else {
                    updateHeadPhotoState(0);
                }
            }

            @Override
            public void onFinish(ApiTask task) {
                super.onFinish(task);
                requests.remove(task);
            }
        });
        requests.add(task);
    }

    /*
     * 更新认证信息
     * 更新状态 -> 图标[失败 | 成功]
     * */
    private void updateAuthPhotoState(int state) {
        // State 0 shows only the button, state 1 only the success mark, and any other value shows
        // the button together with the failure hint.
        if (state == 0) {
            // not auth
            authPhotoButton.setVisibility(View.VISIBLE);
            authPhotoHint.setVisibility(View.GONE);
            authPhotoSuccess.setVisibility(View.GONE);
        } else if (state == 1) {
            // auth succ
            authPhotoButton.setVisibility(View.GONE);
            authPhotoSuccess.setVisibility(View.VISIBLE);
            authPhotoHint.setVisibility(View.GONE);
        } else {
            // auth failure
            authPhotoButton.setVisibility(View.VISIBLE);
            authPhotoSuccess.setVisibility(View.GONE);
            authPhotoHint.setVisibility(View.VISIBLE);
        }
    }

    /*
     * 更新头像信息
     * */
    private void updateHeadPhotoState(int state) {
        // Unlike the verification photo, the avatar button stays visible in every state so the
        // avatar can be replaced.
        headPhotoButton.setVisibility(View.VISIBLE);
        if (state == 0) {
            headPhotoView.setVisibility(View.GONE);
            headPhotoHint.setVisibility(View.GONE);
        } else if (state == 1) {
            headPhotoView.setVisibility(View.VISIBLE);
            headPhotoHint.setVisibility(View.GONE);
        } else {
            headPhotoView.setVisibility(View.GONE);
            headPhotoHint.setVisibility(View.VISIBLE);
        }
    }

    private void resetViews() {
        // Both sections start in state 0.
        updateAuthPhotoState(0);
        updateHeadPhotoState(0);
    }

    private void onNext() {
        // The verification photo is checked first, so only one error toast appears when both are
        // missing.
        if (TextUtils.isEmpty(authPhotoUrl)) {
            ToastHelper.showError(R.string.toast_auth_photo_error);
        } else if (TextUtils.isEmpty(headPhotoUrl)) {
            ToastHelper.showError(R.string.toast_auth_head_error);
        } else {
            registerRequest.setRegisterAvatar(headPhotoUrl, authPhotoUrl).start(new ToastCallback() {
                @Override
                public void onSuccess(ApiResult result) {
                    super.onSuccess(result);
                    // 判断是否支付, 直接跳转 注册完成页面
                    if (UserConfig.getRegStep().isPay()) gotoRegComplete();
                    else gotoProductPay();
                }

                @Override
                public void onFailure(ApiResult result, boolean showToast) {
                    super.onFailure(result, showToast);
                }
            });
        }
    }

    private void showTipDialog() {
        new TipDialog(this) {
            @Override
            protected int getLayoutRes() {
                return R.layout.dialog_auth_photo_tip;
            }

            @Override
            public View createContentView(ViewGroup parent) {
                View contentView = super.createContentView(parent);
                ImageView photoView = contentView.findViewById(R.id.iv_photo);
                photoView.setImageResource(getGestureImage(gestureIndex));
                return contentView;
            }

            @Override
            public void onConfirmClick(View view) {
                super.onConfirmClick(view);
                chooseAuthPhoto();
            }
        }.show();
    }

    private void chooseAuthPhoto() {
        final PictureConfig config = new PictureConfig.Builder()
                .setEnableCrop(false)   // 是否裁剪
                .setSelectMode(4)
                .setCompressH(800)      // 压缩高度
                .setCompressW(800)      // 压缩宽度
                .setCompress(true)      // 是否压缩
                .build();
        // Uses the compressed path, limited to 800 by 800 and uncropped.
        PictureSelector.start(this, config, new PictureSelector.ResultCallback() {
            @Override
            public void onResult(List<PictureMedia> medias) {
                // An empty result, a null media or an empty path falls through to the delayed
                // error toast. A usable path returns early.
                if (medias.size() > 0) {
                    PictureMedia media = medias.get(0);
                    if (media != null) {
                        String path = media.getCompressPath();
                        if (!FileUtils.isEmptyPath(path)) {
                            showAuthPhotoConfirm(path);
                            return;
                        }
                    }
                }
                ToastHelper.showErrorDelayed(R.string.toast_photo_upload_error, 500L);
            }
        });
    }

    /*
     * 选择头像, 裁剪后上传
     * */
    private void chooseHeadPhoto() {
        ListDialog dialog = new ListDialog(activity) {
            @Override
            protected int getLayoutRes() {
                return R.layout.dialog_list_photo;
            }
        };
        dialog.setItems(getResources().getStringArray(R.array.select_img_album));
        dialog.setOnItemClickListener(position -> {
            PictureConfig.Builder builder = new PictureConfig.Builder()
                    .setShowCamera(false)
                    .setLoadGif(false)
                    .setEnableCrop(true)
                    .setCropSize(1080);
            builder.setSelectMode(2);
            PictureSelector.start(AuthPhotoActivity.this, builder.build(), new PictureSelector.ResultCallback() {
                @Override
                public void onResult(List<PictureMedia> medias) {
                    if (medias.size() > 0) {
                        PictureMedia media = medias.get(0);
                        if (media != null) {
                            // Uses the cropped file, whose size is set to 1080 by setCropSize.
                            final String path = media.getCutPath();
                            if (!FileUtils.isEmptyPath(path)) {
                                // The upload is posted to the main thread after a 100 ms delay,
                                // not run inside the picker callback.
                                ThreadUtils.postToMainThreadDelayed(() -> {
                                    uploadHeadPhoto(path);
                                }, 100L);
                                return;
                            }
                        }
                    }
                    ToastHelper.showErrorDelayed(R.string.toast_head_upload_error, 500L);
                }
            });
        });
        dialog.show();
    }

    /*
     * 完成注册
     * */
    private void gotoRegComplete() {
        Intent intent = new Intent(activity, RegCompleteActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the back stack, so Back cannot return to the
        // registration screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        fadeRightTransition();
        finish();
    }

    /*
     * 充值支付 -> 注册费用
     * */
    private void gotoProductPay() {
        ApiTask task = new PayApi(this).getRegProduct(true).start(new ToastCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                super.onSuccess(result);
                // The product is read from the "product" key of the result and handed to startPay,
                // which checks the network again.
                startPay((RegProduct) result.getParcelable("product"));
            }

            @Override
            public void onFailure(ApiResult result, boolean showToast) {
                super.onFailure(result, showToast);
            }

            @Override
            public void onFinish(ApiTask task) {
                super.onFinish(task);
                requests.remove(task);
            }
        });
        requests.add(task);
    }

    @Override
    protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {
        return super.shouldFinishOnCreate(savedInstanceState);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        registerRequest = new UserApi2(activity);
        setOnClickListeners(this, R.id.btn_start_take_auth_photo, R.id.btn_start_take_head_photo, R.id.btn_next);

        authPhotoButton = findViewById(R.id.btn_start_take_auth_photo);
        authPhotoHint = findViewById(R.id.tv_auth_photo_hint);
        authPhotoSuccess = findViewById(R.id.tv_auth_photo_success);

        headPhotoButton = findViewById(R.id.btn_start_take_head_photo);
        headPhotoHint = findViewById(R.id.tv_head_photo_hint);
        headPhotoView = findViewById(R.id.iv_head_photo);
        headPhotoView.setOptionsByName(ImageShape.ROUND_RECT);
        // Called after the lookups above, so every view it toggles is already set.
        resetViews();
    }

    @Override
    protected boolean shouldCheckRegistration() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_photo;
    }

    @Override
    public void onBackPressed() {
        // With "clearTop" set, Back opens EditRegInfoActivity with the same flag instead of
        // returning normally. The left transition plays in both cases.
        if (getIntent().getBooleanExtra("clearTop", false)) {
            Intent intent = new Intent(activity, EditRegInfoActivity.class);
            intent.putExtra("clearTop", true);
            startActivity(intent);
            finish();
        } else super.onBackPressed();
        fadeLeftTransition();
    }

    @Override
    public void onClick(View view) {
        // Repeated fast taps are ignored, so uploads and dialogs are not started twice.
        if (!ViewUtils.isDoubleClick(view)) {
            switch (view.getId()) {
                case R.id.btn_start_take_auth_photo:
                    showTipDialog();
                    break;
                case R.id.btn_start_take_head_photo:
                    chooseHeadPhoto();
                    break;
                case R.id.btn_next:
                    onNext();
                    break;
            }
        }
    }

}
