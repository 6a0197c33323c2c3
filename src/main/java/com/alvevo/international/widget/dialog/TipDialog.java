/*
 * Notice dialog with one button, a main message and an optional sub-message, shown inside
 * BaseDialog's frame. The texts are passed to the constructor and applied by createContentView
 * when the dialog is created. A null text or a missing view leaves the layout's default.
 */
package com.alvevo.international.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvevo.international.R;
import com.alvevo.international.widget.font.TextView;

public class TipDialog extends BaseDialog {

    protected TextView messageView;

    protected TextView confirmButton;

    protected TextView subMessageView;

    private CharSequence message;

    private CharSequence subMessage;

    private CharSequence buttonText;

    public TipDialog(Context context) {
        super(context);
    }

    /**
     * The argument order is message, button text, then sub-message.
     */
    public TipDialog(Context context, CharSequence message, CharSequence buttonText, CharSequence subMessage) {
        super(context);
        this.message = message;
        this.subMessage = subMessage;
        this.buttonText = buttonText;
    }

    @LayoutRes
    protected int getLayoutRes() {
        return R.layout.dialog_tip;
    }

    @Override
    public View createContentView(ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(getLayoutRes(), parent, false);

        messageView = (TextView) view.findViewById(R.id.tv_text);
        subMessageView = (TextView) view.findViewById(R.id.tv_sub_text);
        confirmButton = (TextView) view.findViewById(R.id.btn_confirm);

        if (messageView != null && message != null) {
            messageView.setText(message);
        }

        // The sub-message view is made visible only when there is non-empty text; otherwise it
        // keeps the visibility set in the layout.
        if (!TextUtils.isEmpty(subMessage) && subMessageView != null) {
            subMessageView.setText(subMessage);
            subMessageView.setVisibility(View.VISIBLE);
        }

        // A null label keeps the layout's button text.
        if (confirmButton != null && buttonText != null) {
            confirmButton.setText(buttonText);
        }

        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
