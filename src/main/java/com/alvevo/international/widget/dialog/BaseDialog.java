/*
 * Base for dialogs centered on screen. onCreate inflates the dialog_alert frame and asks the
 * subclass for a content view through createContentView. It wires any btn_confirm and btn_cancel
 * found in that view to onConfirmClick and onCancelClick, and turns its direct Checkable children
 * into a single-choice group, before adding the view to the frame. Window focus changes are passed
 * on to the onFocusGained and onFocusLost hooks. When createContentView returns null, the frame is
 * shown empty and nothing is bound.
 */
package com.alvevo.international.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Checkable;

import com.alvevo.international.R;

import java.util.ArrayList;

public abstract class BaseDialog extends Dialog {

    protected View contentView;

    /**
     * Holds the Checkable direct children of the content view, in child order. onCreate clears and
     * refills it, so positions in it match selectedIndex.
     */
    final ArrayList<Checkable> checkables = new ArrayList<>();

    public BaseDialog(Context context) {
        super(context, R.style.theme_default_dialog);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Returns null by default, which makes onCreate skip all binding. Overrides should inflate
     * against parent without attaching, because onCreate adds the returned view itself and a view
     * that already has a parent cannot be added again.
     */
    public View createContentView(ViewGroup parent) {
        return null;
    }

    public void onConfirmClick(View view) {
        dismiss();
    }

    protected void onCancelClick(View view) {
        dismiss();
    }

    protected void onFocusGained() {

    }

    protected void onFocusLost() {

    }

    /**
     * Either button id may be missing from the content view; a missing one is skipped and gets no
     * listener.
     */
    protected void bindButtons(View parent) {
        View btnConfirm = parent.findViewById(R.id.btn_confirm);
        if (btnConfirm != null) {
            btnConfirm.setOnClickListener(this::onConfirmClick);
        }

        View btnCancel = parent.findViewById(R.id.btn_cancel);
        if (btnCancel != null) {
            btnCancel.setOnClickListener(this::onCancelClick);
        }
    }

    /**
     * Position in checkables of the last clicked Checkable. It stays 0 until a click happens.
     */
    private int selectedIndex;

    /**
     * Only direct children are scanned; Checkables nested deeper are not grouped.
     */
    private void bindCheckables(final ViewGroup parent) {
        View view;
        for (int i = 0; i < parent.getChildCount(); i++) {
            view = parent.getChildAt(i);
            if (view instanceof Checkable) {
                Checkable checkable = (Checkable) view;
                checkables.add(checkable);
                // Checkable children behave like a single-choice group
                view.setOnClickListener(v -> {
                    checkable.setChecked(true);
                    // Example: with three Checkable children, clicking the third checks it, sets
                    // selectedIndex to 2 and unchecks the other two.
                    selectedIndex = checkables.indexOf(checkable);
                    for (Checkable c : checkables) {
                        if (c != checkable) {
                            c.setChecked(false);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        // Inflated without a parent, so the frame's size comes from the LayoutParams passed to
        // setContentView below.
        ViewGroup contentLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_alert, null);

        contentView = createContentView(contentLayout);
        if (contentView != null) {
            bindButtons(contentView);
            if (contentView instanceof ViewGroup) {
                // Clearing first keeps the list from gaining duplicates if onCreate runs again on
                // the same dialog.
                checkables.clear();
                bindCheckables((ViewGroup) contentView);
            }
            contentLayout.addView(contentView);
        }

        setContentView(contentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @CallSuper
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The super call comes before the hooks, so window state is updated before subclasses
        // react.
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            onFocusGained();
        } else {
            onFocusLost();
        }
    }
}
