/*
 * An Android screen for viewing and editing the current user's partner criteria: smoking,
 * drinking, income, degree, age, height, weight and constellation. Each row shows a label and
 * opens a picker dialog. Confirming a dialog writes straight into the shared mateStandard object
 * and redraws that one row. Age, height and weight use two columns, a minimum and a maximum, and
 * the maximum column is rebuilt whenever the minimum changes. Nothing reaches the server until
 * submit sends the whole object through UserApi2.
 */
package com.alvevo.international.business.self.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.api.UserApi2;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.MateStandardBean;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ProfileUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.WheelView;
import com.alvevo.international.widget.dialog.PickerDialog;
import com.alvevo.international.widget.font.TextView;

import java.util.ArrayList;
import java.util.List;

public class EditMateStandardActivity extends BaseActivity {

    private UserApi2 api;
    private MateStandardBean mateStandard;
    /**
     * Label for the "no limit" choice; it is the first entry of every picker and is shown for any
     * stored value below zero.
     */
    private String unsilimitedText;

    /**
     * These hold the current maximum column of the range dialogs. The init*Picker methods replace
     * them each time the minimum changes, and onConfirm reads the field rather than a captured
     * local, so it always sees the wheel now in the dialog.
     */
    private WheelView ageWheel;
    private WheelView weightWheel;
    private WheelView heightWheel;
    private TextView smokeView;
    private TextView drinkView;
    private TextView incomeView;
    private TextView degreeView;
    private TextView ageView;
    private TextView heightView;
    private TextView weightView;
    private TextView constellationView;

    /**
     * Offset of the chosen maximum above the lowest entry of its column. It persists across
     * rebuilds, so moving the minimum keeps roughly the same gap. A value of 0, including one set
     * by picking the lowest entry, is re-derived from the saved range on the next rebuild.
     */
    private int ageDelta;
    private int heightDelta;
    private int weightDelta;

    /**
     * Negative indexes fall back to defaultIndex; with the +1 offset callers use, a stored -1 maps
     * to index 0, the "no limit" entry.
     */
    private void setPickerIndex(WheelView picker, int index, int defaultIndex) {
        picker.setInitIndex(index < 0 ? defaultIndex : index);
    }

    /**
     * Builds the maximum-age column for the minimum column's index current. That column lists 14
     * at index 1, so its entries start one year above the chosen minimum. Example: saved range 20
     * to 25 gives current 7, entries 21 to 60, delta 25-20-1=4, and 21+4=25 is found at index 4.
     */
    private void initAgePicker(int current) {
        List<String> values = new ArrayList<>();
        ageWheel = new WheelView(activity);
        // Index 0 is "no limit", so the maximum column holds a single empty entry; onConfirm never
        // parses it in that case.
        if (current <= 0) {
            values.add("");
            ageWheel.setValues(values);
            ageWheel.setCyclic(false);
        } else {
            int min = current + 14;
            // The minimum column ends at 59, so this cap only guards against indexes past that
            // end; at most the column is just "60".
            min = min > 60 ? 60 : min;
            String unit = App.getResString(R.string.str_age_unit);
            for (int i = min; i <= 60; i += 1) {
                values.add(i + unit);
            }
            ageWheel.setValues(values);
            ageWheel.setCyclic(false);
            if (ageDelta == 0) {
                ageDelta = mateStandard.getMaxAge() - mateStandard.getMinAge() - 1;
            }
            // Covers an unlimited saved range (-1 minus -1 minus 1 gives -1) or a one-year gap,
            // both of which would otherwise yield 0 or less.
            ageDelta = ageDelta <= 0 ? 4 : ageDelta;
            int index = values.indexOf((current + 14 + ageDelta) + unit);
            // The target is past 60, for example a minimum of 58 with delta 4 asks for 63. In that
            // case the last entry is selected and delta becomes 1.
            if (index < 0) {
                ageDelta = 1;
                index = values.size() - 1;
            }
            ageWheel.setInitIndex(index);
            int lowest = min;
            // Records the user's pick as an offset from this column's first value, which is
            // captured in lowest because min is not effectively final.
            ageWheel.setOnChangeListener((index1, name) -> {
                ageDelta = Integer.parseInt(StringUtils.split(name, unit)[0]) - lowest;
            });
        }
    }

