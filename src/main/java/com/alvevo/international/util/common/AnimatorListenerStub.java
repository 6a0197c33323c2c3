package com.alvevo.international.util.common;

import android.animation.AnimatorListenerAdapter;

/**
 * @ClassName AnimatorListenerStub
 */

public class AnimatorListenerStub extends AnimatorListenerAdapter {
}
