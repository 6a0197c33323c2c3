/*
 * Rechecks purchases that were paid but not yet confirmed by the server, and does nothing when no
 * user is logged in. It reads every key in the pending-order store and sends each stored purchase
 * to the payment API for verification. An entry is deleted only when the server reports
 * paySuccess, so a negative answer or a failed request leaves it for a later run.
 */
package com.alvevo.international.business.register.core;

import com.alvevo.international.App;
import com.alvevo.international.api.PayApi;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.component.pay.google.PendingOrderStore;
import com.alvevo.international.component.pay.google.PendingPurchase;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.util.Logger;

import java.util.Set;

public class OrderVerifier {


    public static void verifyPendingOrders() {

        if (UserConfig.isLoggedIn()) {

            final PendingOrderStore pendingOrderStore = new PendingOrderStore(App.instance);
            Set<String> pendingOrders = pendingOrderStore.getKeys();
            if (!pendingOrders.isEmpty()) {
                PayApi orderApi = new PayApi(App.instance);
                for (String orderKey : pendingOrders) {
                    final PendingPurchase pendingPurchase = pendingOrderStore.get(orderKey);
                    if (pendingPurchase != null) {
                        // Verification is asynchronous, so the loop only starts the requests; each
                        // entry is removed later, inside its own callback.
                        orderApi.verifyPayment(pendingPurchase, false).start(new ToastCallback() {

                            @Override
                            public void onSuccess(ApiResult result) {
                                super.onSuccess(result);
                                boolean paySuccess = result.getBoolean("paySuccess", false);
                                Logger.info("后台和服务器校验订单：" + paySuccess);
                                if (paySuccess) {
                                    // A missing paySuccess flag defaults to false and keeps the
                                    // entry.
                                    pendingOrderStore.remove(orderKey);
                                }
                            }
                        });
                    }
                }
            }
        }
    }
}
