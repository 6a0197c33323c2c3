/*
 * Shows a just-taken photo next to the example gesture image for its photo type, so the user can
 * compare the two before keeping the shot. The restart button only dismisses the dialog.
 */
package com.alvevo.international.business.register.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alvevo.international.R;
import com.alvevo.international.component.imageloader.ImageShape;
import com.alvevo.international.widget.dialog.TipDialog;
import com.alvevo.international.widget.image.AdoreImageView;

public class AuthPhotoConfirmDialog extends TipDialog {
    private final int photoType;
    private final String photoPath;

    public AuthPhotoConfirmDialog(Context context, String photoPath,int photoType) {
        super(context);
        this.photoType = photoType;
        this.photoPath = photoPath;
    }


    @Override
    protected int getLayoutRes(){
        return R.layout.dialog_auth_photo_confirm;
    }

    /**
     * The restart button calls this rather than dismiss() directly, so a subclass that overrides
     * close() changes what that button does.
     */
    protected void close(){
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //btn回拍
       contentView.findViewById(R.id.btn_restart).setOnClickListener(v -> {
           close();
       });
        AdoreImageView photoView = contentView.findViewById(R.id.iv_photo);
        // The shape is set before loading, so the photo is drawn as a plain rectangle.
        photoView.setOptionsByName(ImageShape.RECT);
        photoView.loadImage(photoPath);
        ImageView exampleView = contentView.findViewById(R.id.iv_example);
        // photoType picks the gesture example through AuthPhotoActivity.getGestureImage, which
        // returns the drawable resource shown beside the photo.
        exampleView.setImageResource(AuthPhotoActivity.getGestureImage(photoType));
    }
}
