/*
 * Holds the drawable resource id SwipeBackLayout loads for its edge shadow.
 */
package com.allaren.swipeback;

public final class SwipeResources {

    public static final class ShadowResources {
        public static final int shadow_left = 2131231340;
    }
}
