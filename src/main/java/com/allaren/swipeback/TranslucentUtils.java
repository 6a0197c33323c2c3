/*
 * Helpers for the swipe-back layouts: dp-to-pixel conversion, walking a context chain to its
 * activity, and reflective calls to hidden Activity methods that switch a window to or from
 * translucent. The to-translucent path picks a variant by API level, looks up the hidden listener
 * interface and method once and caches them in static fields, and passes a dynamic proxy that
 * forwards calls on that interface to a TranslucentListener. Each conversion attempt records
 * success or failure in a static flag that SwipeBackHelper reads when choosing a layout.
 */
package com.allaren.swipeback;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.util.TypedValue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 处理透明
 */
class TranslucentUtils {

    static int dpToPx(Context context, float dp) {
        // The result is truncated toward zero; e.g. 18dp at density 2.5 gives 45px.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dp,
                context.getResources().
                        getDisplayMetrics()));
    }

    /**
     * Unwraps ContextWrapper layers recursively until an Activity is found; returns null for a
     * null context or any other kind.
     */
    static Activity findActivity(Context context) {
        if (context == null) {
            return null;
        }

        if (context instanceof Activity) {
            return (Activity) context;
        }

        if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    /**
     * Calls the hidden Activity method reflectively. Any Throwable is caught, passed to
     * ThrowableExtension.printStackTrace, and not rethrown.
     */
    public static void convertFromTranslucent(Activity activity) {
        try {
            Method m = Activity.class.getDeclaredMethod("convertFromTranslucent");
            m.setAccessible(true);
            m.invoke(activity);
        } catch (Throwable e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public static void convertToTranslucent(Activity activity, TranslucentListener listener) {
        // From Lollipop the hidden method also takes the activity's options, so a separate path
        // fetches them first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            convertToTranslucentWithOptions(activity, listener);
        } else {
            convertToTranslucentLegacy(activity, listener);
        }
    }

    /**
     * Static and shared by all callers; every conversion attempt overwrites it.
     */
    private static boolean convertFailed = false;

    public static boolean isConvertFailed() {
        return convertFailed;
    }

    /**
     * Cached after the first successful lookup; each conversion path fills it with the method
     * matching its own parameter list.
     */
    private static Method convertToTranslucentMethod;
    private static Class<?> translucentListenerClass;

    public static void convertToTranslucentLegacy(Activity activity, TranslucentListener listener) {
        try {
            if (convertToTranslucentMethod == null) {
                if (translucentListenerClass == null) {
                    // The hidden nested listener interface is found by a simple-name match, since
                    // it cannot be referenced directly.
                    Class<?>[] classes = Activity.class.getDeclaredClasses();
                    for (Class<?> cls : classes) {
                        if (cls.getSimpleName().contains("TranslucentConversionListener")) {
                            translucentListenerClass = cls;
                            break;
                        }
                    }
                }

                convertToTranslucentMethod =
                        Activity.class.getDeclaredMethod("convertToTranslucent", translucentListenerClass);
                convertToTranslucentMethod.setAccessible(true);
            }

            // With no listener the hidden method receives null instead of a proxy.
            Object obj = null;
            if (translucentListenerClass != null && listener != null) {
                TranslucentInvocationHandler handler = new TranslucentInvocationHandler();
                // The proxy implements the hidden interface, so the platform's call on it reaches
                // the TranslucentListener.
                obj = Proxy.newProxyInstance(translucentListenerClass.getClassLoader(),
                        new Class<?>[]{translucentListenerClass}, handler);
                handler.setListener(listener);
            }

            convertToTranslucentMethod.invoke(activity, obj);
            // Success clears the failure flag; any Throwable, including a missing method, sets it
            // and is printed but not rethrown.
            convertFailed = false;
        } catch (Throwable e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            convertFailed = true;
        }
    }

    private static Method getActivityOptionsMethod;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void convertToTranslucentWithOptions(Activity activity,
                                                        TranslucentListener listener) {
        try {
            if (getActivityOptionsMethod == null) {
                getActivityOptionsMethod = Activity.class.getDeclaredMethod("getActivityOptions");
                getActivityOptionsMethod.setAccessible(true);
            }

            // The activity's options are passed unchanged to the conversion call below.
            Object options = getActivityOptionsMethod.invoke(activity);

            if (convertToTranslucentMethod == null) {
                if (translucentListenerClass == null) {
                    Class<?>[] classes = Activity.class.getDeclaredClasses();
                    for (Class<?> cls : classes) {
                        // Tries a prefix match on the simple name first, then a contains match if
                        // that finds nothing.
                        if (cls.getSimpleName().startsWith("TranslucentConversionListener")) {
                            translucentListenerClass = cls;
                            break;
                        }
                    }
                }

                if (translucentListenerClass == null) {
                    Class<?>[] classes = Activity.class.getDeclaredClasses();
                    for (Class<?> cls : classes) {
                        if (cls.getSimpleName().contains("TranslucentConversionListener")) {
                            translucentListenerClass = cls;
                            break;
                        }
                    }
                }

                convertToTranslucentMethod =
                        Activity.class.getDeclaredMethod("convertToTranslucent", translucentListenerClass,
                                ActivityOptions.class);
                convertToTranslucentMethod.setAccessible(true);
            }

            Object obj = null;
            if (translucentListenerClass != null && listener != null) {
                TranslucentInvocationHandler handler = new TranslucentInvocationHandler();
                obj = Proxy.newProxyInstance(translucentListenerClass.getClassLoader(),
                        new Class<?>[]{translucentListenerClass}, handler);
                handler.setListener(listener);
            }

            convertToTranslucentMethod.invoke(activity, obj, options);
            convertFailed = false;
        } catch (Throwable e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            convertFailed = true;
        }
    }

    public interface TranslucentListener {
        void onTranslucentConverted(boolean isTranslucent);
    }

    /**
     * Forwards every call on the proxy, whatever the method or arguments, to the listener as
     * onTranslucentConverted(true) and returns null.
     */
    private static class TranslucentInvocationHandler implements InvocationHandler {

        private TranslucentListener listener;

        TranslucentInvocationHandler() {

        }

        public void setListener(TranslucentListener listener) {
            this.listener = listener;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            listener.onTranslucentConverted(true);
            return null;
        }
    }
}
