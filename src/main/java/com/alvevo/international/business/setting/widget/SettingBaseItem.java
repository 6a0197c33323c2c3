/*
 * A settings row that inflates its own layout into itself and sets the title text from an XML
 * attribute. Subclasses change the layout by overriding getLayoutId and extend initView to find
 * their extra views once the base has inflated that layout and set the title. A title set later
 * with setTitle replaces the attribute value.
 */
package com.alvevo.international.business.setting.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.alvevo.international.R;
import com.alvevo.international.Styleables;
import com.alvevo.international.widget.font.TextView;

public class SettingBaseItem extends RelativeLayout {
    private TextView titleView;

    public SettingBaseItem(@NonNull Context context) {
        this(context, null);
    }

    public SettingBaseItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingBaseItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initView runs inside the constructor, so a subclass override runs before that subclass's
        // own field initializers; a field assigned there must have no initializer, or the
        // initializer overwrites it.
        initView(context, attrs);
    }

    protected void initView(@NonNull Context context, @Nullable AttributeSet attrs) {
        inflate(context, getLayoutId(), this);
        titleView = (TextView) findViewById(R.id.tv_title);

        // Index 0 is the first attribute of the SettingBaseItem styleable, read as the title;
        // getText gives null when the attribute is absent, so the layout's own text stays.
        TypedArray array = context.obtainStyledAttributes(attrs, Styleables.ComponentStyleables.SettingBaseItem);
        CharSequence text = array.getText(0);
        if (text != null && titleView != null) {
            titleView.setText(text);
        }
        // The TypedArray must be recycled once read, and nothing uses it after this line.
        array.recycle();
    }

    @LayoutRes
    protected int getLayoutId() {
        return R.layout.widget_setting_base;
    }

    public void setTitle(String text) {
        // Layouts without tv_title leave titleView null, making this call a no-op.
        if (titleView != null) {
            titleView.setText(text);
        }
    }
}
