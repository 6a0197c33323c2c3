/*
 * Runs one in-app purchase flow for a screen, from server order creation through Google Play
 * billing, server verification and consumption. pay() rechecks a stored pending purchase for the
 * product; otherwise it clears any leftover unconsumed purchase of that SKU, creates a server
 * order and launches billing. Billing results are paired with the saved order id, stored as
 * pending, verified with up to three attempts, consumed and reported to the listener. The paying
 * and payFailed flags, the current product and the per-product order key link these asynchronous
 * steps, and attach() must run before pay() because it builds the billing helper, store and API.
 */
package com.alvevo.international.business.register.core;

import android.arch.lifecycle.Lifecycle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.api.PayApi;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.component.pay.google.GoogleBilling;
import com.alvevo.international.component.pay.google.PendingOrderStore;
import com.alvevo.international.component.pay.google.PendingPurchase;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.pay.OrderBean;
import com.alvevo.international.model.bean.pay.ProductBean;
import com.alvevo.international.util.Logger;
import com.alvevo.international.util.NetworkUtil;
import com.alvevo.international.util.PrefsUtil;
import com.alvevo.international.util.TapThrottle;
import com.alvevo.international.util.ValidationUtils;
import com.alvevo.international.util.common.Md5Utils;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.util.lifecycle.FullLifecycle;
import com.alvevo.international.widget.dialog.BaseDialog;
import com.alvevo.international.widget.dialog.MessageDialog;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.toast.ToastHelper;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Generic over the listener type and the hosting activity, whose loading views, request tracking
 * and lifecycle state it reaches through owner.
 */
