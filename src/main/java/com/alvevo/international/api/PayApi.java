/*
 * Client for the product, order and payment endpoints of the app backend. Each public method
 * returns an unstarted ApiTask, and the caller must start it. Its doRequest posts to one path from
 * buildUrl and copies the HTTP outcome into the task's result with applyResult. Only when that
 * result is successful does it parse the JSON data with fastjson into beans stored in the result
 * under fixed keys. verifyPayment also writes to UserConfig, so besides returning a flag it
 * changes the cached registration step and the user's membership end time. createOrder and
 * verifyPayment both send the same fixed payType.
 */
package com.alvevo.international.api;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.BaseApi;
import com.alvevo.international.api.callback.RequestOptions;
import com.alvevo.international.component.pay.google.GooglePurchase;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.RegStep;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.common.NameValuePair;
import com.alvevo.international.model.bean.pay.GiftProduct;
import com.alvevo.international.model.bean.pay.OrderBean;
import com.alvevo.international.model.bean.pay.RegProduct;
import com.alvevo.international.model.bean.pay.VipProduct;
import com.alvevo.international.net.http.HttpResult;
import com.alvevo.international.util.DensityUtils;
import com.alibaba.fastjson.JSON;
import com.android.billingclient.api.Purchase;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("StaticFieldLeak")
public class PayApi extends BaseApi {

    public PayApi(Context context) {
        super(context);
    }

