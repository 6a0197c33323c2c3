/*
 * Lets a page consume touch events; returning true stops further dispatch.
 */
package com.alvevo.international.base;

import android.view.MotionEvent;

public interface TouchInterceptor {

	boolean onTouchEvent(MotionEvent event);
}
