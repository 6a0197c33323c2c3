/*
 * Loading dialog that shows a message and an animated image inside BaseDialog's frame.
 * createContentView, called from BaseDialog.onCreate, inflates the layout, sets a display listener
 * on the image view and loads imageRes into it. setMessage updates the text at once when the view
 * exists; otherwise the text is stored and applied at creation.
 */
package com.alvevo.international.widget.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvevo.international.R;
import com.alvevo.international.util.common.ImageRequestAdapter;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.image.AdoreImageView;
import com.allaren.image.drawable.AnimatedGif;
import com.allaren.image.decode.ImageInfo;
import com.allaren.image.request.ImageSource;

public class LoadingDialog extends BaseDialog {

    private TextView messageView;
    private AdoreImageView loadingImage;
    private CharSequence message;
    /**
     * Drawable resource for the loading image. A value of 0 means no image is loaded.
     */
    private int imageRes;

    public LoadingDialog(Context context, CharSequence message) {
        // Uses the gif_loading drawable as the image.
        this(context, message, R.drawable.gif_loading);
    }

    public LoadingDialog(Context context, CharSequence message, @DrawableRes int loadingRes) {
        super(context);
        this.message = message;
        this.imageRes = loadingRes;
    }

    @LayoutRes
    protected int getLayoutRes() {
        return R.layout.dialog_loading;
    }

    @Override
    public View createContentView(ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(getLayoutRes(), parent, false);

        messageView = (TextView) view.findViewById(R.id.tv_text);
        loadingImage = (AdoreImageView) view.findViewById(R.id.iv_loading);
        // The callback lets ImageRequestAdapter run first, then acts only on drawables of type
        // AnimatedGif.
        loadingImage.setDisplayListener(new ImageRequestAdapter() {
            @Override
            public void onCompleted(Drawable drawable, ImageSource imageSource, ImageInfo imageRequest) {
                super.onCompleted(drawable, imageSource, imageRequest);
                if (drawable instanceof AnimatedGif) {
                    ((AnimatedGif) drawable).a(0);
                }
            }
        });
        loadingImage.getOptions().a(true);

        // The message is applied only when the layout has a tv_text view.
        if (messageView != null) {
            messageView.setText(message);
        }

        if (imageRes != 0) {
            loadingImage.displayResourceImage(imageRes);
        }

        return view;
    }

    /**
     * Before the dialog is created messageView is null, so the text is only stored and
     * createContentView applies it later.
     */
    public LoadingDialog setMessage(CharSequence message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
        return this;
    }
}
