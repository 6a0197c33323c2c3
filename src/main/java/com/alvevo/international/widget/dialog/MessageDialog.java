/*
 * Confirm/cancel dialog with an optional message, shown inside BaseDialog's frame.
 * createContentView inflates the layout, hides the message view when the text is empty and makes
 * the confirm label bold. It keeps both buttons so their labels can be changed later. BaseDialog
 * binds their clicks, which dismiss the dialog by default.
 */
package com.alvevo.international.widget.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvevo.international.R;
import com.alvevo.international.widget.font.TextView;

public class MessageDialog extends BaseDialog {

    protected TextView confirmButton;
    protected TextView cancelButton;

    private TextView messageView;

    private CharSequence message;

    public MessageDialog(Context context, @StringRes int messageRes) {
        // Resolves the string resource immediately, through the context.
        this(context, context.getResources().getString(messageRes));
    }

    public MessageDialog(Context context, CharSequence message) {
        super(context);
        this.message = message;
    }

    @LayoutRes
    protected int getLayoutRes() {
        return R.layout.dialog_confirm;
    }

    @Override
    public View createContentView(ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(getLayoutRes(), parent, false);

        messageView = (TextView) view.findViewById(R.id.tv_text);
        // Empty or null text hides the message view with GONE, so it takes no space.
        if (!TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }
        confirmButton = (TextView) view.findViewById(R.id.btn_confirm);
        // Keeps the current typeface and adds bold to it.
        confirmButton.setTypeface(confirmButton.getTypeface(), Typeface.BOLD);
        cancelButton = (TextView) view.findViewById(R.id.btn_cancel);
        return view;
    }

    /**
     * Works only after createContentView has run, when the dialog is created, because the button
     * fields are set there.
     */
    public MessageDialog setButtonTextRes(@StringRes int textResId, @StringRes int cancelResId) {
        confirmButton.setText(textResId);
        cancelButton.setText(cancelResId);
        return this;
    }

    public MessageDialog setButtonText(CharSequence text, CharSequence cancelText) {
        // Changes the labels only when both texts are non-empty; otherwise both buttons keep their
        // current text.
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(cancelText)) {
            confirmButton.setText(text);
            cancelButton.setText(cancelText);
        }
        return this;
    }

}
