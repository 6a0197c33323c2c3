/*
 * Soft keyboard helpers that share one cached InputMethodManager. ensureInputMethodManager creates
 * it on first use, from the application context when given an Activity. Showing, hiding, the
 * editor action hook and the reflective field clearing all go through that cached manager.
 */
package com.alvevo.international.util.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Field;

/**
 * @ClassName KeyboardUtils
 * @Desc 键盘控制工具类
 */

public class KeyboardUtils {

    /**
     * Set once and never replaced, so every later call uses the manager obtained from the first
     * context passed in.
     */
    private static InputMethodManager inputMethodManager = null;

    public static void hideSoftInput(Context context, View view) {
        ensureInputMethodManager(context);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showSoftInput(Context context, View view) {
        ensureInputMethodManager(context);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void setOnSearchAction(Context context, final EditText editText, final Runnable action) {
        if (editText == null) {
            CrashReporter.reportInvalidArgument("editText 为空");
            return;
        }

        ensureInputMethodManager(context);

        // Reacts only to IME_ACTION_GO: it hides the keyboard, runs the action and consumes the
        // event. Other actions return false, so default handling goes on.
        editText.setOnEditorActionListener((v, actionId, event) -> {

            if (actionId == EditorInfo.IME_ACTION_GO) {
                hideSoftInput(context, editText);
                action.run();
                return true;
            }

            return false;
        });
    }

    private static synchronized void ensureInputMethodManager(Context context) {
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }

        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
    }

    public static void clearInputMethodFocus(Context activity) {
        if (activity != null) {
            KeyboardUtils.ensureInputMethodManager(activity);
            if (KeyboardUtils.inputMethodManager != null) {
                // Each named hidden field that holds a View created with the given context is set
                // to null. A View from any other context stops the loop. A failure on one field is
                // printed, and the loop moves to the next.
                String[] valueNames = {"mCurRootView", "mServedView", "mNextServedView"};
                for (String name : valueNames) {
                    try {
                        Field field = KeyboardUtils.inputMethodManager.getClass().getDeclaredField(name);
                        if (!field.isAccessible()) {
                            field.setAccessible(true);
                        }
                        Object object = field.get(KeyboardUtils.inputMethodManager);
                        if (object != null && object instanceof View) {
                            Context viewContext = ((View) object).getContext();
                            if (viewContext == activity) {
                                field.set(KeyboardUtils.inputMethodManager, null);
                            } else {
                                break;
                            }
                        }
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
            }
        }
    }
}
