/*
 * A gift picker panel: a four-column grid of gift products above a hint text and a send button, in
 * one of two colour schemes. The views are built in the constructor, but the adapter, the status
 * texts and the payment controller are only created the first time the panel itself becomes
 * visible. Choosing a gift fills the hint and enables the send button. Pressing send goes through
 * onPurchase, which either hands the gift to the OnBuyListener, asks for membership, or opens a
 * pay dialog. A successful payment records the order id and runs onPurchase again with autoPay
 * set. The gifts list is refilled from GiftCache whenever the cache reports a change.
 */
package com.alvevo.international.business.msg.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.Styleables;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.base.adapter.BaseRecyclerAdapter;
import com.alvevo.international.business.msg.adapter.GiftProductAdapter;
import com.alvevo.international.business.register.core.PayViewController;
import com.alvevo.international.business.register.core.ProductPayListener;
import com.alvevo.international.business.self.ui.PlusVActivity;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.pay.GiftProduct;
import com.alvevo.international.model.bean.pay.ProductBean;
import com.alvevo.international.model.event.StatusEvent;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.analytics.AnalyticsEvents;
import com.alvevo.international.widget.CommonStatusView;
import com.alvevo.international.widget.dialog.BaseDialog;
import com.alvevo.international.widget.dialog.LoadingDialog;
import com.alvevo.international.widget.dialog.MessageDialog;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.gift.GiftCache;
import com.alvevo.international.widget.image.AdoreImageView;
import com.alvevo.international.widget.recyclerview.decoration.GridSpacingItemDecoration;
import com.alvevo.international.widget.recyclerview.manager.FixGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles its own send button and child clicks from the gift grid, where a click on an item
 * selects that gift.
 */
public class GiftPanel extends FrameLayout implements View.OnClickListener, BaseRecyclerAdapter.OnItemChildClickListener<GiftProduct> {

    /**
     * While this is null, an owned gift or a free gift is accepted by onPurchase but nothing is
     * sent.
     */
    private OnBuyListener buyListener;

    /**
     * buyId is null for free gifts. autoPay is false when the user presses send, and true when
     * onPurchase is called again after a payment succeeds.
     */
    public interface OnBuyListener {
        /**
         * 点击购买
         *
         * @param product 商品
         * @param buyId   订单号
         */
        void onBuy(GiftProduct product, String buyId, boolean autoPay);
    }

    /**
     * Cast from the constructor's context, so the panel must be inflated with a BaseActivity
     * context or construction throws ClassCastException.
     */
    private BaseActivity activity;

    private CommonStatusView statusView;
    /**
     * 列表
     */
    private RecyclerView recyclerView;
    /**
     * 礼物列表适配器
     */
    private GiftProductAdapter adapter;
    /**
     * 礼物列表数据
     */
    private List<GiftProduct> gifts = new ArrayList<>();

    /**
     * Created in lazyInit, so it stays null until the panel has been shown once. The pay dialog's
     * confirm button calls it.
     */
    private PayViewController payController;

    /**
     * Set by the first lazyInit, so the list and the pay controller are built only once per panel.
     */
    private boolean initialized;
    private TextView sendInfoView;
    private TextView sendButton;

    /**
     * Created on the first showLoading call and reused afterwards. It cannot be cancelled by the
     * user, so only dismissLoading closes it.
     */
    LoadingDialog loadingDialog;
    /**
     * 0 selects the light scheme and any other value selects the red scheme. It must be read
     * before initViews colours the views.
     */
    private int panelStyle = 0;

    public GiftPanel(Context context) {
        this(context, null);
    }

