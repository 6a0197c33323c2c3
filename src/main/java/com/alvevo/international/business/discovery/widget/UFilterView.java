/*
 * A filter panel for a people search: it shows and edits age, height, weight, income,
 * constellation, degree, smoking, drinking, pet and distance criteria, and refreshes the user's
 * current location. bindFilter supplies one UserFilterEvent that every row label, picker and the
 * distance seek bar read and change in place. A tap on a row goes through onClick to an onClickX
 * handler; every handler except age first passes checkPlusVMember, then builds a PickerDialog with
 * createPickerDialog. Confirming the dialog writes back to the filter and repaints that row. Range
 * rows use two linked wheels, and the second wheel is rebuilt each time the first moves. The
 * filter button hands the live filter to a FilterListener, while reset binds a fresh one, and a
 * location lookup runs one second after each bind.
 */
package com.alvevo.international.business.discovery.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.api.UserApi2;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.business.self.ui.PlusVActivity;
import com.alvevo.international.business.user.location.LocationCallback;
import com.alvevo.international.business.user.location.LocationUtils;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.UserLocation;
import com.alvevo.international.model.event.UserFilterEvent;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.Logger;
import com.alvevo.international.util.ProfileUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.analytics.AnalyticsEvents;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.WheelView;
import com.alvevo.international.widget.dialog.MessageDialog;
import com.alvevo.international.widget.dialog.PickerDialog;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.toast.ToastHelper;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers must call bindFilter before the panel is shown or tapped, because the update methods and
 * pickers use filter without a null check; only the distance seek listener guards against null.
 */
public class UFilterView extends RelativeLayout implements View.OnClickListener {
    private TextView currentCityView;
    private View currentCityLayout;
    private TextView heightView; // 身高
    private TextView weightView; // 体重
    private TextView ageView; // 年龄
    private TextView incomeView; // 年收入
    private TextView constellationView; // 星座
    private TextView degreeView; // 学历
    private TextView smokeView; // 抽烟
    private TextView drinkView; // 喝酒
    private TextView petView; // 宠物
    /**
     * Its progress is written straight into filter while dragging, and updateDistance pushes the
     * stored value back into it.
     */
    private IndicatorSeekBar distanceSeekBar; // 距离

    /**
     * Set once in initView. A row is drawn in highlightColor with its value when its filter field
     * is set, and in blackColor with unlimitedText when it is not; single choices are unset below
     * 0 and ranges when the minimum is not positive.
     */
    private int blackColor;
    private int highlightColor;
    private String unlimitedText; // 不限

    /**
     * Filled by loadUser, which initView calls. It is read for membership checks and for the
     * location that refreshLocationState shows, and refreshLocationState uses it without a null
     * check.
     */
    private User user;

    /**
     * initAgePicker replaces this wheel each time the first age wheel moves. The dialog's confirm
     * reads whichever instance was built last, and column 1 of the dialog is swapped to match.
     */
    private WheelView ageTwoLevelPicker; // 年龄 二级菜单 picker
    /**
     * Holds the selected index inside the second wheel, which is one less than the max-minus-min
     * gap. It is taken from the filter only while it is 0. After that it is kept across rebuilds
     * and across dialogs, so moving the first wheel keeps the same gap.
     */
    private int ageOffset = 0; // 年龄 两个 picker 的差值
    private WheelView heightTwoLevelPicker; // 身高 二级菜单 picker
    /**
     * Same role as ageOffset, for the height wheels.
     */
    private int heightOffset = 0; // 身高 两个 picker 的差值
    private WheelView weightTwoLevelPicker; // 体重 二级菜单 picker
    /**
     * Same role as ageOffset, for the weight wheels.
     */
    private int weightOffset = 0; // 体重 两个 picker 的差值

    /**
     * The caller's own object, not a copy. Pickers and the seek bar change it in place, and
     * getUserFilterTemp and the filter button hand out this same reference.
     */
    private UserFilterEvent filter; // 筛选值

    /**
     * Called only from the filter button; it may stay null, and then that button does nothing.
     */
    private FilterListener listener;

    /**
     * Seeded from LocationUtils when the view is built, and replaced when a location refresh
     * reports an address.
     */
    private Address address = LocationUtils.getAddress();
    private Location location = LocationUtils.getLocation();

    public UFilterView(@NonNull Context context) {
        this(context, null);
    }

    public UFilterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor chains here, so each path inflates the layout and looks up the views in
     * initView before any bind.
     */
    public UFilterView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Callers pass the stored option plus one, because index 0 is the unlimitedText entry placed
     * in front. A stored -1 therefore lands on 0, and anything below -1 falls back to
     * defaultIndex. Returns the index actually applied.
     */
    private int setPickerIndex(WheelView wheelView, int currentIndex, int defaultIndex) {
        if (currentIndex < 0) {
            currentIndex = defaultIndex;
        }
        wheelView.setInitIndex(currentIndex);
        return currentIndex;
    }

