/*
 * Callback a pay controller uses to report a changed price and a verified, consumed purchase.
 */
package com.alvevo.international.business.register.core;

import com.alvevo.international.model.bean.pay.ProductBean;

public interface ProductPayListener {

    void onPriceChanged(ProductBean bean);

    void onPaySuccess(ProductBean bean, String orderId);

}
