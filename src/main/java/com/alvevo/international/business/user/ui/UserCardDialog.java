/*
 * Shows a compact profile card for one user in a dialog: nickname, age, height, constellation, a
 * sex icon and a circular avatar. The views are found and filled when createContentView inflates
 * the layout, in the order find views, bind text, load avatar. The signed-in user is read once at
 * construction and compared by sex to decide whether the button that opens the full profile page
 * appears; tapping it starts that page and dismisses the dialog.
 */
package com.alvevo.international.business.user.ui;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvevo.international.R;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.component.imageloader.ImageOptions;
import com.alvevo.international.component.imageloader.ImageRequest;
import com.alvevo.international.component.imageloader.ImageShape;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.Logger;
import com.alvevo.international.util.ProfileUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.dialog.BaseDialog;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.image.AdoreImageView;

public class UserCardDialog extends BaseDialog implements View.OnClickListener {

    private AdoreImageView headImage;
    private TextView nickView;
    private TextView districtView;
    private TextView heightView;
    private TextView ageView;
    private TextView constellationView;
    private ImageView sexIcon;
    private TextView otherCenterButton;

    private User viewedUser;
    private User currentUser;
    private int imageSize;

    private BaseActivity activity;

    /**
     * The viewed user must not be null, since every bind step reads it without a check. The
     * current user is captured here, so a later change to the signed-in account is not seen by
     * this dialog.
     */
    public UserCardDialog(BaseActivity activity, @NonNull User user) {
        super(activity);
        this.activity = activity;

        this.viewedUser = user;
        this.currentUser = UserConfig.getUser();

        setCanceledOnTouchOutside(true);
    }

    /**
     * The district view is always hidden. Age goes through the unit_age string resource, and
     * height is the raw number plus a cm suffix, so 170 reads 170cm. Only a sex value of 0 gets
     * the women icon; any other value gets the man icon.
     */
    private void bindUserInfo() {
        nickView.setText(viewedUser.getNick());
        districtView.setVisibility(View.GONE);
        ageView.setText(activity.getResources().getString(R.string.unit_age, String.valueOf(viewedUser.getAge())));
        heightView.setText(viewedUser.getHeight() + "cm");
        constellationView.setText(ProfileUtils.getConstellationName(viewedUser.getConstellation()));

        if (viewedUser.getSex() == 0) {
            sexIcon.setImageResource(R.drawable.ic_sex_women);
        } else {
            sexIcon.setImageResource(R.drawable.ic_sex_man);
        }
    }

    /**
     * When the imageSize field is zero or negative, the size falls back to the screen width,
     * quartered for a blurred avatar, so a 1080 px screen gives 1080, or 270 when blurred. Image
     * state 0 is the same test initViews uses to pick the blurred shape.
     */
    private void loadAvatar() {
        final boolean needBlur = viewedUser.getImgUrlState() == 0;
        int imageSize = this.imageSize;
        if (this.imageSize <= 0) {
            imageSize = ViewUtils.getAppScreenWidth();
            if (needBlur) {
                imageSize = imageSize / 4;
            }
        }
        ImageRequest request = new ImageRequest(viewedUser.getImgUrl(), imageSize, imageSize);
        // Without a cached image, fall back to a smaller request size
        if (ImageOptions.getCachedFile(request.getFinalUrl()) != null) {
            headImage.loadImage(request.getFinalUrl());
        } else {
            request.setWidth(DensityUtils.dp2px(90f)).setHeight(DensityUtils.dp2px(90f));
            headImage.loadImage(request.getFinalUrl());
        }
    }

    /**
     * FLAG_ACTIVITY_SINGLE_TOP lets an instance already on top receive the intent instead of a new
     * copy being created; the dialog dismisses itself only after the transition starts.
     */
    private void openOthersCenter() {
        Intent goToOthersCenterIntent = new Intent(activity, OthersCenterActivity.class);
        goToOthersCenterIntent.putExtra("user", viewedUser);
        goToOthersCenterIntent.putExtra("isrefresh", true);
        goToOthersCenterIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(goToOthersCenterIntent);
        activity.fadeRightTransition();
        dismiss();
    }

    /**
     * Sets the avatar shape before loadAvatar runs, and calls bindUserInfo and loadAvatar last
     * because both write to the views found here.
     */
    private void initViews(View rootView) {
        headImage = (AdoreImageView) rootView.findViewById(R.id.iv_head);
        if (viewedUser.getImgUrlState() == 0) {
            headImage.setOptionsByName(ImageShape.CIRCLE_BLUR);
        } else {
            headImage.setOptionsByName(ImageShape.CIRCLE);
        }
        headImage.getOptions().h(true).a(new com.allaren.image.shaper.CircleImageShaper().a(-1249551, DensityUtils.dp2px(2.0F)));
        districtView = (TextView) rootView.findViewById(R.id.tv_district);
        heightView = (TextView) rootView.findViewById(R.id.tv_height);
        ageView = (TextView) rootView.findViewById(R.id.tv_age);
        constellationView = (TextView) rootView.findViewById(R.id.tv_constellation);
        sexIcon = (ImageView) rootView.findViewById(R.id.iv_sex);
        nickView = (TextView) rootView.findViewById(R.id.tv_nick);
        otherCenterButton = (TextView) rootView.findViewById(R.id.btn_other_center);

        // INVISIBLE keeps the button's space in the layout, and the click listener is attached
        // only when the button is shown.
        if (viewedUser.getSex() == currentUser.getSex()) {
            otherCenterButton.setVisibility(View.INVISIBLE);
        } else {
            otherCenterButton.setVisibility(View.VISIBLE);
            otherCenterButton.setOnClickListener(this);
        }

        bindUserInfo();
        loadAvatar();
    }

    @Override
    public View createContentView(ViewGroup rootView) {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_user_card, rootView, false);
        initViews(contentView);
        return contentView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_other_center:
                openOthersCenter();
                break;
            default:
                break;
        }
    }

    /**
     * Logs each touch action code, then leaves handling to the dialog's default behaviour.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        Logger.debug("refreshHobby" + event.getAction());
        return super.onTouchEvent(event);
    }
}