    /**
     * Disables the tapped view, and through state 2 the city row, while a lookup runs. The view is
     * enabled again by onStop, onStart or onLocationChanged. Each callback passes its own state
     * code to refreshLocationState, which hands it to LocationUtils for display.
     */
    private void refreshLocation(View view) {
        view.setEnabled(false);
        refreshLocationState(2);
        LocationUtils.requestLocationWithCache(DensityUtils.getHost(getContext()), true,
                new LocationCallback() {
                    @Override
                    public void onNoLocation() {
                        refreshLocationState(3);
                    }

                    @Override
                    public void onLocation(Location location) {
                        // A fix with no address only changes the shown state; it does not change
                        // the address and location fields.
                        refreshLocationState(6);
                    }

                    @Override
                    public void onLocationAddress(Location location, Address address) {
                        // This is the only callback that records the new fix and address. It then
                        // uploads them as a UserLocation, and the state shown afterwards depends
                        // on whether the upload succeeds or fails.
                        UFilterView.this.address = address;
                        UFilterView.this.location = location;
                        new UserApi2(getContext()).setLocation(new UserLocation(location, address))
                                .start(new ToastCallback() {
                                    // The super calls run first, so ToastCallback's own handling
                                    // happens before the state changes.
                                    @Override
                                    public void onSuccess(ApiResult result) {
                                        super.onSuccess(result);
                                        refreshLocationState(1);
                                    }

                                    @Override
                                    public void onFailure(ApiResult result, boolean showToast) {
                                        super.onFailure(result, showToast);
                                        refreshLocationState(7);
                                    }
                                });
                    }

                    @Override
                    public void onStop() {
                        // Ending the lookup re-enables the view that refreshLocation disabled.
                        refreshLocationState(4);
                        view.setEnabled(true);
                    }

                    @Override
                    public void onLocationChanged(@Nullable Location location) {
                        // A null fix shows an error toast and state 5. The view is enabled again
                        // in both cases.
                        if (location == null) {
                            ToastHelper.showError(R.string.reg_location_disable);
                            refreshLocationState(5);
                        }
                        view.setEnabled(true);
                    }

                    @Override
                    public void onStart() {
                        // Re-enables the view right away, so the row can be tapped again before
                        // the lookup finishes.
                        refreshLocationState(5);
                        view.setEnabled(true);
                    }
                });
    }

    /**
     * The argument is the first wheel's index, not a weight. Index i shows 29+i kg, so start =
     * i+30, one above the chosen minimum. Example: 60kg is index 31, so the second wheel runs from
     * 61kg to 200kg. Index 0 (unlimited) gives a single empty entry, and confirm then never reads
     * it.
     */
    private void initWeightPicker(final int minWeight) {
        final List<String> sub = new ArrayList<>();
        weightTwoLevelPicker = new WheelView(getContext());
        if (minWeight <= 0) {
            sub.add("");
            weightTwoLevelPicker.setValues(sub);
            weightTwoLevelPicker.setCyclic(false);
        } else {
            int start = minWeight + 30;
            // Caps start so the list always has at least the 200kg entry.
            if (start > 200) {
                start = 200;
            }
            for (int i = start; i <= 200; i++) {
                sub.add(i + "kg");
            }
            weightTwoLevelPicker.setValues(sub);
            weightTwoLevelPicker.setCyclic(false);

            // Only when no offset is remembered is it taken from the stored range. Example: min 50
            // and max 60 give 9, which is the index of 60kg in a list that starts at 51kg.
            if (weightOffset == 0) {
                weightOffset = filter.getMaxWeight() - filter.getMinWeight() - 1;
            }
            // An unset filter (-1 - -1 - 1 = -1) or a range only one wide (giving 0) falls back to
            // 4, so the default maximum is five above the minimum.
            if (weightOffset <= 0) {
                weightOffset = 4;
            }
            // The int sums are done before the string join, so this looks up the label for start +
            // offset, for example "60kg".
            int second = sub.indexOf(minWeight + 30 + weightOffset + "kg");
            // When the remembered gap would go past 200kg, the label is missing. The second wheel
            // then starts on its last entry and the offset becomes 1.
            if (second < 0) {
                weightOffset = 1;
                second = sub.size() - 1;
            }
            weightTwoLevelPicker.setInitIndex(second);
            final int first = start;
            // Scrolling the second wheel stores its position relative to start. Example: start 61
            // with 70kg selected gives offset 9, so the next rebuild for another minimum keeps a
            // 10kg gap.
            weightTwoLevelPicker.setOnChangeListener((index, value) -> {
                value = value.split("kg")[0];
                weightOffset = Integer.parseInt(value) - first;
            });
        }
    }

