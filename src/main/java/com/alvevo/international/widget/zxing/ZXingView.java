package com.alvevo.international.widget.zxing;

import android.content.Context;
import android.util.AttributeSet;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * The QR scanner view of the scan screen (zxing_view): the camera preview that decodes codes and
 * hands each result to its ResultHandler.
 */
public class ZXingView extends ZXingScannerView {

    public ZXingView(Context context) {
        super(context);
    }

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
