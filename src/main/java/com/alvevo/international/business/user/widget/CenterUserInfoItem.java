/*
 * Header row showing a user's nickname and a line combining location and profession, with a
 * membership badge after the nickname for members. setUser stores the user and redraws; a null
 * user hides the row.
 */
package com.alvevo.international.business.user.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.alvevo.international.R;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ProfileUtils;
import com.alvevo.international.widget.font.TextView;

public class CenterUserInfoItem extends RelativeLayout {

    private final TextView nickView;
    private final TextView locationView;

    private User user;

    public CenterUserInfoItem(@NonNull Context context) {
        this(context, null);
    }

    public CenterUserInfoItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CenterUserInfoItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 15dp padding on every side is applied to the row itself, before the layout is inflated
        // into it.
        int padding = DensityUtils.dp2px(15.0F);
        setPadding(padding, padding, padding, padding);

        inflate(context, getLayoutId(), this);

        locationView = (TextView) findViewById(R.id.tv_location);
        nickView = (TextView) findViewById(R.id.tv_nick);
    }

    private void refreshViews() {
        if (user == null) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            nickView.setText(user.getNick());
            locationView.setText(ProfileUtils.getLocationAndProfession(user));
            // The badge sits at the end of the nickname. For non-members all compound drawables
            // are cleared, so a badge left from an earlier setUser call does not remain.
            if (user.isMember()) {
                Drawable plusV = getResources().getDrawable(R.drawable.ic_plus_v_new);
                nickView.setCompoundDrawablesWithIntrinsicBounds(null, null, plusV, null);
            } else {
                nickView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }

    @LayoutRes
    protected int getLayoutId() {
        return R.layout.widget_user_info;
    }

    public void setUser(User user) {
        this.user = user;
        refreshViews();
    }
}