    /**
     * Repaints every row from filter and resets the location display with state 0. bindFilter
     * calls it, so it runs again after a reset.
     */
    private void refreshViews() {
        hidePlusVTip();
        updateHeightText();
        updateWeightText();
        updateAgeText();
        updateIncomeText();
        updateConstellationText();
        updateDegreeText();
        updateSmokeText();
        updateDrinkText();
        updatePetText();
        updateDistance();
        refreshLocationState(0);
    }

    /**
     * The argument is the first wheel's index. Index i shows 139+i cm, so start = i+140. Example:
     * 160cm is index 21, so the second wheel runs from 161cm to 250cm. Index 0 (unlimited) gives a
     * single empty entry.
     */
    private void initHeightPicker(final int minHeight) {
        final List<String> sub = new ArrayList<>();
        heightTwoLevelPicker = new WheelView(getContext());
        if (minHeight <= 0) {
            sub.add("");
            heightTwoLevelPicker.setValues(sub);
            heightTwoLevelPicker.setCyclic(false);
        } else {
            int stat = minHeight + 140;
            if (stat > 250) {
                stat = 250;
            }
            for (int i = stat; i <= 250; i++) {
                sub.add(i + "cm");
            }
            heightTwoLevelPicker.setValues(sub);
            heightTwoLevelPicker.setCyclic(false);

            // Example: stored 160 to 170 gives 9, and "170cm" sits at index 9 of a list that
            // starts at 161cm.
            if (heightOffset == 0) {
                heightOffset = filter.getMaxHeight() - filter.getMinHeight() - 1;
            }
            if (heightOffset <= 0) {
                heightOffset = 4;
            }
            // An offset past 250cm finds no label and falls back to the last entry with offset 1,
            // as in the weight picker.
            int second = sub.indexOf(minHeight + 140 + heightOffset + "cm");
            if (second < 0) {
                heightOffset = 1;
                second = sub.size() - 1;
            }
            heightTwoLevelPicker.setInitIndex(second);
            final int first = stat;
            // Stores the chosen height minus start, so the gap survives when the first wheel
            // moves.
            heightTwoLevelPicker.setOnChangeListener((index, value) -> {
                value = value.split("cm")[0];
                heightOffset = Integer.parseInt(value) - first;
            });
        }
    }

    /**
     * Only ever hides the tip; non-members keep whatever the layout shows.
     */
    private void hidePlusVTip() {
        if (null != user && user.isMember()) {
            findViewById(R.id.plusv_tip).setVisibility(GONE);
        }
    }

    /**
     * The argument is the first wheel's index. Index i shows age 13+i, so start = i+14, capped at
     * 60. Example: age 20 is index 7, so the second wheel runs from 21 to 60.
     */
    private void initAgePicker(final int minAge) {
        final List<String> sub = new ArrayList<>();
        ageTwoLevelPicker = new WheelView(getContext());
        if (minAge <= 0) {
            sub.add("");
            ageTwoLevelPicker.setValues(sub);
            ageTwoLevelPicker.setCyclic(false);
        } else {
            int stat = minAge + 14;
            if (stat > 60) {
                stat = 60;
            }
            // The same unit string is appended to build each label and split off in the listener,
            // so parsing only works while both come from this one resource.
            String str = App.getStringRes(R.string.str_age_unit);
            for (int i = stat; i <= 60; i++) {
                sub.add(i + str);
            }
            ageTwoLevelPicker.setValues(sub);
            ageTwoLevelPicker.setCyclic(false);

            if (ageOffset == 0) {
                ageOffset = filter.getMaxAge() - filter.getMinAge() - 1;
            }
            if (ageOffset <= 0) {
                ageOffset = 4;
            }
            // ageOffset + stat is added as ints before the unit is joined on. The default offset 4
            // with stat 21 selects 25.
            int second = sub.indexOf(ageOffset + stat + str);
            if (second < 0) {
                ageOffset = 1;
                second = sub.size() - 1;
            }
            ageTwoLevelPicker.setInitIndex(second);
            final int first = stat;
            ageTwoLevelPicker.setOnChangeListener((index, value) -> {
                value = StringUtils.split(value, str)[0];
                ageOffset = Integer.parseInt(value) - first;
            });
        }
    }

    /**
     * The bar's own range is 1 to 300, as set in initView.
     */
    private void updateDistance() {
        distanceSeekBar.setProgress(filter.getMaxDistance());
    }

