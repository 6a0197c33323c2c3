/*
 * Bottom sheet that lays out WheelView columns side by side above OK and cancel buttons. addColumn
 * records a wheel and attaches it at once if the container exists. Wheels added before onCreate
 * wait in columns and are attached by addPendingColumns once the layout is set. Button clicks go
 * through onClick to the onConfirm and onCancel hooks, which subclasses override and which cancel
 * the dialog by default.
 */
package com.alvevo.international.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.alvevo.international.R;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.WheelView;

import java.util.ArrayList;

public class PickerDialog extends Dialog implements View.OnClickListener {

    /**
     * Null until onCreate inflates the layout.
     */
    LinearLayout pickerContainer;

    private Context context;

    /**
     * Every added column, in the order added. Its positions match the container's children when
     * all of them came through addColumn.
     */
    ArrayList<WheelView> columns = new ArrayList<>();

    public PickerDialog(Context context) {
        super(context, R.style.theme_bottom_dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContext(context);
    }

    // Adds columns registered before the container existed
    private void addPendingColumns() {
        for (WheelView wv : columns) {
            // A wheel that already has a parent is skipped, so no column is attached twice.
            if (wv.getParent() == null) {
                pickerContainer.addView(wv);
            }
        }
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Removes the column at the same position from the container and from the list. This needs
     * onCreate to have run.
     */
    public void removeColumn(int index) {
        pickerContainer.removeViewAt(index);
        columns.remove(index);
    }

    protected void onConfirm(PickerDialog dialog) {
        dialog.cancel();
    }

    protected void onCancel(PickerDialog dialog) {
        dialog.cancel();
    }

    /**
     * Each column gets weight 1 over a wrap-content width, so the wheels share any leftover width
     * equally. The selected item is drawn in black.
     */
    public void addColumn(final WheelView loop) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1f;
        loop.setSelectedColor(Color.BLACK);
        loop.setLayoutParams(params);
        columns.add(loop);
        if (pickerContainer != null) {
            pickerContainer.addView(loop);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two button ids are handled; clicks from other views do nothing.
        switch (v.getId()) {
            case R.id.btn_ok:
                onConfirm(this);
                break;
            case R.id.btn_cancel:
                onCancel(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        ViewGroup contentLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_picker_scroll, null);

        // The layout must contain btn_cancel, btn_ok and loop_container, because they are used
        // without null checks.
        View btnCancel = contentLayout.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        ViewUtils.setDefaultScaleTouchFeedback(btnCancel);

        View btnConfirm = contentLayout.findViewById(R.id.btn_ok);
        btnConfirm.setOnClickListener(this);
        ViewUtils.setDefaultScaleTouchFeedback(btnConfirm);

        pickerContainer = (LinearLayout) contentLayout.findViewById(R.id.loop_container);

        setContentView(contentLayout, new ViewGroup.LayoutParams(ViewUtils.getAppScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));

        // Runs after setContentView, so columns added before creation appear.
        addPendingColumns();

        setCanceledOnTouchOutside(true);
    }

}
