/*
 * Handles the payment step of registration. initViews finishes at once if UserConfig has no user.
 * If the stored RegStep already shows payment, redirectByRegStep routes the user onward. Otherwise
 * it builds a PayViewController, whose listener calls showPrice on price changes and onPaySuccess
 * on payment, and loads the product from the "ProductBean" extra or from getRegProduct. onClickOk
 * checks RegStep again before paying, and fetches the product first if none is held. A successful
 * payment posts a StatusEvent and replaces the task with RegCompleteActivity. Pressing back while
 * payment is verifying asks for confirmation.
 */
package com.alvevo.international.business.register.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvevo.international.R;
import com.alvevo.international.api.PayApi;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.business.main.ui.MainActivity;
import com.alvevo.international.business.register.core.PayViewController;
import com.alvevo.international.business.register.core.ProductPayListener;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.RegStep;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.pay.ProductBean;
import com.alvevo.international.model.bean.pay.RegProduct;
import com.alvevo.international.model.event.StatusEvent;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.analytics.AnalyticsEvents;
import com.alvevo.international.util.common.SoftKeyboardObserver;
import com.alvevo.international.widget.dialog.MessageDialog;

import org.greenrobot.eventbus.EventBus;

public class PayActivity extends BaseActivity {
    private PayApi productApi;
    private PayViewController payController;
    private View submitButton;
    /**
     * The user is read once, when the activity is constructed. A null user makes initViews finish
     * without building any views or controllers.
     */
    private User user = UserConfig.getUser();
    /**
     * Stays null until it is set from the intent extra or from a successful getRegProduct
     * response. onClickOk uses a null value to decide whether to fetch the product first.
     */
    private RegProduct selectedProduct = null;

