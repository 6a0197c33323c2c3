/*
 * Holds a source-retained marker annotation, placed on the transition field of
 * FragmentContainerActivity.
 */
package com.alvevo.international.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class FragmentActivityHelper {

    @Retention(RetentionPolicy.SOURCE)
    public @interface TRANSITION_ANIM {
    }

}