    /**
     * Shows the location saved on user, not the address field, so a fresh fix appears only once
     * user reflects it. The city row can be tapped again in every state except 2.
     */
    private void refreshLocationState(int state) {
        // Logs the location and state code on every call, including the reset with 0.
        Logger.info("定位刷新 %s state:%s", user.getLocation(), state);
        LocationUtils.showLocationState(getContext(), user.getLocation(), currentCityView, state);
        // state 2 means locating in progress
        currentCityLayout.setEnabled(state != 2);
    }

    /**
     * Shows the stored range when the minimum is positive. Cleared ranges store -1 at both ends
     * and show unlimitedText.
     */
    private void updateHeightText() {
        if (filter.getMinHeight() > 0 && filter.getMinHeight() > 0) {
            heightView.setText(filter.getMinHeight() + "cm-" + filter.getMaxHeight() + "cm");
            heightView.setTextColor(highlightColor);
        } else {
            heightView.setText(unlimitedText);
            heightView.setTextColor(blackColor);
        }
    }

    private void updateWeightText() {
        if (filter.getMinWeight() > 0 && filter.getMinWeight() > 0) {
            weightView.setText(filter.getMinWeight() + "kg-" + filter.getMaxWeight() + "kg");
            weightView.setTextColor(highlightColor);
        } else {
            weightView.setText(unlimitedText);
            weightView.setTextColor(blackColor);
        }
    }

    private void updateAgeText() {
        // The unit_age_scope format gets the minimum and maximum as its two arguments.
        if (filter.getMinAge() > 0 && filter.getMinAge() > 0) {
            ageView.setText(App.getStringRes(R.string.unit_age_scope, filter.getMinAge(), filter.getMaxAge()));
            ageView.setTextColor(highlightColor);
        } else {
            ageView.setText(unlimitedText);
            ageView.setTextColor(blackColor);
        }
    }

    /**
     * Single-choice fields use -1 for unlimited, so any value from 0 upward is a real option
     * index, mapped to its display text by ProfileUtils.
     */
    private void updateIncomeText() {
        if (filter.getIncome() >= 0) {
            incomeView.setText(ProfileUtils.getIncomeName(filter.getIncome()));
            incomeView.setTextColor(highlightColor);
        } else {
            incomeView.setText(unlimitedText);
            incomeView.setTextColor(blackColor);
        }
    }

    private void updateConstellationText() {
        if (filter.getConstellation() >= 0) {
            constellationView.setText(ProfileUtils.getConstellationName(filter.getConstellation()));
            constellationView.setTextColor(highlightColor);
        } else {
            constellationView.setText(unlimitedText);
            constellationView.setTextColor(blackColor);
        }
    }

    private void updateDegreeText() {
        if (filter.getDegree() >= 0) {
            degreeView.setText(ProfileUtils.getDegreeFullName(filter.getDegree()));
            degreeView.setTextColor(highlightColor);
        } else {
            degreeView.setText(unlimitedText);
            degreeView.setTextColor(blackColor);
        }
    }

    private void updateSmokeText() {
        if (filter.getSmoke() >= 0) {
            smokeView.setText(ProfileUtils.getSmokeName(filter.getSmoke()));
            smokeView.setTextColor(highlightColor);
        } else {
            smokeView.setText(unlimitedText);
            smokeView.setTextColor(blackColor);
        }
    }

    private void updateDrinkText() {
        if (filter.getDrink() >= 0) {
            drinkView.setText(ProfileUtils.getDrinkFullName(filter.getDrink()));
            drinkView.setTextColor(highlightColor);
        } else {
            drinkView.setText(unlimitedText);
            drinkView.setTextColor(blackColor);
        }
    }

    private void updatePetText() {
        if (filter.getPet() >= 0) {
            petView.setText(ProfileUtils.getPetFullName(filter.getPet()));
            petView.setTextColor(highlightColor);
        } else {
            petView.setText(unlimitedText);
            petView.setTextColor(blackColor);
        }
    }

    /**
     * 是否是会员，如果不是，提示开通，如果是，开启
     */
    private boolean checkPlusVMember() {
        // Members get true at once. Everyone else sees the upsell dialog, and the false result
        // stops the caller from opening a picker.
        if (null != user && user.isMember()) {
            return true;
        } else {
            // 提示开通
            final Activity activity = DensityUtils.getActivity(getContext());
            final MessageDialog dialog = new MessageDialog(activity,
                    ViewUtils.formatVerifiedText(App.getStringRes(R.string.dialog_filter_plus_v_text))) {
                @Override
                public void onConfirmClick(View v) {
                    super.onConfirmClick(v);
                    // 跳转开通页面
                    AnalyticsEvents.trackPayEnter(activity, AnalyticsEvents.PaySource.VISITOR);
                    // The purchase screen opens only when the host is a BaseActivity; the
                    // analytics event is tracked either way.
                    if (activity instanceof BaseActivity)
                        PlusVActivity.start((BaseActivity)activity);
                }
            };
            dialog.show();
            return false;
        }
    }