public final class PayViewController<T extends ProductPayListener , lifecycleOwner extends BaseActivity>
        extends FullLifecycle<lifecycleOwner> {

    private GoogleBilling billingHelper;

    private PendingOrderStore pendingOrderStore;

    /**
     * True while a server verification is in flight or waiting for a retry; it blocks new pay()
     * calls and a second checkAndPay.
     */
    private boolean paying;
    /**
     * Set when billing is cancelled, errors or returns no purchases; it stops verification and
     * retries until the stored-order recheck in pay() or a non-empty purchase result resets it.
     */
    private boolean payFailed;

    private PayApi orderApi;

    /**
     * Product of the current flow, set by setProduct or startPay; most steps derive the order key
     * from it.
     */
    private ProductBean product;

    /**
     * One of the PayType values; it is part of every order key and is sent when creating a server
     * order.
     */
    private int payMethod;

    /**
     * Each error dialog field holds the latest instance created by showErrorDialog, so that it can
     * be dismissed later.
     */
    private MessageDialog netErrorDialog;

    private MessageDialog payErrorDialog;

    private MessageDialog connectionErrorDialog;

    private T callback;

    public PayViewController(T callback, @PayType int payMethod) {
        this.callback = callback;
        this.payMethod = payMethod;
    }

    /**
     * Connection-state listener for the billing client; connection problems fall back to a Play
     * services check on the owner.
     */
    public GoogleBilling.PurchaseListener purchaseListener = new GoogleBilling.PurchaseListener() {
        @Override
        public void onConnected() {
        }

        @Override
        public void onConnectError(int error) {
            switch (error) {
                // Error code 2 does nothing; every other code runs the check.
                case 2:
                    break;
                default:
                    ValidationUtils.checkPlayServices(owner);
                    break;
            }
        }

        @Override
        public void onDisconnected() {
            ValidationUtils.checkPlayServices(owner);
        }

    };

    /**
     * 支付回调
     */
    public GoogleBilling.PurchaseCallback payListener = new GoogleBilling.PurchaseCallback() {

        // An already-owned item blocks the purchase, so current purchases are queried and paired
        // with the saved order in the same way as a fresh purchase.
        @Override
        public void onOwnedItemFound() {
            Logger.info("存在未消耗的商品");
            billingHelper.queryPurchases(new GoogleBilling.QueryCallback() {

                @Override
                public void onQueryResult(@Nullable List<Purchase> purchases) {
                    super.onQueryResult(purchases);
                    if (purchases != null) {
                        matchPurchase(purchases);
                    }
                }
            });
        }

        @Override
        public void onPurchased(List<Purchase> purchases) {
            Logger.info("支付成功");
            // An empty result counts as a failed payment, but unlike onPayFailed it keeps the
            // saved order id and the pending entry.
            if (purchases != null && purchases.size() > 0) {
                payFailed = false;
                matchPurchase(purchases);
            } else {
                payFailed = true;
            }
        }

        @Override
        public void onPurchaseCanceled() {
            Logger.info("支付取消");
            onPayFailed();
        }

        @Override
        public void onPurchaseError(int responseCode) {
            Logger.info("支付错误：" + responseCode);
            onPayFailed();
        }

        @Override
        public void onPurchaseFailed() {
            Logger.info("支付错误");
            onPayFailed();
        }

    };

    /**
     * The key is an MD5 of method, product id and user id, so each combination has its own slot;
     * for example, method 0, product "p1" and uid 42 hash "order_0_p1_42". The same key indexes
     * both the saved order id and the pending-order store.
     */
    public static String buildOrderKey(int payMethod, String productId) {
        return Md5Utils.stringMd5(String.format("order_%s_%s_%s", payMethod, productId, UserConfig.getUid()));
    }

    @NonNull
    public String getOrderKey(@NonNull ProductBean product) {
        return buildOrderKey(payMethod, product.getId());
    }

    /**
     * Returns the server order id saved by createOrder, or null when none is stored under this
     * product's key.
     */
    @Nullable
    private String loadOrderId(@NonNull ProductBean product) {
        return PrefsUtil.getString("PayConfig", getOrderKey(product), null);
    }

    /**
     * A null order id deletes the preference instead of writing a value.
     */
    private void saveOrderId(@NonNull ProductBean product, @Nullable String orderId) {
        if (orderId == null) {
            PrefsUtil.removePref("PayConfig", getOrderKey(product));
        } else {
            PrefsUtil.putString("PayConfig", getOrderKey(product), orderId);
        }
    }

    /**
     * Links a billing purchase to the server order for the current product; the first purchase
     * whose SKU equals the product's Android purchase id wins, and the others are ignored.
     */
    private void matchPurchase(List<Purchase> purchases) {
        if (product == null) {
            Logger.info("支付商品信息不存在");
            return;
        }
        Purchase purchase = null;
        if (purchases != null) {
            for (Purchase p : purchases) {
                if (p.getSku().equals(product.getAndroidPurchaseId())) {
                    purchase = p;
                    break;
                }
            }
        }
        if (purchase != null) {
            String orderId = loadOrderId(product);
            if (orderId != null) {
                // The pairing is stored before verification, so onStart, an error dialog or
                // OrderVerifier can verify it again if this attempt does not finish.
                PendingPurchase pendingPurchase = new PendingPurchase(purchase, orderId);
                pendingOrderStore.put(getOrderKey(product), pendingPurchase);
                checkAndPay(pendingPurchase);
            } else {
                // Without an order id the purchase is left unverified and unconsumed.
                Logger.error("支付完成，但是没有订单号");
            }
        }
    }

    /**
     * Starts verification only when none is running and the payment has not failed; a screen at
     * least STARTED gets three attempts, otherwise one.
     */
    private void checkAndPay(PendingPurchase pendingPurchase) {
        if (pendingPurchase != null) {
            if (!paying && !payFailed) {
                showLoading(App.getResString(R.string.pay_waiting));
                verifyOrder(pendingPurchase, owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED) ? 3 : 1, true);
            }
        }
    }

    private void showLoading(String msg) {
        owner.showLoadingMessage(msg);
    }

    private void hideLoading() {
        if (owner != null) owner.dismissLoading();
    }

    /**
     * Recursive verification loop: each call uses one attempt, and retries <= 0 ends the loop with
     * the pay error dialog. For example, with retries 3 and the server answering paySuccess false
     * each time, three requests are made 500 ms apart, then the method calls itself with 0 to show
     * the dialog.
     */
    private void verifyOrder(final PendingPurchase pendingPurchase , final int retries, final boolean needToast) {
        if (owner == null) { paying = false; return; } // the screen was left during verification
        paying = true;
        if (retries <= 0) {
            paying = false;
            hideLoading();
            if (needToast) {
                showErrorDialog(2);
            }
        } else {
            dismissErrorDialogs();
            if (payFailed) {
                paying = false;
                hideLoading();
            } else if (!NetworkUtil.isNetworkAvailable(owner)) {
                paying = false;
                hideLoading();
                ToastHelper.showError(R.string.toast_net_error);
                showErrorDialog(1);
            } else {
                if (netErrorDialog != null && netErrorDialog.isShowing()) {
                    netErrorDialog.dismiss();
                }
                ApiTask task = orderApi.verifyPayment(pendingPurchase, false).start(new ToastCallback() {
                    @Override
                    public void onSuccess(ApiResult result) {
                        boolean paySuccess = result.getBoolean("paySuccess", false);
                        if (paySuccess) {
                            // Verified: consume the purchase; the loading view stays on screen
                            // until consume reports back.
                            consume(pendingPurchase);
                            paying = false;
                        } else {
                            if (payFailed) {
                                hideLoading();
                                paying = false;
                            } else {
                                // When the remaining count reaches zero, verifyOrder is called
                                // directly with 0, so the error path runs without the 500 ms
                                // delay.
                                int tmpRetries = retries - 1;
                                if (tmpRetries > 0) {
                                    retryVerify(pendingPurchase, tmpRetries, needToast);
                                } else {
                                    verifyOrder(pendingPurchase, tmpRetries, needToast);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(ApiResult result , boolean showToast) {
                        // The flow's needToast flag replaces the callback's showToast argument.
                        super.onFailure(result, needToast);
                        paying = false;
                        // A request failure skips any remaining retries: -1 goes straight to the
                        // error path.
                        verifyOrder(pendingPurchase, -1, needToast);
                    }

                    @Override
                    public void onFinish(ApiTask task) {
                        super.onFinish(task);
                        if (owner != null) owner.removeRequest(task);
                    }

                    @Override
                    public void onCancel() {
                        // Cancellation is handled as a failure with no result.
                        onFailure(null , false);
                    }
                });
                // The task is registered with the owner while it runs; onFinish removes it.
                owner.addRequest(task);
            }
        }
    }

    /**
     * Sets paying before the 500 ms delay, so isVerifying stays true in the gap between attempts.
     */
    private void retryVerify(final PendingPurchase pendingPurchase , final int retries, final boolean needToast) {
        paying = true;
        ThreadUtils.postToMainThreadDelayed(new Runnable() {

            @Override
            public void run() {
                verifyOrder(pendingPurchase, retries, needToast);
            }
        }, 500);
    }

    /**
     * Re-verifies a stored purchase for the product, if there is one; onStart and the confirm
     * buttons of all three error dialogs call it, and a null product does nothing.
     */
    private void resumePending(ProductBean product) {
        if (product != null) {
            String orderKey = getOrderKey(product);
            PendingPurchase pendingPurchase = pendingOrderStore.get(orderKey);
            if (pendingPurchase != null) {
                checkAndPay(pendingPurchase);
            }
        }
    }

    /**
     * The network dialog is not closed here; verifyOrder closes it only once the network is
     * available.
     */
    private void dismissErrorDialogs() {
        if (payErrorDialog != null && payErrorDialog.isShowing()) {
            payErrorDialog.dismiss();
        }
        if (connectionErrorDialog != null && connectionErrorDialog.isShowing()) {
            connectionErrorDialog.dismiss();
        }
    }

    /**
     * Type 1 is the network dialog, 2 the verification failure dialog and 3 the Google Pay
     * connection dialog. Each one ignores back presses and outside touches, so the user must
     * choose a button, and each confirm resumes the pending verification.
     */
    private void showErrorDialog(final int errorType) {
        switch (errorType) {
            case 1:
                netErrorDialog = new MessageDialog(owner, R.string.dialog_net_error) {

                    @Override
                    public View createContentView(ViewGroup root) {
                        View rootView = super.createContentView(root);
                        setButtonText(App.getResString(R.string.str_checked_network), App.getResString(R.string.str_cancel));
                        return rootView;
                    }

                    @Override
                    public void onConfirmClick(View view) {
                        super.onConfirmClick(view);
                        resumePending(product);
                    }
                };
                netErrorDialog.setCancelable(false);
                netErrorDialog.setCanceledOnTouchOutside(false);
                netErrorDialog.show();
                break;
            case 2:
                payErrorDialog = new MessageDialog(owner, R.string.dialog_pay_net_error) {

                    @Override
                    public View createContentView(ViewGroup root) {
                        View rootView = super.createContentView(root);
                        setButtonText(App.getResString(R.string.btn_dialog_pay_success), App.getResString(R.string.btn_dialog_pay_error));
                        return rootView;
                    }

                    @Override
                    public void onConfirmClick(View view) {
                        super.onConfirmClick(view);
                        resumePending(product);
                    }

                    // Choosing the error button gives up the payment: the saved order and the
                    // pending purchase are removed.
                    @Override
                    protected void onCancelClick(View view) {
                        super.onCancelClick(view);
                        onPayFailed();
                    }

                };
                payErrorDialog.setCancelable(false);
                payErrorDialog.setCanceledOnTouchOutside(false);
                payErrorDialog.show();
                break;
            case 3:
                connectionErrorDialog = new MessageDialog(owner, R.string.dialog_connection_google_pay_error) {

                    @Override
                    public View createContentView(ViewGroup root) {
                        View rootView = super.createContentView(root);
                        setButtonText(App.getResString(R.string.str_checked_network), App.getResString(R.string.str_cancel));
                        return rootView;
                    }

                    @Override
                    public void onConfirmClick(View view) {
                        super.onConfirmClick(view);
                        resumePending(product);
                    }
                };
                connectionErrorDialog.setCancelable(false);
                connectionErrorDialog.setCanceledOnTouchOutside(false);
                connectionErrorDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Marks the flow as failed and drops the saved order id and pending entry for the current
     * product, so a later pay() starts a new order.
     */
    private void onPayFailed() {
        payFailed = true;
        saveOrderId(product, null);
        pendingOrderStore.remove(getOrderKey(product));
        dismissErrorDialogs();
    }

    /**
     * Fluent setter; onStart uses this product to resume a pending verification.
     */
    public PayViewController<T , lifecycleOwner> setProduct(ProductBean product) {
        this.product = product;
        return this;
    }

    @Override
    public void attach(lifecycleOwner activity) {
        super.attach(activity);
        ValidationUtils.checkPlayServices(activity);
        // The billing helper gets both listener fields, which already exist because field
        // initializers run before the constructor body.
        billingHelper = new GoogleBilling.Builder(activity).setDebug(false).setPurchaseCallback(payListener).setPurchaseListener(purchaseListener)
                .setLogger(payerr -> Logger.info(payerr)).build();
        pendingOrderStore = new PendingOrderStore(activity);
        orderApi = new PayApi(activity);
        // Also rechecks pending orders for every product, not only this controller's.
        OrderVerifier.verifyPendingOrders();
    }

    public void pay(final ProductBean product) {
        // 解决快速点击问题
        if(TapThrottle.isRecent(owner, 2000)) {
            return;
        }
        // Blocks a new purchase while a verification or its retry delay is running.
        if (isVerifying()) {
            ToastHelper.showError(R.string.toast_verifting);
            return;
        }
        // A stored pending purchase means an earlier payment may have gone through, so it is
        // checked once with the server before anything new is bought.
        final PendingPurchase pendingPurchase = pendingOrderStore.get(getOrderKey(product));
        if (pendingPurchase == null) {
            startPay(product);
        } else {
            // Clears an earlier failure so that it does not block the checks that follow.
            payFailed = false;
            paying = true;
            Logger.info("存在旧的订单，先和服务器再校验一次");
            showLoading(App.getResString(R.string.pay_waiting));
            ApiTask task = orderApi.verifyPayment(pendingPurchase, false).start(new ToastCallback() {
                @Override
                public void onSuccess(ApiResult result) {
                    boolean paySuccess = result.getBoolean("paySuccess", false);
                    if (paySuccess) {
                        consume(pendingPurchase);
                    } else {
                        // The server reports the order as unpaid: discard the stale pairing and
                        // order id, then begin a fresh purchase.
                        pendingOrderStore.remove(getOrderKey(product));
                        saveOrderId(product, null);
                        startPay(product);
                    }
                }

                @Override
                public void onFailure(ApiResult result, boolean showToast) {
                    // Failures always show a toast here, whatever the showToast argument says.
                    super.onFailure(result, true);
                    hideLoading();
                }

                @Override
                public void onFinish(ApiTask task) {
                    super.onFinish(task);
                    if (owner != null) owner.removeRequest(task);
                    // paying is cleared here even if consume or startPay is still in progress.
                    paying = false;
                    hideLoading();
                }
            });
            owner.addRequest(task);
        }
    }

    /**
     * True from the start of a verification until it succeeds, fails or runs out of attempts,
     * including the retry gaps.
     */
    public boolean isVerifying() {
        return paying;
    }

    /**
     * Consumes the verified purchase so the SKU can be bought again, then completes through
     * onConsumed.
     */
    private void consume(final PendingPurchase pendingPurchase) {
        if (pendingPurchase.getPurchase() != null) {
            billingHelper.consumePurchase(pendingPurchase.getPurchase().getPurchaseToken(), new GoogleBilling.ConsumeCallback() {

                @Override
                public void onConsumeSuccess(String purchaseToken) {
                    super.onConsumeSuccess(purchaseToken);
                    Logger.info("消耗成功");
                    onConsumed(product, pendingPurchase);
                }

                @Override
                public void onConsumeFailure(int responseCode) {
                    super.onConsumeFailure(responseCode);
                    // Response code 8 takes the same path as success, as the log text states.
                    if (responseCode == 8) {
                        Logger.info("消耗成功(上一次已经被消耗了)");
                        onConsumed(product, pendingPurchase);
                    } else {
                        Logger.info("消耗失败");
                        hideLoading();
                        // The pending entry is kept, so the dialog's confirm button verifies and
                        // consumes again.
                        showErrorDialog(3);
                    }
                }
            });
        } else {
            // With no billing purchase attached, nothing is consumed and the flow completes at
            // once.
            onConsumed(product, pendingPurchase);
        }
    }

    /**
     * Clears the saved order and the pending entry before notifying the listener, so the next
     * pay() starts a new order; the order id passed on comes from the pending purchase.
     */
    private void onConsumed(ProductBean bean, PendingPurchase pendingPurchase) {
        hideLoading();
        saveOrderId(product, null);
        String key = getOrderKey(product);
        pendingOrderStore.remove(key);
        if (callback != null) {
            callback.onPaySuccess(bean, pendingPurchase.getOrderId());
        }
    }

    private void startPay(ProductBean product) {
        this.product = product;
        queryUnconsumed(product);
    }

    /**
     * Clears a leftover unconsumed purchase of this SKU before a new order is created; because
     * pay() found no pending entry for it, it is consumed without server verification.
     */
    private void queryUnconsumed(@NonNull final ProductBean product) {
        owner.showLoading();
        Logger.info("发起支付之前 先查询未消耗");
        billingHelper.queryPurchases(new GoogleBilling.QueryCallback() {

            @Override
            public void onQueryResult(@Nullable List<Purchase> purchases) {
                super.onQueryResult(purchases);
                Purchase purchase = null;
                if (purchases != null) {
                    for (Purchase p : purchases) {
                        if (p.getSku().equals(product.getAndroidPurchaseId())) {
                            purchase = p;
                            break;
                        }
                    }
                }
                if (purchase == null) {
                    Logger.info("不存在未消耗，发起支付");
                    createOrder(product);
                } else {
                    Logger.info("支付前发现未消耗的商品，但是没有订单号，直接消耗了");
                    billingHelper.consumePurchase(purchase.getPurchaseToken(), new GoogleBilling.ConsumeCallback() {

                        @Override
                        public void onConsumeSuccess(String purchaseToken) {
                            super.onConsumeSuccess(purchaseToken);
                            Logger.info("消耗成功，发起支付");
                            createOrder(product);
                        }

                        @Override
                        public void onConsumeFailure(int responseCode) {
                            super.onConsumeFailure(responseCode);
                            // Code 8 is handled like success, as in consume.
                            if (responseCode == 8) {
                                Logger.info("支付前消耗成功(上一次已经被消耗了)");
                                createOrder(product);
                            } else {
                                Logger.info("支付前消耗失败");
                                owner.dismissProgressDialog();
                                hideLoading();
                                dismissErrorDialogs();
                                ToastHelper.showError(R.string.toast_connection_google_pay_error);
                            }
                        }

                    });
                }
            }

            @Override
            public void onQueryFailed() {
                super.onQueryFailed();
                Logger.info("消耗查询失败");
                hideLoading();
                dismissErrorDialogs();
                ToastHelper.showError(R.string.toast_connection_google_pay_error);
            }
        });
    }

    private void createOrder(@NonNull final ProductBean product) {
        // Creates the server order for the product id and payMethod; the order id is saved before
        // billing launches, so matchPurchase can pair the returned purchase with it.
        ApiTask task = orderApi.createOrder(product.getId(), payMethod).start(new ToastCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                super.onSuccess(result);
                OrderBean order = (OrderBean) result.getParcelable("order");
                saveOrderId(product, order.getId());
                // If the server's cash amount differs from the shown price, the product is updated
                // and billing waits for the user to confirm the new price; for example, shown 4.99
                // with server 5.99 sets 5.99 and opens the dialog.
                if (order.getCash() != product.getAndroidPrice()) {
                    product.setAndroidPrice(order.getCash());
                    showPriceChangeDialog(product, PayType.AUTH, order.getId(), null);
                } else {
                    billingHelper.launchPurchase(product.getAndroidPurchaseId());
                }
            }

            @Override
            public void onFinish(ApiTask task) {
                super.onFinish(task);
                if (owner != null) owner.removeRequest(task);
            }
        });
        owner.addRequest(task);
    }

    /**
     * Notifies the listener of the new price first, then shows a dialog whose confirm button
     * continues the purchase for PayType.AUTH.
     */
    private void showPriceChangeDialog(@NonNull final ProductBean product, @PayType final int payType, @NonNull final String orderId, final Object callbackArgs) {
        if (callback != null) {
            callback.onPriceChanged(product);
        }
        new BaseDialog(owner) {

            @Override
            public View createContentView(ViewGroup root) {
                ViewGroup rootView = (ViewGroup) LayoutInflater.from(owner).inflate(R.layout.dialog_pay_change, root, false);
                TextView content = (TextView) rootView.findViewById(R.id.tv_price);
                String productPriceStr = product.getAndroidPrice() + "";
                SpannableString spanStr = new SpannableString(owner.getString(R.string.dialog_pay_member_change_text, productPriceStr));
                // The price is highlighted at its first occurrence in the formatted text; for a
                // price of 5.99 the span covers the first "5.99" found.
                int start = spanStr.toString().indexOf(productPriceStr);
                int length = productPriceStr.length();
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFFFB5233);
                spanStr.setSpan(colorSpan, start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                content.setText(spanStr);
                return rootView;
            }

            @Override
            public void onConfirmClick(View view) {
                // Only AUTH launches billing; PLUS and GIFT just close the dialog.
                switch (payType) {
                    case PayType.AUTH:
                        billingHelper.launchPurchase(product.getAndroidPurchaseId());
                        break;
                    case PayType.PLUS:
                    case PayType.GIFT:
                        break;
                }
                super.onConfirmClick(view);
            }

        }.show();
    }

    /**
     * Each time the owner starts, any stored purchase for the current product is verified again;
     * the paying and payFailed checks in checkAndPay prevent a second run while one is active.
     */
    @Override
    public void onStart() {
        super.onStart();
        resumePending(product);
    }


}
