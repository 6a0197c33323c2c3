package com.alvevo.international.widget.toast;

import android.support.annotation.NonNull;
import android.view.View;

import com.alvevo.international.App;
import com.alvevo.international.R;

/**
 * 简单信息的Toast
 */
public class DataToast extends BaseToast {

    protected DataClickListener dataClickListener;
    protected Object data;

    public static DataToast makeText(CharSequence text, @NonNull DataToast.DataClickListener listener, @NonNull Object data) {
        DataToast toast = new DataToast();
        toast.setText(text);
        toast.data = data;
        toast.setListener(listener);
        return toast;
    }

    public static DataToast makeErrorText(CharSequence text, DataClickListener listener, Object data) {
        return (DataToast) makeText(text, listener, data).setBackgroundColor(App.context.getResources().getColor(R.color.toast_bg_error));
    }

    /**
     * click toast or result data
     */
    public DataToast setListener(DataClickListener listener) {
        this.dataClickListener = listener;
        if (listener != null) {
            // The lambda reads dataClickListener and data at tap time, so later setData or
            // setListener calls change what a tap delivers without registering again. A null
            // listener leaves any earlier click handler in place, and that handler then does
            // nothing.
            setOnClickListener(view -> {
                if (dataClickListener != null) {
                    dataClickListener.onClick(data, view);
                }
            });
        }
        return this;
    }

    public DataToast setData(Object data) {
        this.data = data;
        return this;
    }

    public interface DataClickListener<D> {
        void onClick(D data, View view);
    }
}