    /**
     * Age is the only row that opens without the membership check.
     */
    private void onClickAge() {
        Dialog dialog = createPickerDialog(1);
        if (null != dialog) {
            dialog.show();
        }
    }

    /**
     * Each of these handlers opens its dialog only after checkPlusVMember passes. The null check
     * covers createPickerDialog returning null for a type it does not handle.
     */
    private void onClickConstellation() {
        if (checkPlusVMember()) {
            Dialog dialog = createPickerDialog(5);
            if (null != dialog) {
                dialog.show();
            }
        }
    }

    private void onClickDegree() {
        if (checkPlusVMember()) {
            Dialog dialog = createPickerDialog(6);
            if (null != dialog) {
                dialog.show();
            }
        }
    }

    private void onClickDrink() {
        if (checkPlusVMember()) {
            Dialog dialog = createPickerDialog(7);
            if (null != dialog) {
                dialog.show();
            }
        }
    }

    private void onClickHeight() {
        if (checkPlusVMember()) {
            Dialog dialog = createPickerDialog(2);
            if (null != dialog) {
                dialog.show();
            }
        }
    }

    private void onClickIncome() {
        if (checkPlusVMember()) {
            Dialog dialog = createPickerDialog(4);
            if (null != dialog) {
                dialog.show();
            }
        }
    }

    private void onClickPet() {
        if (checkPlusVMember()) {
            Dialog dialog = createPickerDialog(9);
            if (null != dialog) {
                dialog.show();
            }
        }
    }

    private void onClickSmoke() {
        if (checkPlusVMember()) {
            Dialog dialog = createPickerDialog(8);
            if (null != dialog) {
                dialog.show();
            }
        }
    }

    private void onClickWeight() {
        if (checkPlusVMember()) {
            Dialog dialog = createPickerDialog(3);
            if (null != dialog) {
                dialog.show();
            }
        }
    }