    /**
     * Same scheme as the age column. Here the minimum column lists 30 kg at index 1, so index
     * current maps to current+29 kg, and this column runs from one kilogram above that up to 200
     * kg.
     */
    private void initWeightPicker(int current) {
        List<String> values = new ArrayList<>();
        weightWheel = new WheelView(activity);
        if (current <= 0) {
            values.add("");
            weightWheel.setValues(values);
            weightWheel.setCyclic(false);
        } else {
            int min = current + 30;
            min = min > 200 ? 200 : min;
            String unit = "kg";
            for (int i = min; i <= 200; i += 1) {
                values.add(i + unit);
            }
            weightWheel.setValues(values);
            weightWheel.setCyclic(false);
            if (weightDelta == 0) {
                weightDelta = mateStandard.getMaxWeight() - mateStandard.getMinWeight() - 1;
            }
            weightDelta = weightDelta <= 0 ? 4 : weightDelta;
            int index = values.indexOf((current + 30 + weightDelta) + unit);
            if (index < 0) {
                weightDelta = 1;
                index = values.size() - 1;
            }
            weightWheel.setInitIndex(index);
            int lowest = min;
            weightWheel.setOnChangeListener((index1, name) -> {
                weightDelta = Integer.parseInt(name.split(unit)[0]) - lowest;
            });
        }
    }

    /**
     * Same scheme again, with the minimum column listing 140 cm at index 1. Index current maps to
     * current+139 cm, and this column runs from one centimetre above that up to 250 cm.
     */
    private void initHeightPicker(int current) {
        List<String> values = new ArrayList<>();
        heightWheel = new WheelView(activity);
        if (current <= 0) {
            values.add("");
            heightWheel.setValues(values);
            heightWheel.setCyclic(false);
        } else {
            int min = current + 140;
            min = min > 250 ? 250 : min;
            String unit = "cm";
            for (int i = min; i <= 250; i += 1) {
                values.add(i + unit);
            }
            heightWheel.setValues(values);
            heightWheel.setCyclic(false);
            if (heightDelta == 0) {
                heightDelta = mateStandard.getMaxHeight() - mateStandard.getMinHeight() - 1;
            }
            heightDelta = heightDelta <= 0 ? 4 : heightDelta;
            int index = values.indexOf((current + 140 + heightDelta) + unit);
            if (index < 0) {
                heightDelta = 1;
                index = values.size() - 1;
            }
            heightWheel.setInitIndex(index);
            int lowest = min;
            heightWheel.setOnChangeListener((index1, name) -> {
                heightDelta = Integer.parseInt(name.split(unit)[0]) - lowest;
            });
        }
    }


    /**
     * Runs after api is created, and only once mateStandard is known to be non-null, since
     * bindViews dereferences it.
     */
    private void initViews() {
        unsilimitedText = getString(R.string.str_unlimited);
        smokeView = (TextView) findViewById(R.id.tv_smoke);
        drinkView = (TextView) findViewById(R.id.tv_drink);
        incomeView = (TextView) findViewById(R.id.tv_income);
        degreeView = (TextView) findViewById(R.id.tv_degree);
        ageView = (TextView) findViewById(R.id.tv_age);
        heightView = (TextView) findViewById(R.id.tv_height);
        weightView = (TextView) findViewById(R.id.tv_weight);
        constellationView = (TextView) findViewById(R.id.tv_constellation);
        View v = findViewById(R.id.submit);
        ViewUtils.setActionBarItemBackground(v, true);
        ViewUtils.setDefaultScaleTouchFeedback(v);
        bindViews();
    }

