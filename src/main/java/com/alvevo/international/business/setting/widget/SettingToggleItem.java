/*
 * A settings row with an on/off switch next to its title. Code changes the switch through
 * setToggleState, and each change is reported to one listener with a flag telling whether the
 * change came from code. The listening flag is shared between setToggleState and the callback
 * built in setOnToggleChanged.
 */
package com.alvevo.international.business.setting.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.alvevo.international.R;
import com.alvevo.international.widget.ToggleButton;

public class SettingToggleItem extends SettingBaseItem {
    private ToggleButton toggleButton;
    // false while the toggle state is being set from code
    private boolean listening = true;

    public SettingToggleItem(@NonNull Context context) {
        super(context);
    }

    public SettingToggleItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingToggleItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super.initView(context, attrs);
        // Has no field initializer, so the value assigned here during the base constructor
        // survives.
        toggleButton = (ToggleButton) findViewById(R.id.view_toggle);
    }

    public void setToggleState(boolean on, boolean animate) {
        // Any callback the button fires while this call runs reads listening as false and is
        // reported with fromUser false.
        listening = false;
        if (on) {
            toggleButton.setToggleOn(animate);
        } else {
            toggleButton.setToggleOff(animate);
        }
        // Restored so that later taps on the button are reported with fromUser true.
        listening = true;
    }

    public boolean isToggleOn() {
        // Reads the button's current state; nothing is cached here.
        return toggleButton.isToggleOn();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_setting_toggle;
    }

    public void setOnToggleChanged(OnToggleChangedListener listener) {
        // listening is read when the callback fires, not when it is registered; a second call
        // replaces the earlier wrapper on the button.
        toggleButton.setOnToggleChanged(on -> listener.onToggleChanged(this, on, listening));
    }

    public interface OnToggleChangedListener {
        /**
         * fromUser is false when the change came from setToggleState.
         */
        void onToggleChanged(SettingToggleItem toggleItem, boolean on, boolean fromUser);
    }
}