    /**
     * type picks the row: 1 age, 2 height, 3 weight, 4 income, 5 constellation, 6 degree, 7 drink,
     * 8 smoke, 9 pet; any other value returns null. Types 1 to 3 build two linked wheels for a
     * range. The rest build one wheel where index 0 is unlimitedText and index k+1 is stored
     * option k.
     */
    protected Dialog createPickerDialog(int type) {
        Dialog dialog = null;
        switch (type) {
            // 年龄
            case 1: {
                final List<String> options = new ArrayList<>();
                options.add(unlimitedText);
                final String str = App.getStringRes(R.string.str_age_unit);
                // Ages 14 to 59 sit at indices 1 to 46, so index i means age 13+i.
                for (int i = 14; i < 60; i++) {
                    options.add(i + str);
                }
                final WheelView picker = new WheelView(getContext());
                picker.setValues(options);
                picker.setCyclic(false);
                // The stored minimum picks the starting row. When it is unset (label "-1" plus
                // unit) or not in the list, 20 is preselected.
                int index = options.indexOf(filter.getMinAge() + str);
                if (index < 0) {
                    index = options.indexOf("20" + str);
                }
                picker.setInitIndex(index);
                final PickerDialog pickerDialog = new PickerDialog(getContext()) {
                    @Override
                    protected void onConfirm(PickerDialog dialog) {
                        super.onConfirm(dialog);
                        // Index 0 clears both ends to -1. Otherwise the minimum comes from this
                        // wheel and the maximum from whichever second wheel is current.
                        int minIndex = picker.getCurrentIndex();
                        if (minIndex == 0) {
                            filter.setMinAge(-1);
                            filter.setMaxAge(-1);
                        } else {
                            String minAge = picker.getCurrentValue();
                            int minAgeNum = Integer.parseInt(StringUtils.split(minAge, str)[0]);
                            filter.setMinAge(minAgeNum);
                            String maxAge = ageTwoLevelPicker.getCurrentValue();
                            int maxAgeNum = Integer.parseInt(StringUtils.split(maxAge, str)[0]);
                            filter.setMaxAge(maxAgeNum);
                        }
                        updateAgeText();
                    }
                };
                // The second wheel is built for the initial index before it is added, so column 1
                // exists when the dialog opens.
                initAgePicker(index);
                pickerDialog.addColumn(picker);
                pickerDialog.addColumn(ageTwoLevelPicker);
                // Each move of the first wheel drops column 1 and adds a freshly built wheel. The
                // offset field carries the second wheel's position across the swap.
                picker.setOnChangeListener((index1, value) -> {
                    pickerDialog.removeColumn(1);
                    initAgePicker(index1);
                    pickerDialog.addColumn(ageTwoLevelPicker);
                });
                dialog = pickerDialog;
                break;
            }
            // 身高
            case 2: {
                final List<String> options = new ArrayList<>();
                options.add(unlimitedText);
                // 140cm to 249cm sit at indices 1 to 110. An unset or absent minimum falls back to
                // 140cm.
                for (int i = 140; i < 250; i++) {
                    options.add(i + "cm");
                }
                final WheelView picker = new WheelView(getContext());
                picker.setValues(options);
                picker.setCyclic(false);
                int index = options.indexOf(filter.getMinHeight() + "cm");
                if (index < 0) {
                    index = options.indexOf("140cm");
                }
                picker.setInitIndex(index);
                final PickerDialog pickerDialog = new PickerDialog(getContext()) {
                    @Override
                    protected void onConfirm(PickerDialog dialog) {
                        super.onConfirm(dialog);
                        int minIndex = picker.getCurrentIndex();
                        if (minIndex == 0) {
                            filter.setMinHeight(-1);
                            filter.setMaxHeight(-1);
                        } else {
                            // The "cm" suffix is split off both wheels' labels before parsing. The
                            // second wheel's labels never sit below the first's, so the stored max
                            // is larger than the min.
                            String minHeight = picker.getCurrentValue();
                            int minHeightNum = Integer.parseInt(minHeight.split("cm")[0]);
                            filter.setMinHeight(minHeightNum);
                            String maxHeight = heightTwoLevelPicker.getCurrentValue();
                            int maxHeightNum = Integer.parseInt(maxHeight.split("cm")[0]);
                            filter.setMaxHeight(maxHeightNum);
                        }
                        updateHeightText();
                    }
                };
                // Same build order as age: column 1 is made for the starting index before the
                // dialog is shown.
                initHeightPicker(index);
                pickerDialog.addColumn(picker);
                pickerDialog.addColumn(heightTwoLevelPicker);
                picker.setOnChangeListener((index1, value) -> {
                    pickerDialog.removeColumn(1);
                    initHeightPicker(index1);
                    pickerDialog.addColumn(heightTwoLevelPicker);
                });
                dialog = pickerDialog;
                break;
            }
            // 体重
            case 3: {
                final List<String> options = new ArrayList<>();
                options.add(unlimitedText);
                // 30kg to 199kg sit at indices 1 to 170. An unset or absent minimum falls back to
                // 40kg.
                for (int i = 30; i < 200; i++) {
                    options.add(i + "kg");
                }
                final WheelView picker = new WheelView(getContext());
                picker.setValues(options);
                picker.setCyclic(false);
                int index = options.indexOf(filter.getMinWeight() + "kg");
                if (index < 0) {
                    index = options.indexOf("40kg");
                }
                picker.setInitIndex(index);
                final PickerDialog pickerDialog = new PickerDialog(getContext()) {
                    @Override
                    protected void onConfirm(PickerDialog dialog) {
                        super.onConfirm(dialog);
                        int minIndex = picker.getCurrentIndex();
                        if (minIndex == 0) {
                            filter.setMinWeight(-1);
                            filter.setMaxWeight(-1);
                        } else {
                            String minWeight = picker.getCurrentValue();
                            int minWeightNum = Integer.parseInt(minWeight.split("kg")[0]);
                            filter.setMinWeight(minWeightNum);
                            String maxWeight = weightTwoLevelPicker.getCurrentValue();
                            int maxWeightNum = Integer.parseInt(maxWeight.split("kg")[0]);
                            filter.setMaxWeight(maxWeightNum);
                        }
                        updateWeightText();
                    }
                };
                initWeightPicker(index);
                pickerDialog.addColumn(picker);
                pickerDialog.addColumn(weightTwoLevelPicker);
                picker.setOnChangeListener((index1, value) -> {
                    pickerDialog.removeColumn(1);
                    initWeightPicker(index1);
                    pickerDialog.addColumn(weightTwoLevelPicker);
                });
                dialog = pickerDialog;
                break;
            }
            // 收入
            case 4: {
                final WheelView picker = new WheelView(getContext());
                // unlimitedText is inserted at position 0 of the list from toMutableList, so
                // stored income k appears at index k+1.
                List<String> options = DensityUtils.toMutableList(ProfileUtils.getIncomeOptions());
                options.add(0, unlimitedText);
                picker.setValues(options);
                picker.setCyclic(false);
                setPickerIndex(picker, filter.getIncome() + 1, 0);
                dialog = new PickerDialog(getContext()) {
                    @Override
                    protected void onConfirm(PickerDialog dialog) {
                        super.onConfirm(dialog);
                        int num = picker.getCurrentIndex();
                        // Subtracting one maps index 0 back to -1, the unlimited value.
                        filter.setIncome(num - 1);
                        updateIncomeText();
                    }
                };
                ((PickerDialog) dialog).addColumn(picker);
                break;
            }
            // 星座
            case 5: {
                final WheelView picker = new WheelView(getContext());
                List<String> options = DensityUtils.toMutableList(ProfileUtils.getConstellationOptions());
                options.add(0, unlimitedText);
                picker.setValues(options);
                picker.setCyclic(false);
                // Same index-plus-one mapping for the stored constellation.
                setPickerIndex(picker, filter.getConstellation() + 1, 0);
                dialog = new PickerDialog(getContext()) {
                    @Override
                    protected void onConfirm(PickerDialog dialog) {
                        super.onConfirm(dialog);
                        int num = picker.getCurrentIndex();
                        filter.setConstellation(num - 1);
                        updateConstellationText();
                    }
                };
                ((PickerDialog) dialog).addColumn(picker);
                break;
            }
            // 学历
            case 6: {
                final WheelView picker = new WheelView(getContext());
                // Degree options are copied one by one into a new list after unlimitedText, and
                // the index mapping is the same.
                final List<String> options = new ArrayList<>();
                options.add(unlimitedText);
                for (String opt : ProfileUtils.getDegreeFullOptions()) {
                    options.add(opt);
                }
                picker.setValues(options);
                picker.setCyclic(false);
                setPickerIndex(picker, filter.getDegree() + 1, 0);
                dialog = new PickerDialog(getContext()) {
                    @Override
                    protected void onConfirm(PickerDialog dialog) {
                        super.onConfirm(dialog);
                        int num = picker.getCurrentIndex();
                        filter.setDegree(num - 1);
                        updateDegreeText();
                    }
                };
                ((PickerDialog) dialog).addColumn(picker);
                break;
            }
            // 喝酒
            case 7: {
                final WheelView picker = new WheelView(getContext());
                List<String> options = DensityUtils.toMutableList(ProfileUtils.getDrinkOptions());
                options.add(0, unlimitedText);
                picker.setValues(options);
                picker.setCyclic(false);
                // A stored drink value k preselects index k+1.
                setPickerIndex(picker, filter.getDrink() + 1, 0);
                dialog = new PickerDialog(getContext()) {
                    @Override
                    protected void onConfirm(PickerDialog dialog) {
                        super.onConfirm(dialog);
                        int num = picker.getCurrentIndex();
                        filter.setDrink(num - 1);
                        updateDrinkText();
                    }
                };
                ((PickerDialog) dialog).addColumn(picker);
                break;
            }
            // 抽烟
            case 8: {
                final WheelView picker = new WheelView(getContext());
                List<String> options = DensityUtils.toMutableList(ProfileUtils.getDrinkOptions());
                options.add(0, unlimitedText);
                picker.setValues(options);
                picker.setCyclic(false);
                // The smoke field is read and written with the same index-minus-one mapping.
                setPickerIndex(picker, filter.getSmoke() + 1, 0);
                dialog = new PickerDialog(getContext()) {
                    @Override
                    protected void onConfirm(PickerDialog dialog) {
                        super.onConfirm(dialog);
                        int num = picker.getCurrentIndex();
                        filter.setSmoke(num - 1);
                        updateSmokeText();
                    }
                };
                ((PickerDialog) dialog).addColumn(picker);
                break;
            }
            // 宠物
            case 9: {
                final WheelView picker = new WheelView(getContext());
                List<String> options = DensityUtils.toMutableList(ProfileUtils.getPetTypeOptions());
                options.add(0, unlimitedText);
                picker.setValues(options);
                picker.setCyclic(false);
                // Same one-based mapping for pet, with unlimitedText as index 0.
                setPickerIndex(picker, filter.getPet() + 1, 0);
                dialog = new PickerDialog(getContext()) {
                    @Override
                    protected void onConfirm(PickerDialog dialog) {
                        super.onConfirm(dialog);
                        int num = picker.getCurrentIndex();
                        filter.setPet(num - 1);
                        updatePetText();
                    }
                };
                ((PickerDialog) dialog).addColumn(picker);
                break;
            }
        }

        return dialog;
    }

