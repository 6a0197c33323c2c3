/*
 * Source-retained int constants naming the three payment kinds used as payMethod and payType.
 */
package com.alvevo.international.business.register.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PayType {
    int AUTH = 0;
    int PLUS = 1;
    int GIFT = 2;
}
