/*
 * Shows the paid membership screen: the member's current status, a card for each membership
 * product, and the list of member perks. The static start method fetches the products first and
 * opens the screen only when that request succeeds, passing products and perks as intent extras.
 * shouldFinishOnCreate reads those extras back, and setupViews binds the views and draws
 * everything through refreshMembership. Taps on a card go to a PayViewController, whose listener
 * redraws the screen when a price changes or a payment succeeds. While that controller is
 * verifying a payment, Back asks for confirmation before the screen closes.
 */
package com.alvevo.international.business.self.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvevo.international.R;
import com.alvevo.international.api.PayApi;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.business.register.core.PayViewController;
import com.alvevo.international.business.register.core.ProductPayListener;
import com.alvevo.international.component.html.HtmlUtils;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.pay.ProductBean;
import com.alvevo.international.model.bean.pay.VipProduct;
import com.alvevo.international.model.event.StatusEvent;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.analytics.AnalyticsEvents;
import com.alvevo.international.widget.dialog.MessageDialog;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.toast.ToastHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class PlusVActivity extends BaseActivity{

    /**
     * Read once when the activity is constructed and never reassigned here, so refreshMembership
     * always inspects this same object.
     */
    private User user = UserConfig.getUser();
    /**
     * Filled from the intent in shouldFinishOnCreate and updated in place by onPriceChanged; its
     * order decides which card is highlighted.
     */
    private ArrayList<VipProduct> products = null;
    private ArrayList<String> memberPerms = null;
    private PayViewController payController;
    private TextView endTimeText;
    private View endTimeLayout;
    private ViewGroup productContainer;
    private TextView memberContentText;

    /**
     * Each card is the screen width minus 16dp wide, with a height of that width divided by 3.6.
     * For example, a 1080px screen at density 3 gives 1032px wide and 286px high after the int
     * cast. The 8dp margins on each side use up exactly the 16dp that was subtracted.
     */
    private View createProductView(VipProduct product, boolean special) {
        View root = getLayoutInflater().inflate(R.layout.item_member_product, productContainer, false);
        View layoutClickPay = root.findViewById(R.id.layout_click);
        FrameLayout.LayoutParams layoutClickPayParams = new FrameLayout.LayoutParams(ViewUtils.getAppScreenWidth() - DensityUtils.dpToPx(16), (int) ((ViewUtils.getAppScreenWidth() - DensityUtils.dpToPx(16)) / 3.6f));
        layoutClickPayParams.setMargins(DensityUtils.dpToPx(8), DensityUtils.dpToPx(8), DensityUtils.dpToPx(8), DensityUtils.dpToPx(8));
        layoutClickPay.setLayoutParams(layoutClickPayParams);
        TextView tvName = (TextView) root.findViewById(R.id.tv_name);
        TextView tvPrice = (TextView) root.findViewById(R.id.tv_price);
        TextView tvRemark = (TextView) root.findViewById(R.id.tv_remark);
        tvName.setText(HtmlUtils.fromHtml(product.getName()));
        tvRemark.setText(HtmlUtils.fromHtml(product.getDescription()));
        String price = StringUtils.formatPrice(product.getAndroidPrice());
        SpannableString priceSpan = new SpannableString(getString(R.string.str_price, price));
        // The span runs from index 0 to 1, so only the first character of the formatted price
        // string is drawn at 80% size.
        priceSpan.setSpan(new RelativeSizeSpan(0.8f), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvPrice.setText(priceSpan);
        root.setOnClickListener(view -> {
            // A click that isRapidClick flags inside the 2000 ms window is dropped, so a quick
            // double tap cannot start two payments for the same product.
            if (!ViewUtils.isRapidClick(view, 2000)) {
                payController.pay(product);
            }
        });
        if(special){
            layoutClickPay.setBackgroundResource(R.drawable.bg_item_special_member_select);
            root.findViewById(R.id.iv_special).setVisibility(View.VISIBLE);
        }
        return root;
    }

    /**
     * The screen opens only from onSuccess, so a failed product request never shows an empty
     * screen.
     */
    public static void start(Activity activity) {
        final ApiTask apiTask = new PayApi(activity).getVipProducts().start(new ToastCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                super.onSuccess(result);
                Intent intent = new Intent(activity, PlusVActivity.class);
                // These extra keys must match the ones read back in shouldFinishOnCreate.
                intent.putParcelableArrayListExtra("products", result.getParcelableArrayList("products"));
                intent.putStringArrayListExtra("memberPermList", result.getStringArrayList("memberPermList"));
                activity.startActivity(intent);
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).fadeRightTransition();
                }
            }

            @Override
            public void onFinish(ApiTask task) {
                super.onFinish(task);
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).removeRequest(task);
                }
            }
        });
        // The task is registered with the caller after start returns, and onFinish removes it
        // again.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).addRequest(apiTask);
        }
    }

    private void setupViews() {
        endTimeLayout = findViewById(R.id.layout_end_time);
        endTimeText = (TextView) findViewById(R.id.tv_end_time);
        productContainer = (ViewGroup) findViewById(R.id.layout_member_product);
        memberContentText = (TextView) findViewById(R.id.tv_member_content);
        setTitleText();
        setContentTitleText();
        showMemberPerms();
        refreshMembership();
    }

    /**
     * Each perk goes on its own line, and the last one is also followed by a newline; an empty
     * list gives empty text.
     */
    private void showMemberPerms() {
        StringBuilder sb=new StringBuilder();
        for (String s : memberPerms) {
            sb.append(s).append("\n");
        }
        memberContentText.setText(sb.toString());
    }

    /**
     * Old cards are removed first, so repeated refreshes never stack duplicates. With three
     * products, index 2 is highlighted; a single product is always highlighted.
     */
    private void showProducts() {
        productContainer.removeAllViews();
        for (int i = 0; i < products.size(); i++) {
            VipProduct product = products.get(i);
            //最后一个商品突出显示
            productContainer.addView(createProductView(product,i == products.size() - 1));
        }
    }

    private void setContentTitleText() {
        ((TextView)findViewById(R.id.tv_member_content_title)).setText(ViewUtils.getFormattedText(this, R.string.plus_v_content_title));
    }

    private void setTitleText() {
        ((TextView)findViewById(R.id.tv_title)).setText(ViewUtils.getFormattedText(this, R.string.title_plus_v));
    }

    /**
     * Called from setupViews, onPriceChanged and handlePaySuccess. A lifelong member sees a fixed
     * label, another member sees the end date as yyyy-MM-dd, and a non-member has the row hidden.
     * The product cards are rebuilt in every case.
     */
    private void refreshMembership(){
        if (user.isMember()) {
            endTimeLayout.setVisibility(View.VISIBLE);
            if (user.isLifelongMember()) {
                endTimeText.setText(R.string.user_btn_lifelong_member);
            } else {
                endTimeText.setText(getString(R.string.plus_v_end_time, StringUtils.formatDate(user.getMemberEndTime(), "yyyy-MM-dd")));
            }
        } else {
            endTimeLayout.setVisibility(View.GONE);
        }
        showProducts();
    }

    /**
     * The redraw happens first; then a StatusEvent(1) goes to other EventBus subscribers, and
     * RESULT_OK tells the calling activity that a purchase happened.
     */
    private void handlePaySuccess(){
        refreshMembership();
        EventBus.getDefault().post(new StatusEvent(1));
        setResult(RESULT_OK);
        ToastHelper.show(R.string.plus_v_toast_pay_success);
    }

    /**
     * Code 5 comes from onBackPressed while a payment is being verified. Confirming closes the
     * screen, and touches outside the dialog are ignored, so the user must pick a button.
     */
    protected void handleDialogRequest(int reqCode) {
        switch (reqCode) {
            case 5:
                MessageDialog dialog = new MessageDialog(this, R.string.toast_verifting_exit) {

                    @Override
                    public View createContentView(ViewGroup parent) {
                        View root = super.createContentView(parent);
                        setButtonText("确定退出", "取消");
                        return root;
                    }

                    @Override
                    public void onConfirmClick(View view) {
                        super.onConfirmClick(view);
                        PlusVActivity.this.finish();
                    }
                };
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
        }
    }

    @Override
    protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        products = intent.getParcelableArrayListExtra("products");
        memberPerms=intent.getStringArrayListExtra("memberPermList");
        if(memberPerms==null){
            memberPerms=new ArrayList<>();
        }
        // A null or empty product list makes the activity finish before any views are built. A
        // missing perk list was already replaced by an empty one, so it never blocks the screen.
        if (products == null || products.size() <= 0) {
            return true;
        }
        return super.shouldFinishOnCreate(savedInstanceState);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // onPriceChanged finds the old entry with indexOf, which relies on equals, and swaps in
        // the updated instance. If the product is not in the list (index -1), the list stays
        // unchanged, but the screen is still redrawn.
        payController = new PayViewController<>(new ProductPayListener() {
            @Override
            public void onPriceChanged(ProductBean product) {
                int index = products.indexOf(product);
                if (index >= 0) {
                    products.set(index, (VipProduct) product);
                }
                refreshMembership();
            }

            @Override
            public void onPaySuccess(ProductBean product, String orderId) {
                PlusVActivity.this.handlePaySuccess();
            }

        },1);
        // Registered with the activity's lifecycle so the controller follows the activity's own
        // state changes.
        addLifecycle(payController);
        setupViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_plus_v;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // While verifying is true, Back opens the exit confirmation instead of leaving, and the
        // exit tracking and transition are skipped.
        if (payController.isVerifying()) {
            handleDialogRequest(5);
        } else {
            super.onBackPressed();
            AnalyticsEvents.trackStartService(this, false);
            fadeLeftTransition();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