    /**
     * Returns this for chaining. user is only refreshed here, so call it again to pick up a
     * changed membership or location.
     */
    public UFilterView loadUser() {
        user = UserConfig.getUser();
        return this;
    }

    /**
     * Returns this for chaining; passing null turns the filter button into a no-op.
     */
    public UFilterView setFilterListener(FilterListener listener) {
        this.listener = listener;
        return this;
    }

    protected void initView(@NonNull Context context, @Nullable AttributeSet defStyleAttrs) {
        View view = inflate(context, R.layout.viewstub_user_filter, this);
        // A clickable view takes in its own taps, so they do not pass through to views behind the
        // panel.
        setClickable(true);

        loadUser();

        blackColor = App.instance.getResources().getColor(R.color.black);
        highlightColor = App.instance.getResources().getColor(R.color.yellow);
        // unlimitedText is both the first option in every picker and the label for unset rows.
        unlimitedText = getResources().getString(R.string.str_unlimited);

        heightView = (TextView) view.findViewById(R.id.tv_height);
        currentCityView = (TextView) view.findViewById(R.id.tv_current_city);
        currentCityLayout = view.findViewById(R.id.layout_current_city);
        currentCityLayout.setOnClickListener(this);
        ageView = (TextView) view.findViewById(R.id.tv_age);
        incomeView = (TextView) view.findViewById(R.id.tv_income);
        constellationView = (TextView) view.findViewById(R.id.tv_constellation);
        degreeView = (TextView) view.findViewById(R.id.tv_degree);
        weightView = (TextView) view.findViewById(R.id.tv_weight);
        drinkView = (TextView) view.findViewById(R.id.tv_drink);
        smokeView = (TextView) view.findViewById(R.id.tv_smoke);
        petView = (TextView) view.findViewById(R.id.tv_pet);

        // The indicator text uses the str_seek_distance format.
        distanceSeekBar = (IndicatorSeekBar) view.findViewById(R.id.seek_bar_distance);
        distanceSeekBar.setIndicatorTextFormat(App.getStringRes(R.string.str_seek_distance));
        distanceSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onSeeking(SeekParams seekParams) {
                // filter is still null if the bar is dragged before bindFilter. Otherwise the
                // progress goes straight into the shared filter while dragging.
                if (filter != null) {
                    filter.setMaxDistance(seekParams.progress);
                }
            }
        });
        distanceSeekBar.setMax(300);
        distanceSeekBar.setMin(1);

        view.findViewById(R.id.layout_height).setOnClickListener(this);
        view.findViewById(R.id.layout_age).setOnClickListener(this);
        view.findViewById(R.id.layout_income).setOnClickListener(this);
        view.findViewById(R.id.layout_constellation).setOnClickListener(this);
        view.findViewById(R.id.layout_degree).setOnClickListener(this);
        view.findViewById(R.id.layout_smoke).setOnClickListener(this);
        view.findViewById(R.id.layout_drink).setOnClickListener(this);
        view.findViewById(R.id.layout_pet).setOnClickListener(this);
        view.findViewById(R.id.layout_weight).setOnClickListener(this);
        view.findViewById(R.id.btn_reset).setOnClickListener(this);
        view.findViewById(R.id.btn_filter).setOnClickListener(this);
    }

    /**
     * Keeps the caller's object without copying it, repaints all rows, and schedules a location
     * refresh one second later against currentCityView, which stays disabled until that lookup
     * ends. Reset calls this too, so every reset starts another lookup.
     */
    public void bindFilter(@NonNull UserFilterEvent filter) {
        this.filter = filter;
        refreshViews();
        ThreadUtils.postDelayedWithLog(() -> refreshLocation(currentCityView), 1000L);
    }

    /**
     * Returns the live object, including edits not yet sent with the filter button.
     */
    public UserFilterEvent getUserFilterTemp() {
        return filter;
    }

    @Override
    public void onClick(View v) {
        // Ignores a repeated tap on the same view, as judged by ViewUtils.isDoubleClick.
        if (ViewUtils.isDoubleClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.layout_current_city: {
                // The tapped row itself is passed in, so that row is the one disabled during the
                // lookup.
                refreshLocation(v);
                break;
            }
            case R.id.layout_height: {
                onClickHeight();
                break;
            }
            case R.id.layout_weight: {
                onClickWeight();
                break;
            }
            case R.id.layout_age: {
                onClickAge();
                break;
            }
            case R.id.layout_income: {
                onClickIncome();
                break;
            }
            case R.id.layout_constellation:
                onClickConstellation();
                break;
            case R.id.layout_degree:
                onClickDegree();
                break;
            case R.id.layout_smoke:
                onClickSmoke();
                break;
            case R.id.layout_drink:
                onClickDrink();
                break;
            case R.id.layout_pet:
                onClickPet();
                break;
            case R.id.btn_reset: {
                // A fresh UserFilterEvent replaces the shared one, and the caller's old reference
                // keeps its values. The offset fields are not cleared, so the next range dialog
                // keeps the last gap.
                bindFilter(new UserFilterEvent());
                break;
            }
            case R.id.btn_filter: {
                if (listener != null) {
                    // Hands over the same object, not a snapshot. Nothing is sent when no listener
                    // is set.
                    listener.onFilter(filter);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Implemented by the host to receive the edited filter when the filter button is tapped.
     */
    public interface FilterListener {
        void onFilter(UserFilterEvent filter);
    }
}