    public GiftPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activity = (BaseActivity) context;
        readStyle(context, attrs);
    }

    private void readStyle(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray t = context.obtainStyledAttributes(attrs, Styleables.ComponentStyleables.GiftPanel);
            // Reads index 0 of the GiftPanel styleable, with a default of 0, which means the light
            // scheme.
            panelStyle = t.getInt(0, 0);
            t.recycle();
        }
        // Runs even when attrs is null, so panelStyle keeps its default of 0 and the light scheme
        // is applied.
        initViews();
    }


    private void initViews() {
        inflate(getContext(), R.layout.view_gift_panel, this);
        statusView = findViewById(R.id.state_view);
        recyclerView = findViewById(R.id.recycler_view);
        // Four columns with 8dp spacing, including the outer edges. lazyInit sizes each cell from
        // the same numbers.
        recyclerView.setLayoutManager(new FixGridLayoutManager(getContext(), 4));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, DensityUtils.dp2px(8.0F), true));
        // Loads the products (the cache at once, then the server) that lazyInit shows.
        GiftCache.getInstance().loadProducts();
        sendInfoView = findViewById(R.id.tv_send_info);
        sendButton = findViewById(R.id.btn_send_gift);
        sendButton.setOnClickListener(this);
        // Only the exact value 0 gets the light colours; for example, a style value of 1 or 2
        // gives the red background and white text.
        if (panelStyle == 0) {
            sendInfoView.setTextColor(0xff292929);
            sendButton.setTextColor(getResources().getColorStateList(R.color.btn_send_text));
            sendButton.setBackgroundResource(R.drawable.btn_bg_send_rect);
            findViewById(R.id.layout_bottom).setBackgroundColor(0xfcfcfcfc);
            findViewById(R.id.line).setBackgroundColor(getResources().getColor(R.color.bottom_bar));
            findViewById(R.id.line_top).setBackgroundColor(getResources().getColor(R.color.bottom_bar));
            setBackgroundResource(R.color.transparent);
        } else {
            sendInfoView.setTextColor(0xFFFFFFFF);
            sendButton.setTextColor(getContext().getResources().getColorStateList(R.color.font_white));
            sendButton.setBackgroundResource(R.drawable.btn_bg_match_send_rect);
            findViewById(R.id.layout_bottom).setBackgroundColor(0xfcc95d6c);
            findViewById(R.id.line).setBackgroundColor(getResources().getColor(R.color.match_red_light));
            findViewById(R.id.line_top).setBackgroundColor(getResources().getColor(R.color.match_red_light));
            setBackgroundResource(R.color.match_red);
        }
    }

    /**
     * 懒加载，在页面第一次可见时调用
     */
    private void lazyInit() {
        // Skipped in the layout editor. After the first call, later visibility changes do nothing.
        if (!isInEditMode() && !initialized) {
            initialized = true;
            gifts.clear();
            // Takes whatever GiftCache holds at this moment. Later changes arrive through
            // giftListener, which refills this same list in place.
            gifts.addAll(GiftCache.getInstance().getProducts());
            // Screen width minus five 8dp gaps, split over four columns. For example, 1080px wide
            // at 3x density gives 8dp = 24px and (1080 − 120) / 4 = 240px per cell.
            int width = (ViewUtils.getAppScreenWidth() - DensityUtils.dp2px(8.0F) * 5) / 4;
            adapter = new GiftProductAdapter(getContext(), recyclerView, gifts, width, panelStyle);
            adapter.setChildClickListener(this);
            recyclerView.setAdapter(adapter);
            statusView.setEmptyState(App.getResString(R.string.status_empty_gift_panel), "", R.drawable.ic_status_empty_gray);
            statusView.setErrorState(App.getResString(R.string.status_error), "", R.drawable.ic_status_error_gray);
            statusView.setLoadingTitle(App.getResString(R.string.status_loading));

            // Checked only here. Later refills through giftListener do not switch the status view
            // back or forth.
            if (gifts.isEmpty()) {
                statusView.showEmpty();
            }

            // If the adapter already has a selection, the hint and the send button are prepared
            // without any click.
            GiftProduct product = adapter.getSelectedProduct();
            if (product != null) {
                prepareGift(product);
            }
            // Price updates are copied onto the matching gift in the list. A successful payment
            // records the order id, which leads straight into sending.
            payController = new PayViewController<>(new ProductPayListener() {
                @Override
                public void onPriceChanged(ProductBean bean) {
                    onProductPriceUpdated(bean);
                }

                @Override
                public void onPaySuccess(ProductBean bean, String buyId) {
                    recordPurchase(((GiftProduct) bean), buyId);
                }
            }, 2);
            // Attaches to the activity that DensityUtils.getActivity finds from this view's
            // context.
            payController.attach(DensityUtils.getActivity(getContext()));
        }
    }


    /**
     * Starts fetching the gift's animation when GiftCache does not have it yet, shows the gift's
     * name in the hint, and enables the send button.
     */
    private void prepareGift(GiftProduct product) {
        GiftCache.getInstance().downloadIfAbsent(product.getGifUrl());
        sendInfoView.setText(App.getResString(R.string.gift_send_before_hint, product.getName()));
        setSendEnabled(true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_gift:
                GiftProduct gift = adapter.getSelectedProduct();
                // The click is tracked even when no gift is selected and nothing is bought.
                if (gift != null) {
                    onPurchase(gift, false);
                }
                AnalyticsEvents.trackGiftSendClick(App.context);
                break;
        }
    }

    /**
     * 点击购买
     *
     * @param product 商品
     * @param auto    是否已购买（用于在底栏发送的发送按钮点击）
     */
    private void onPurchase(GiftProduct product, boolean auto) {
        // A product that already has order ids is treated as paid: the first id is passed to the
        // listener and no payment is made.
        List<String> orderIds = product.getBuyIds();
        if (orderIds != null && orderIds.size() > 0) {
            if (buyListener != null) {
                buyListener.onBuy(product, orderIds.get(0), auto);
            }
        } else if (product.getAndroidPrice() <= 0) {
            dismissLoading();
            // Members-only gifts go to the membership prompt instead of being sent for users who
            // are not members.
            if (product.isNeedVip() && !UserConfig.getUser().isMember()) {//会员可用礼物
                showPlusVDialog();
            } else if (buyListener != null) {
                buyListener.onBuy(product, null, auto);
            }
        } else {
            // Paid gifts open the pay dialog, unless the gift is for members only and the user is
            // not a member.
            dismissLoading();
            if (product.isNeedVip() && !UserConfig.getUser().isMember()) {//会员可用礼物
                showPlusVDialog();
            } else {
                showPayDialog(product);
            }
        }
    }

    /**
     * 显示加Ｖ对话框
     */
    private void showPlusVDialog() {
        // Confirming opens PlusVActivity. The buttons are relabelled in onCreate, after the
        // dialog's own setup.
        new MessageDialog(activity, ViewUtils.formatVerifiedText(activity.getString(R.string.dialog_gift_plus_v_text))) {
            @Override
            public void onConfirmClick(View view) {
                super.onConfirmClick(view);
                PlusVActivity.start(GiftPanel.this.activity);
            }

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setButtonTextRes(R.string.str_dredge_plus, R.string.str_cancel);
            }
        }.show();
    }

    /**
     * 记录购买
     *
     * @param buyId 订单号
     */
    private void recordPurchase(@Nullable GiftProduct product, String buyId) {
        // The status event is posted first, even when no product can be found afterwards.
        EventBus.getDefault().post(new StatusEvent(2));
        // Falls back to the grid's current selection when the payment callback passes no product.
        if (product == null) {
            product = adapter.getSelectedProduct();
        }
        if (product != null) {
            List<String> orderIds = product.getBuyIds();

            // Removing before adding keeps each id only once and moves it to the end. For example,
            // [a, b] plus a becomes [b, a], and [a, b] plus c becomes [a, b, c].
            if (orderIds == null) {
                orderIds = new ArrayList<>();
            } else {
                orderIds.remove(buyId);
            }
            orderIds.add(buyId);
            product.setBuyIds(orderIds);
            // If the product is not in the current list, only the row refresh is skipped; the
            // purchase still continues.
            int index = gifts.indexOf(product);
            if (index >= 0) {
                gifts.set(index, product);
                adapter.notifyItemChanged(index);
            }
            // The product now has at least one order id, so onPurchase takes its first branch and
            // calls the listener with autoPay true.
            onPurchase(product, true);
            AnalyticsEvents.trackGiftBuySuccess(App.context);
        }
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public GiftPanel setBuyListener(OnBuyListener buyListener) {
        this.buyListener = buyListener;
        return this;
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Before lazyInit the list is empty, so the index is −1 and the adapter, still null, is never
     * touched.
     */
    public void updateGift(GiftProduct product) {
        int index = gifts.indexOf(product);
        if (index >= 0) {
            gifts.set(index, product);
            adapter.notifyItemChanged(index);
        }
    }

    /**
     * 选择礼物
     *
     * @param obj 必须是{@link GiftProduct}
     */
    @Override
    public void onItemChildClick(GiftProduct obj, View view, int position) {
        // The position and the clicked child view are ignored; only the product is used.
        prepareGift(obj);
    }

    /**
     * 礼物支付选项价格更新
     *
     * @param product 礼物
     */
    public void onProductPriceUpdated(@NonNull ProductBean product) {
        // Matches by id with TextUtils.equals, which also treats two null ids as equal. Only the
        // first match is updated.
        for (GiftProduct gift : gifts) {
            if (TextUtils.equals(gift.getId(), product.getId())) {
                gift.setAndroidPrice(product.getAndroidPrice());
                updateGift(gift);
                break;
            }
        }
    }

    /**
     * The message is replaced on every call, and show is skipped when the dialog is already on
     * screen.
     */
    public void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext(), msg);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.setMessage(msg);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void setSendEnabled(boolean enabled) {
        sendButton.setEnabled(enabled);
    }

    /**
     * 显示礼物支付 dialog
     *
     * @param product 要购买的商品
     */
    protected void showPayDialog(GiftProduct product) {
        // Shows the gift icon, the Android price and a hint. On confirm, the gift is turned into a
        // payment product for payController.
        new BaseDialog(activity) {
            @Override
            public View createContentView(ViewGroup parent) {
                View view = LayoutInflater.from(GiftPanel.this.activity).inflate(R.layout.dialog_pay_new, parent, false);
                AdoreImageView imageView = view.findViewById(R.id.iv_type);
                imageView.loadImage(product.getIconUrl());
                TextView tvPrice = view.findViewById(R.id.tv_price);
                tvPrice.setText(getContext().getString(R.string.str_pay_price_cn, String.valueOf(product.getAndroidPrice())));
                TextView tvHint = view.findViewById(R.id.tv_hint);
                tvHint.setText(getContext().getString(R.string.str_pay_gift_hint));
                return view;
            }

            @Override
            public void onConfirmClick(View view) {
                // payController is null until lazyInit has run.
                GiftPanel.this.payController.pay(product.createProduct());
                super.onConfirmClick(view);
            }
        }.show();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered here and removed in onDetachedFromWindow, so a detached panel gets no cache
        // callbacks.
        GiftCache.getInstance().addListener(giftListener);
    }

    /**
     * Before lazyInit the adapter is null and changes are ignored; lazyInit reads the cache itself
     * later.
     */
    GiftCache.UpdateListener giftListener = new GiftCache.UpdateListener() {

        @Override
        public void onProductsChanged() {
            if (adapter != null) {
                // The selection is saved before the list is refilled and then restored on the new
                // list.
                GiftProduct selectedProduct = adapter.getSelectedProduct();
                gifts.clear();
                gifts.addAll(GiftCache.getInstance().getProducts());
                adapter.selectProduct(selectedProduct, false);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onSuccess(String url, String filePath) {

        }

        @Override
        public void onFailed(String giftUrl) {

        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GiftCache.getInstance().removeListener(giftListener);
    }

    /**
     * 当 View 可见状态发生变化
     *
     * @param changedView 要改变的View
     * @param visibility  新的状态{@link View#VISIBLE}等
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Ancestors' visibility changes are also passed through this method. Only the panel's own
        // change to VISIBLE starts lazyInit.
        if (changedView == this && visibility == VISIBLE) {
            lazyInit();
        }
    }
}