    /**
     * Refreshes every row from mateStandard; each row also has its own show method, which the
     * dialogs call after a confirm.
     */
    private void bindViews() {
        showSmoke();
        showDrink();
        showIncome();
        showDegree();
        showAge();
        showHeight();
        showWeight();
        showConstellation();
    }

    private void showHeight() {
        String value = unsilimitedText;
        // A range is shown only when the minimum is positive. The unlimited sentinel -1 and 0 both
        // fall back to the "no limit" label.
        if (mateStandard.getMinHeight() >= 0 && mateStandard.getMinHeight() > 0) {
            value = mateStandard.getMinHeight() + "cm" + "-" + mateStandard.getMaxHeight() + "cm";
        }
        heightView.setText(value);
    }

    private void showWeight() {
        String value = unsilimitedText;
        if (mateStandard.getMinWeight() >= 0 && mateStandard.getMinWeight() > 0) {
            value = mateStandard.getMinWeight() + "kg" + "-" + mateStandard.getMaxWeight() + "kg";
        }
        weightView.setText(value);
    }

    /**
     * The age unit comes from resources, and the same string is used when the pickers build and
     * parse their labels.
     */
    private void showAge() {
        String value = unsilimitedText;
        String ageUnit = App.getResString(R.string.str_age_unit);
        if (mateStandard.getMinAge() >= 0 && mateStandard.getMinAge() > 0) {
            value = mateStandard.getMinAge() + ageUnit + "-" + mateStandard.getMaxAge() + ageUnit;
        }
        ageView.setText(value);
    }


    /**
     * Single-choice criteria store the option index directly, with any negative value meaning no
     * limit.
     */
    private void showDegree() {
        degreeView.setText(mateStandard.getDegree() < 0 ? unsilimitedText :
                ProfileUtils.getDegreeFullName(mateStandard.getDegree()));
    }

    private void showIncome() {
        incomeView.setText(mateStandard.getIncome() < 0 ? unsilimitedText :
                ProfileUtils.getIncomeName(mateStandard.getIncome()));
    }

    private void showDrink() {
        drinkView.setText(mateStandard.getDrink() < 0 ? unsilimitedText :
                ProfileUtils.getDrinkName(mateStandard.getDrink()));
    }

    private void showSmoke() {
        smokeView.setText(mateStandard.getSmoke() < 0 ? unsilimitedText :
                ProfileUtils.getDrinkDisplay(mateStandard.getSmoke()));
    }

    private void showConstellation() {
        constellationView.setText(mateStandard.getConstellation() < 0 ? unsilimitedText :
                ProfileUtils.getConstellationName(mateStandard.getConstellation()));
    }

    /**
     * Also loads mateStandard, which every show and dialog method dereferences; the result is true
     * exactly when the user has none.
     */
    @Override
    protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {
        mateStandard = UserConfig.getUser().getMateStandard();
        return mateStandard == null;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // The API helper must exist before submit can be clicked, so it is created ahead of the
        // views.
        api = new UserApi2(activity);
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_mate_standard;
    }

    /**
     * The fade transition is applied after the normal back handling, and a successful submit goes
     * through here too.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        fadeLeftTransition();
    }

    /**
     * Each row handler briefly disables the clicked view to ignore repeat taps. It then opens a
     * dialog id handled in onCreateDialog: 1 income, 3 drink, 4 smoke, 6 degree, 7 age, 8 height,
     * 9 weight, 10 constellation.
     */
    public void onClickSmoke(View v) {
        ViewUtils.disableClickTemporarily(v);
        showDialog(4);
    }

    public void onClickDrink(View v) {
        ViewUtils.disableClickTemporarily(v);
        showDialog(3);
    }

    public void onClickIncome(View v) {
        ViewUtils.disableClickTemporarily(v);
        showDialog(1);
    }

    public void onClickDegree(View v) {
        ViewUtils.disableClickTemporarily(v);
        showDialog(6);
    }

