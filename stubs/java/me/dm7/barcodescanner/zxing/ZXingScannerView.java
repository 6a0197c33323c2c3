package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Stand-in for dm77's barcode scanner view (me.dm7.barcodescanner:zxing). The camera is a device
 * and is not driven here: startCamera only marks the view as scanning. A preview frame handed to
 * onPreviewFrame (as the camera would) is decoded with zxing core; a found code goes, once, to the
 * result handler on the main thread, as in the library.
 */
public class ZXingScannerView extends FrameLayout implements Camera.PreviewCallback {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler resultHandler;
    private boolean scanning;
    private boolean flash;
    private boolean autoFocus = true;

    public ZXingScannerView(Context context) {
        super(context);
    }

    public ZXingScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        scanning = true;
    }

    public void stopCamera() {
        scanning = false;
    }

    public void setFlash(boolean flag) {
        flash = flag;
    }

    public void setAutoFocus(boolean state) {
        autoFocus = state;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        onPreviewFrame(data, size.width, size.height);
    }

    /** Decodes one NV21 frame of the given size. */
    public void onPreviewFrame(byte[] data, int width, int height) {
        if (!scanning || resultHandler == null) {
            return;
        }
        Result result;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return;
        }
        final ResultHandler handler = resultHandler;
        resultHandler = null;
        new Handler(Looper.getMainLooper()).post(() -> handler.handleResult(result));
    }
}