    /**
     * Stores the parsed VipProduct list under "products" and the permission strings under
     * "memberPermList". There is no presence check, so successful data must carry both arrays:
     * optJSONArray returns null for a missing key, and calling toString on that would throw.
     */
    public ApiTask getVipProducts() {
        ApiTask task = new ApiTask(context) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> pairs) {
                HttpResult httpResult = createHttpClient(context).post(buildUrl("product/member"), pairs);

                applyResult(result, httpResult);
                if (result.isSuccess()) {
                    JSONObject jResult = httpResult.getData();
                    List<VipProduct> products = JSON.parseArray(jResult.optJSONArray("products").toString(),
                            VipProduct.class);
                    // DensityUtils.toArrayList turns fastjson's List into the ArrayList that
                    // putParcelableArrayList takes.
                    result.putParcelableArrayList("products", DensityUtils.toArrayList(products));
                    List<String> memberPermList = JSON.parseArray(jResult.optJSONArray("memberPermList").toString(),
                            String.class);
                    result.putStringArrayList("memberPermList", new ArrayList<>(memberPermList));
                }
                return result;
            }
        };
        return task;
    }

    /**
     * The receipt is itself a JSON string holding the purchase's original JSON under "info" and
     * its signature under "signature". It is posted as one form field next to the Google order id.
     */
    public ApiTask verifyPayment(GooglePurchase googlePurchase, boolean showLoading) {
        ApiTask task = new ApiTask(context, RequestOptions.create().setShowLoading(showLoading)) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> pairs) {
                pairs.add(new NameValuePair("payType", 1));
                pairs.add(new NameValuePair("orderId", googlePurchase.getOrderId()));
                JSONObject jObj = new JSONObject();
                final Purchase purchase = googlePurchase.getPurchase();
                try {
                    jObj.put("info", purchase.getOriginalJson());
                    jObj.put("signature", purchase.getSignature());
                    // If building the receipt throws, the exception is only printed and the
                    // request still goes out without a "receipt" pair.
                    pairs.add(new NameValuePair("receipt", jObj.toString()));
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }

                HttpResult httpResult = createHttpClient(context).post(buildUrl("order/verifyPaymentResult"), pairs);
                applyResult(result, httpResult);
                if (result.isSuccess()) {
                    JSONObject jResult = httpResult.getData();
                    // The registration step is replaced only when the reply includes "step";
                    // otherwise the cached step is left as it was.
                    if (jResult.has("step")) {
                        JSONObject jStep = jResult.optJSONObject("step");
                        RegStep step = JSON.parseObject(jStep.toString(), RegStep.class);
                        UserConfig.setRegStep(step);
                    }
                    if (jResult.has("memberEndTime")) {
                        // This reads, edits and writes back the cached User, so all of its other
                        // fields are kept and only memberEndTime changes.
                        User user = UserConfig.getUser();
                        user.setMemberEndTime(jResult.optLong("memberEndTime"));
                        UserConfig.setUser(user);
                    }
                    // A successful HTTP result does not mean the payment went through. paySuccess
                    // is true only when "state" equals 1, and a missing state reads as 0, so it
                    // comes out false.
                    result.putBoolean("paySuccess", jResult.optInt("state") == 1);
                }
                return result;
            }
        };
        return task;
    }

    public ApiTask createOrder(final String productId, final int productType) {
        // setCancelable(false) is passed so this task runs with cancelling turned off. On success
        // the result holds the parsed OrderBean under "order", which must be present in the data.
        ApiTask task = new ApiTask(context, RequestOptions.create().setCancelable(false)) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> pairs) {
                pairs.add(new NameValuePair("productId", productId));
                pairs.add(new NameValuePair("productType", productType));
                pairs.add(new NameValuePair("payType", 1));
                HttpResult httpResult = createHttpClient(context).post(buildUrl("order/create"), pairs);
                applyResult(result, httpResult);
                if (result.isSuccess()) {
                    JSONObject jResult = httpResult.getData();
                    OrderBean orderBean = JSON.parseObject(jResult.optJSONObject("order").toString(),
                            OrderBean.class);
                    result.putParcelable("order", orderBean);
                }
                return result;
            }
        };
        return task;
    }

    /**
     * Only products with a vipDuration of 0 are candidates, and of those the one with the greatest
     * createTime wins. Because the comparison is strict, ties keep the earlier one in list order.
     * For example, [duration 0 at time 5, duration 30 at time 9, duration 0 at time 7] selects the
     * time-7 product. If no product has duration 0, "product" is never put, and a successful
     * result comes back with nothing under that key.
     */
    public ApiTask getRegProduct(boolean showLoading) {
        ApiTask task = new ApiTask(context, RequestOptions.create().setShowLoading(showLoading)) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> pairs) {
                HttpResult httpResult = createHttpClient(context).post(buildUrl("product/reg"), pairs);
                applyResult(result, httpResult);
                if (result.isSuccess()) {
                    JSONObject jResult = httpResult.getData();
                    List<RegProduct> products = JSON.parseArray(jResult.optJSONArray("products").toString(),
                            RegProduct.class);
                    RegProduct selected = null;
                    for (RegProduct product : products) {
                        if (product.getVipDuration() == 0) {
                            if (selected == null) {
                                selected = product;
                            } else if (product.getCreateTime() > selected.getCreateTime()) {
                                selected = product;
                            }
                        }
                    }
                    if (selected != null) {
                        result.putParcelable("product", selected);
                    }
                }
                return result;
            }
        };
        return task;
    }

    public ApiTask getGiftProducts() {
        RequestOptions options = RequestOptions.create();
        options.setShowLoading(false);
        ApiTask task = new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> pairs) {
                HttpResult httpResult = createHttpClient(context).post(buildUrl("product/gift"), pairs);
                applyResult(result, httpResult);
                if (result.isSuccess()) {
                    JSONObject jResult = httpResult.getData();
                    // A successful reply without "products" leaves the result successful but with
                    // no "list" entry, so readers must allow for it being absent.
                    if (jResult.has("products")) {
                        JSONArray jArr = jResult.optJSONArray("products");
                        List<GiftProduct> products = JSON.parseArray(jArr.toString(), GiftProduct.class);
                        result.putParcelableArrayList("list", DensityUtils.toArrayList(products));
                    }
                }
                return result;
            }
        };
        return task;
    }

    public ApiTask getUnconsumedOrders() {
        RequestOptions options = RequestOptions.create();
        options.setShowLoading(false);
        ApiTask task = new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> pairs) {
                HttpResult httpResult = createHttpClient(context).post(buildUrl("order/getUnConsumeGift"), pairs);
                applyResult(result, httpResult);
                if (result.isSuccess()) {
                    JSONObject jResult = httpResult.getData();
                    // The parsed OrderBean list is stored under "orders", and only when the reply
                    // contains that key.
                    if (jResult.has("orders")) {
                        JSONArray jArr = jResult.optJSONArray("orders");
                        List<OrderBean> products = JSON.parseArray(jArr.toString(), OrderBean.class);
                        result.putParcelableArrayList("orders", DensityUtils.toArrayList(products));
                    }
                }
                return result;
            }
        };
        return task;
    }
}