    public void onClickAge(View v) {
        ViewUtils.disableClickTemporarily(v);
        showDialog(7);
    }

    public void onClickHeight(View v) {
        ViewUtils.disableClickTemporarily(v);
        showDialog(8);
    }

    public void onClickConstellation(View v) {
        ViewUtils.disableClickTemporarily(v);
        showDialog(10);
    }

    public void onClickWeight(View v) {
        ViewUtils.disableClickTemporarily(v);
        showDialog(9);
    }

    /**
     * Android's managed-dialog API calls this once per id and then reuses the dialog on later
     * showDialog calls. The wheels therefore keep the user's last position between openings
     * instead of re-reading mateStandard.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1: {
                WheelView picker = new WheelView(activity);
                List<String> options = DensityUtils.toList(ProfileUtils.getIncomeOptions());
                // Putting "no limit" at index 0 shifts every option by one, so the stored value is
                // always the wheel index minus 1, and "no limit" is stored as -1.
                options.add(0, unsilimitedText);
                picker.setValues(options);
                picker.setCyclic(false);
                setPickerIndex(picker, mateStandard.getIncome() + 1, 0);
                PickerDialog dialog = new PickerDialog(activity) {
                    @Override
                    protected void onConfirm(PickerDialog dialog1) {
                        super.onConfirm(dialog1);
                        mateStandard.setIncome(picker.getCurrentIndex() - 1);
                        showIncome();
                    }
                };
                dialog.addColumn(picker);
                return dialog;
            }
            case 6: {
                WheelView picker = new WheelView(activity);
                List<String> options = new ArrayList<>();
                options.add(unsilimitedText);
                options.addAll(ProfileUtils.getDegreeFullOptions());
                picker.setValues(options);
                picker.setCyclic(false);
                setPickerIndex(picker, mateStandard.getDegree() + 1, 0);
                PickerDialog dialog = new PickerDialog(activity) {
                    @Override
                    protected void onConfirm(PickerDialog dialog1) {
                        super.onConfirm(dialog1);
                        mateStandard.setDegree(picker.getCurrentIndex() - 1);
                        showDegree();
                    }
                };
                dialog.addColumn(picker);
                return dialog;
            }
            case 3: {
                WheelView picker = new WheelView(activity);
                List<String> options = DensityUtils.toList(ProfileUtils.getDrinkOptions());
                options.add(0, unsilimitedText);
                picker.setValues(options);
                picker.setCyclic(false);
                setPickerIndex(picker, mateStandard.getDrink() + 1, 0);
                PickerDialog dialog = new PickerDialog(activity) {
                    @Override
                    protected void onConfirm(PickerDialog dialog1) {
                        super.onConfirm(dialog1);
                        mateStandard.setDrink(picker.getCurrentIndex() - 1);
                        showDrink();
                    }
                };
                dialog.addColumn(picker);
                return dialog;
            }
            case 4: {
                WheelView picker = new WheelView(activity);
                List<String> options = DensityUtils.toList(ProfileUtils.getDrinkOptions());
                options.add(0, unsilimitedText);
                picker.setValues(options);
                picker.setCyclic(false);
                setPickerIndex(picker, mateStandard.getSmoke() + 1, 0);
                PickerDialog dialog = new PickerDialog(activity) {
                    @Override
                    protected void onConfirm(PickerDialog dialog1) {
                        super.onConfirm(dialog1);
                        mateStandard.setSmoke(picker.getCurrentIndex() - 1);
                        showSmoke();
                    }
                };
                dialog.addColumn(picker);
                return dialog;
            }
            // Two-column age range. The left wheel picks the minimum, and the right column comes
            // from initAgePicker and is swapped out whenever the left wheel moves.
            case 7: {
                List<String> ageOptions = new ArrayList<>();
                ageOptions.add(unsilimitedText);
                String unit = App.getResString(R.string.str_age_unit);
                // Entries run from 14 to 59, so index i (for i of 1 or more) is age 13+i; 60 is
                // reachable only as a maximum.
                for (int i = 14; i < 60; i++) {
                    ageOptions.add(i + unit);
                }
                WheelView ageMinWheel = new WheelView(activity);
                ageMinWheel.setValues(ageOptions);
                ageMinWheel.setCyclic(false);
                // A stored minimum that is not listed, such as -1 for no limit, opens the wheel at
                // 20 instead, which is index 7.
                int index = ageOptions.indexOf(mateStandard.getMinAge() + unit);
                if (index < 0) {
                    index = ageOptions.indexOf("20" + unit);
                }
                ageMinWheel.setInitIndex(index);
                PickerDialog dialog = new PickerDialog(activity) {
                    @Override
                    protected void onConfirm(PickerDialog dialog1) {
                        super.onConfirm(dialog1);
                        // Choosing "no limit" in the minimum column clears both ends with -1,
                        // whatever the maximum column shows.
                        if (ageMinWheel.getCurrentIndex() == 0) {
                            mateStandard.setMinAge(-1);
                            mateStandard.setMaxAge(-1);
                        } else {
                            int min = Integer.parseInt(StringUtils.split(ageMinWheel.getCurrentValue(), unit)[0]);
                            mateStandard.setMinAge(min);
                            // Reads the field ageWheel, which by now is the column built for the
                            // currently selected minimum.
                            int max = Integer.parseInt(StringUtils.split(ageWheel.getCurrentValue(), unit)[0]);
                            mateStandard.setMaxAge(max);
                        }
                        showAge();
                    }
                };
                // The maximum column must be built before both columns are added, since addColumn
                // takes the field's current wheel.
                initAgePicker(index);
                dialog.addColumn(ageMinWheel);
                dialog.addColumn(ageWheel);
                // Moving the minimum drops column 1 and rebuilds it. ageDelta carries the previous
                // gap over, so going from 20 to 25 with delta 4 moves the maximum from 25 to 30.
                ageMinWheel.setOnChangeListener((index1, name) -> {
                    dialog.removeColumn(1);
                    initAgePicker(index1);
                    dialog.addColumn(ageWheel);
                });
                return dialog;
            }
            // Height range from 140 to 249 cm in the minimum column, with the same two-column
            // rebuild as age.
            case 8: {
                List<String> heightOptions = new ArrayList<>();
                heightOptions.add(unsilimitedText);
                for (int i = 140; i < 250; i++) {
                    heightOptions.add(i + "cm");
                }
                WheelView heightMinWheeel = new WheelView(activity);
                heightMinWheeel.setValues(heightOptions);
                heightMinWheeel.setCyclic(false);
                int index = heightOptions.indexOf(mateStandard.getMinHeight() + "cm");
                if (index < 0) {
                    // An unlisted stored minimum falls back to 140 cm, index 1, the lowest real
                    // height rather than "no limit".
                    index = heightOptions.indexOf("140cm");
                }
                heightMinWheeel.setInitIndex(index);
                PickerDialog dialog = new PickerDialog(activity) {
                    @Override
                    protected void onConfirm(PickerDialog dialog1) {
                        super.onConfirm(dialog1);
                        if (heightMinWheeel.getCurrentIndex() == 0) {
                            mateStandard.setMinHeight(-1);
                            mateStandard.setMaxHeight(-1);
                        } else {
                            // Labels are split on the literal "cm" to recover the number, for
                            // example "172cm" gives 172.
                            int min = Integer.parseInt(heightMinWheeel.getCurrentValue().split("cm")[0]);
                            mateStandard.setMinHeight(min);
                            int max = Integer.parseInt(heightWheel.getCurrentValue().split("cm")[0]);
                            mateStandard.setMaxHeight(max);
                        }
                        showHeight();
                    }
                };
                initHeightPicker(index);
                dialog.addColumn(heightMinWheeel);
                dialog.addColumn(heightWheel);
                heightMinWheeel.setOnChangeListener((index1, name) -> {
                    dialog.removeColumn(1);
                    initHeightPicker(index1);
                    dialog.addColumn(heightWheel);
                });
                return dialog;
            }
            // Weight range from 30 to 199 kg in the minimum column, with the same two-column
            // rebuild as age.
            case 9: {
                List<String> weightOptions = new ArrayList<>();
                weightOptions.add(unsilimitedText);
                for (int i = 30; i < 200; i++) {
                    weightOptions.add(i + "kg");
                }
                WheelView weightMinWheel = new WheelView(activity);
                weightMinWheel.setValues(weightOptions);
                weightMinWheel.setCyclic(false);
                int index = weightOptions.indexOf(mateStandard.getMinWeight() + "kg");
                if (index < 0) {
                    // An unlisted stored minimum opens the wheel at 40 kg, which is index 11.
                    index = weightOptions.indexOf("40kg");
                }
                weightMinWheel.setInitIndex(index);
                PickerDialog dialog = new PickerDialog(activity) {
                    @Override
                    protected void onConfirm(PickerDialog dialog1) {
                        super.onConfirm(dialog1);
                        if (weightMinWheel.getCurrentIndex() == 0) {
                            mateStandard.setMinWeight(-1);
                            mateStandard.setMaxWeight(-1);
                        } else {
                            int min = Integer.parseInt(weightMinWheel.getCurrentValue().split("kg")[0]);
                            mateStandard.setMinWeight(min);
                            int max = Integer.parseInt(weightWheel.getCurrentValue().split("kg")[0]);
                            mateStandard.setMaxWeight(max);
                        }
                        showWeight();
                    }
                };
                initWeightPicker(index);
                dialog.addColumn(weightMinWheel);
                dialog.addColumn(weightWheel);
                weightMinWheel.setOnChangeListener((index1, name) -> {
                    dialog.removeColumn(1);
                    initWeightPicker(index1);
                    dialog.addColumn(weightWheel);
                });
                return dialog;
            }
            case 10: {
                WheelView constellationWheel = new WheelView(activity);
                List<String> constellations = ProfileUtils.getConstellationOptions();
                // The list is sized for the constellation options plus the leading "no limit"
                // entry.
                List<String> options = new ArrayList<>(constellations.size() + 1);
                options.add(unsilimitedText);
                options.addAll(constellations);
                constellationWheel.setValues(options);
                constellationWheel.setCyclic(false);
                setPickerIndex(constellationWheel, mateStandard.getConstellation() + 1, 0);
                PickerDialog dialog = new PickerDialog(activity) {
                    @Override
                    protected void onConfirm(PickerDialog dialog1) {
                        super.onConfirm(dialog1);
                        // Same index-minus-one rule as the other single-choice dialogs.
                        mateStandard.setConstellation(constellationWheel.getCurrentIndex() - 1);
                        showConstellation();
                    }
                };
                dialog.addColumn(constellationWheel);
                return dialog;
            }
        }
        // Ids not handled above are left to the base Activity.
        return super.onCreateDialog(id);
    }

    /**
     * Sends the whole edited object in one request; edits made in the dialogs are only local until
     * then.
     */
    public void submit(View v) {
        ViewUtils.disableClickTemporarily(v);
        final ApiTask task = api.setMateStandard(mateStandard)
                .start(new ToastCallback() {
                    @Override
                    public void onSuccess(ApiResult result) {
                        // Leaves the screen through onBackPressed, so a successful save also runs
                        // fadeLeftTransition.
                        onBackPressed();
                        // The screen is closed before the base callback handles the result.
                        super.onSuccess(result);
                    }

                    @Override
                    public void onFinish(ApiTask task1) {
                        super.onFinish(task1);
                        // Drops the finished task from the activity's pending list whether the
                        // call succeeded or failed.
                        requests.remove(task1);
                    }
                });
        // The task is tracked only after start returns it; onFinish removes it again.
        requests.add(task);
    }
}
