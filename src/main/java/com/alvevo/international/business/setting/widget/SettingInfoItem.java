/*
 * A settings row with a second line of text under the title. It inflates the info layout through
 * getLayoutId and, after the base setup, finds the subtitle view. Callers fill that view with a
 * string or a string resource.
 */
package com.alvevo.international.business.setting.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;

import com.alvevo.international.R;

/**
 * Desc: 设置信息布局
 */
public class SettingInfoItem extends SettingBaseItem {
    /**
     * Held as the platform TextView type, unlike the base's font TextView, so any TextView with id
     * tv_subtitle fits.
     */
    private android.widget.TextView subtitleView;

    public SettingInfoItem(@NonNull Context context) {
        super(context);
    }

    public SettingInfoItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingInfoItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super.initView(context, attrs);
        // super.initView has already inflated widget_setting_info through the overridden
        // getLayoutId, so tv_subtitle can be found here.
        subtitleView = (android.widget.TextView) findViewById(R.id.tv_subtitle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_setting_info;
    }

    public void setSubTitle(@StringRes int subTitleRes) {
        // The resource is resolved to text, then passed to the String overload; an unknown id
        // makes getString throw.
        setSubTitle(getResources().getString(subTitleRes));
    }

    public void setSubTitle(String subTitle) {
        // A null view, when the layout lacks tv_subtitle, turns this into a no-op.
        if (subtitleView != null) {
            subtitleView.setText(subTitle);
        }
    }
}