    @Override
    protected boolean shouldCheckRegistration() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        if (user == null) {
            finish();
        } else {
            // 如果RegStep显示已经付款成功，直接关闭付款界面
            if (!redirectByRegStep()) {  // 如果步骤显示后没有付款，则处理该页面
                // The controller's callbacks route back into this activity: a price change
                // refreshes the price views and a completed payment runs onPaySuccess.
                payController = new PayViewController<>(new ProductPayListener() {
                    @Override
                    public void onPriceChanged(ProductBean product) {
                        showPrice((RegProduct) product);
                    }

                    @Override
                    public void onPaySuccess(ProductBean product, String payType) {
                        PayActivity.this.onPaySuccess();
                    }
                }, 0);
                addLifecycle(payController);
                productApi = new PayApi(activity);
                submitButton = findViewById(R.id.btn_submit);
                ViewUtils.setScaleTouchFeedback(submitButton, 0.98f);
                SoftKeyboardObserver.attach(this, new SoftKeyboardObserver.KeyboardCallback() {
                    @Override
                    public void onKeyboardChanged(int height) {
                        ViewUtils.animateTranslationAxis(submitButton,
                                1, submitButton.getTranslationY(), -height, 300);
                    }

                    @Override
                    public void onKeyboardHidden() {
                        ViewUtils.animateTranslationAxis(submitButton,
                                1, submitButton.getTranslationY(), 0, 300);
                    }
                });
                // Runs last, because loadProduct uses productApi and payController, which are both
                // created above.
                loadProduct();
            }
        }
    }

    /**
     * Returns true when RegStep shows payment done; in that case it has started the next screen
     * and finished this one. Missing user info goes first to EditRegInfoActivity. Once user info
     * is done, missing image auth goes to AuthPhotoActivity, and once both are done the user goes
     * to MainActivity. For example, paid with user info but no image auth leads to
     * AuthPhotoActivity with clearTop set.
     */
    private boolean redirectByRegStep() {
        boolean fromNextStep = false;
        RegStep regStep = UserConfig.getRegStep();
        if (regStep.isPay()) {
            Intent intent = null;
            if (!regStep.isUserInfo()) {
                intent = new Intent(activity, EditRegInfoActivity.class);
                intent.putExtra("clearTop", true);
            } else if (!regStep.isImageAuth()) {
                intent = new Intent(activity, AuthPhotoActivity.class);
                intent.putExtra("clearTop", true);
            } else {
                intent = new Intent(activity, MainActivity.class);
                intent.putExtra("initFragmentIndex", 0);
                // NEW_TASK with CLEAR_TASK empties the back stack, so MainActivity becomes the
                // root and back cannot return to registration.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivity(intent);
            fadeRightTransition();
            finish();
            fromNextStep = true;
        }
        return fromNextStep;
    }

    private void loadProduct() {
        // A product passed in by the caller skips the network fetch.
        this.selectedProduct = getIntent().getParcelableExtra("ProductBean");
        if (this.selectedProduct == null) {
            ApiTask task = productApi.getRegProduct(true)
                    .start(new ToastCallback() {
                        @Override
                        public void onSuccess(ApiResult result) {
                            super.onSuccess(result);
                            // The response may have no product. showPrice ignores null, so the
                            // price views stay unchanged.
                            selectedProduct = (RegProduct) result.getParcelable("product");
                            showPrice(selectedProduct);
                        }

                        @Override
                        public void onFinish(ApiTask task) {
                            super.onFinish(task);
                            requests.remove(task);
                        }
                    });
            requests.add(task);
        } else {
            showPrice(this.selectedProduct);
            payController.setProduct(selectedProduct);
        }
    }

    /**
     * For a non-null argument, it gives the controller the current selectedProduct and fills both
     * price labels. The current price comes from getAndroidPrice and the struck-through original
     * price from getPrice, each formatted through str_price.
     */
    private void showPrice(RegProduct price) {
        if (price != null) {
            payController.setProduct(selectedProduct);
            TextView priceView = (TextView) findViewById(R.id.tv_price);
            TextView originalPriceView = (TextView) findViewById(R.id.tv_original_price);
            // ORs in the strike-through flag so the paint's existing flags are kept.
            originalPriceView.getPaint().setFlags(originalPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            originalPriceView.getPaint().setAntiAlias(true);
            priceView.setText(getString(R.string.str_price, StringUtils.formatPrice(price.getAndroidPrice())));
            originalPriceView.setText(getString(R.string.str_price, StringUtils.formatPrice(price.getPrice())));
        }
    }

    private void openRegComplete() {
        Intent intent = new Intent(activity, RegCompleteActivity.class);
        // Clears the task so the payment and registration screens cannot be reached with back.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        fadeRightTransition();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While the controller reports verification in progress, back only opens the
        // exit-confirmation dialog, and no navigation or analytics happen.
        if (payController.isVerifying()) {
            showPayDialog(DIALOG_VERIFYING_EXIT);
        } else {
            // When the screen was opened with the clearTop extra, back goes to
            // EditRegInfoActivity, marked clearTop, instead of the previous screen.
            if (getIntent().getBooleanExtra("clearTop", false)) {
                Intent intent = new Intent(activity, EditRegInfoActivity.class);
                intent.putExtra("clearTop", true);
                startActivity(intent);
                finish();
            } else {
                super.onBackPressed();
            }

            // The start-service event is tracked with false when leaving; onClickOk tracks it with
            // true.
            AnalyticsEvents.trackStartService(this, false);
            fadeLeftTransition();
        }
    }

    public void onClickOk(View view) {
        // Taps within 2000 of the previous one, as judged by isRapidClick, are ignored.
        if (ViewUtils.isRapidClick(view, 2000L)) {
            return;
        }
        AnalyticsEvents.trackStartService(this, true);
        // RegStep is checked again on every tap, so a payment already recorded routes the user
        // onward instead of starting a new payment.
        if (!redirectByRegStep()) {
            if (selectedProduct != null) {
                payController.pay(selectedProduct);
            } else {
                ApiTask task = productApi.getRegProduct(true)
                        .start(new ToastCallback() {
                            @Override
                            public void onSuccess(ApiResult result) {
                                super.onSuccess(result);
                                selectedProduct = (RegProduct) result.getParcelable("product");
                                // Payment starts only if the fetch returned a product; otherwise
                                // the tap has no further effect.
                                if (selectedProduct != null) {
                                    showPrice(selectedProduct);
                                    payController.pay(selectedProduct);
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
        }
    }

    public void onPaySuccess() {
        // Posts StatusEvent(0) on the default EventBus before leaving, for any subscribers.
        EventBus.getDefault().post(new StatusEvent(0));
        openRegComplete();
    }

    /**
     * Dialog id understood by showPayDialog; any other id does nothing.
     */
    private static final int DIALOG_VERIFYING_EXIT = 5;

    public void showPayDialog(int id) {
        switch (id) {
            case DIALOG_VERIFYING_EXIT:
                // Confirming finishes this activity; the button labels are set after the base
                // content view is built.
                MessageDialog dialog = new MessageDialog(this, R.string.toast_verifting_exit) {
                    @Override
                    public View createContentView(ViewGroup parent) {
                        View contentView = super.createContentView(parent);
                        setButtonText("确定退出", "取消");
                        return contentView;
                    }

                    @Override
                    public void onConfirmClick(View button) {
                        super.onConfirmClick(button);
                        PayActivity.this.finish();
                    }
                };
                // Touches outside the dialog do not dismiss it, so the user must pick a button.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
            default:
                break;

        }
    }
}
