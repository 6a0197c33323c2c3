/*
 * Collects the registering user's basic profile (nickname, sex, birth date, height, weight,
 * income, profession, drinking, smoking, pet and current city) and submits it.
 * shouldFinishOnCreate loads the shared User from UserConfig before any view exists, and
 * onFirstFocus then shows its filled fields and starts a location request. Each row opens a picker
 * whose confirm handler writes the choice straight into that User and redraws the row. The two
 * text inputs are copied into the User only in nextStep. After validation the User is sent with
 * setRegisterBaseInfo, and the stored registration step picks the next screen.
 */
package com.alvevo.international.business.register.ui;

import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.api.UserApi2;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.business.main.ui.MainActivity;
import com.alvevo.international.business.user.location.LocationCallback;
import com.alvevo.international.business.user.location.LocationUtils;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.RegStep;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.UserLocation;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.Logger;
import com.alvevo.international.util.ProfileUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ValidationUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.SoftKeyboardObserver;
import com.alvevo.international.widget.WheelView;
import com.alvevo.international.widget.dialog.DatePickerDialog;
import com.alvevo.international.widget.dialog.PickerDialog;
import com.alvevo.international.widget.filter.NormalizeSpannedTextFilter;
import com.alvevo.international.widget.filter.NormalizeTextFilter;
import com.alvevo.international.widget.filter.WidthLimitFilter;
import com.alvevo.international.widget.font.EditText;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.toast.ToastHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 填写个人信息Activity
 */
public class EditRegInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in initViews. The task it starts in nextStep is held in requests until that task's
     * onFinish removes it.
     */
    private UserApi2 userApi;
    /**
     * Shared profile object that every picker edits and nextStep submits. It is null only when
     * UserConfig has no user, and then ensureUser sends the flow back to RegActivity.
     */
    private User user;

    // 显示昵称
    private EditText nickInput;

    /**
     * Value views for the picker rows. setValueText expects each one's parent to hold the row's
     * title TextView as its first child.
     */
    private TextView sexText;
    private TextView birthText;
    private TextView heightText;
    private TextView weightText;
    private TextView incomeText;

    private EditText professionInput;
    private TextView drinkText;
    private TextView smokeText;
    private TextView petText;

    private TextView currentCityText;
    /**
     * Both fields start from the fix and address cached by LocationUtils. Only onLocationAddress
     * replaces them, and refreshLocation stores a location on the user only when both are
     * non-null.
     */
    private Address lastAddress = LocationUtils.getAddress();
    private Location lastLocation = LocationUtils.getLocation();

    /**
     * Moved by the keyboard callback set up in initViews.
     */
    private View nextButton;

    /**
     * 收入
     */
    private void showIncomePicker()
    {
        WheelView wheel1 = new WheelView(activity);
        wheel1.setValues(ProfileUtils.getIncomeOptions());
        wheel1.setCyclic(false);
        // A negative income counts as unset, since refreshIncome skips it. An unset or
        // out-of-range value therefore preselects option 1.
        setPickerIndex(wheel1, user.getIncome(), 1);
        PickerDialog dialog = new PickerDialog(activity) {
            @Override
            protected void onConfirm(PickerDialog dialog) {
                super.onConfirm(dialog);
                user.setIncome(wheel1.getCurrentIndex());
                refreshIncome();
            }
        };
        dialog.addColumn(wheel1);
        dialog.show();
    }

    /**
     * 体重
     */
    private void showWeightPicker()
    {
        // Builds 171 labels, from 30kg to 200kg. The saved weight is found again by its label: 65
        // maps to index 35, while 0 or an out-of-range weight gives -1 and falls back to "50kg" at
        // index 20.
        List<String> weightList = new ArrayList<>();
        for (int i = 30; i <= 200; i++) {
            weightList.add(i + "kg");
        }

        WheelView wheel1 = new WheelView(activity);
        wheel1.setValues(weightList);
        wheel1.setCyclic(false);
        setPickerIndex(wheel1, weightList.indexOf(user.getWeight() + "kg"), weightList.indexOf("50kg"));
        PickerDialog dialog = new PickerDialog(activity) {
            @Override
            protected void onConfirm(PickerDialog dialog) {
                super.onConfirm(dialog);
                String val = wheel1.getCurrentValue();
                // Recovers the number from the selected label, so "65kg" splits to "65" and is
                // stored as 65.
                int weight = Integer.parseInt(val.split("kg")[0]);
                user.setWeight(weight);
                refreshWeight();
            }
        };
        dialog.addColumn(wheel1);
        dialog.show();
    }

    /**
     * 生日
     */
    private void showBirthPicker()
    {
        // Starts at today's midnight. Stepping back 14 years gives the latest selectable birth
        // date, and 47 more years gives the earliest, so ages 14 to 61 can be picked.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.YEAR, -14);
        long maxTime = calendar.getTimeInMillis();
        calendar.add(Calendar.YEAR, -47);
        long minTime = calendar.getTimeInMillis();
        DatePickerDialog dialog = new DatePickerDialog(this)
                .setDateRange(minTime, maxTime)
                .setDateListener((year, monthOfYear, dayOfMonth) -> {
                    Calendar result = Calendar.getInstance();
                    // Subtracting 1 treats monthOfYear as 1-based and converts it to Calendar's
                    // 0-based months, so 3 becomes index 2 (March). The time is pinned to
                    // midnight, like the range bounds.
                    result.set(year, monthOfYear - 1, dayOfMonth, 0, 0, 0);
                    result.set(Calendar.MILLISECOND, 0);
                    user.setBornTime(result.getTimeInMillis());
                    refreshBirth();
                });

        // A birth time of -1 marks an unset birth date. In that case the dialog keeps its own
        // initial date.
        if (user.getBornTime() != -1) {
            dialog.setDateMillis(user.getBornTime());
        }

        dialog.show();
    }

    /**
     * 性别
     */
    private void showSexPicker()
    {
        WheelView wheel1 = new WheelView(activity);
        wheel1.setValues(getResources().getStringArray(R.array.sex));
        wheel1.setCyclic(false);
        // refreshSex shows index 0 as female and any other non-negative index as male. An unset
        // (negative) sex preselects index 0.
        setPickerIndex(wheel1, user.getSex(), 0);
        PickerDialog dialog = new PickerDialog(activity) {
            @Override
            protected void onConfirm(PickerDialog dialog) {
                super.onConfirm(dialog);
                user.setSex(wheel1.getCurrentIndex());
                refreshSex();
            }
        };
        dialog.addColumn(wheel1);
        dialog.show();
    }

    /**
     * 吸烟
     */
    private void showSmokePicker()
    {
        WheelView wheel1 = new WheelView(activity);
        wheel1.setValues(ProfileUtils.getDrinkOptions());
        wheel1.setCyclic(false);
        // As in the drink and pet pickers, a negative stored value means unset and preselects the
        // first option.
        setPickerIndex(wheel1, user.getSmoke(), 0);
        PickerDialog dialog = new PickerDialog(activity) {
            @Override
            protected void onConfirm(PickerDialog dialog) {
                super.onConfirm(dialog);
                user.setSmoke(wheel1.getCurrentIndex());
                refreshSmoke();
            }
        };
        dialog.addColumn(wheel1);
        dialog.show();
    }

    /**
     * 你养的宠物
     */
    private void showPetPicker() {
        WheelView wheel1 = new WheelView(activity);
        wheel1.setValues(ProfileUtils.getPetTypeOptions());
        wheel1.setCyclic(false);
        setPickerIndex(wheel1, user.getPet(), 0);
        PickerDialog dialog = new PickerDialog(activity) {
            @Override
            protected void onConfirm(PickerDialog dialog) {
                super.onConfirm(dialog);
                user.setPet(wheel1.getCurrentIndex());
                refreshPet();
            }
        };
        dialog.addColumn(wheel1);
        dialog.show();
    }

    /**
     * 喝酒
     */
    private void showDrinkPicker()
    {
        WheelView wheel1 = new WheelView(activity);
        wheel1.setValues(ProfileUtils.getDrinkOptions());
        wheel1.setCyclic(false);
        setPickerIndex(wheel1, user.getDrink(), 0);
        PickerDialog dialog = new PickerDialog(activity) {
            @Override
            protected void onConfirm(PickerDialog dialog) {
                super.onConfirm(dialog);
                user.setDrink(wheel1.getCurrentIndex());
                refreshDrink();
            }
        };
        dialog.addColumn(wheel1);
        dialog.show();
    }

    /**
     * 身高
     */
    private void showHeightPicker()
    {
        List<String> heightList = new ArrayList<>();
        for (int i = 140; i <= 250; i++) {
            heightList.add(i + "cm");
        }

        WheelView wheel1 = new WheelView(activity);
        wheel1.setValues(heightList);
        wheel1.setCyclic(false);
        // indexOf returns -1 when the stored height is unset or outside 140 to 250, so
        // setPickerIndex falls back to "170cm", which is index 30 of the 111 entries.
        setPickerIndex(wheel1, heightList.indexOf(user.getHeight() + "cm"), heightList.indexOf("170cm"));
        PickerDialog dialog = new PickerDialog(activity) {
            @Override
            protected void onConfirm(PickerDialog dialog) {
                super.onConfirm(dialog);
                String val = wheel1.getCurrentValue();
                // Parses the number back out of the label, so "172cm" is stored as 172.
                int height = Integer.parseInt(val.split("cm")[0]);
                user.setHeight(height);
                refreshHeight();
            }
        };
        dialog.addColumn(wheel1);
        dialog.show();
    }

    /**
     * 定位
     */
    private void locateCity(final View layoutCurrentCity)
     {
         // The row is disabled while locating, so a second tap cannot start another request.
         // refreshLocation re-enables it for every state except 2, and the null-fix, onStop and
         // onStart paths also re-enable it directly.
         layoutCurrentCity.setEnabled(false);
         refreshLocation(2);
         // 获取定位
         LocationUtils.requestLocation(DensityUtils.getLocationContext(this), new LocationCallback() {

            @Override
            public void onNoLocation() {
                // Shown with state 3, which refreshLocation documents as a disabled location
                // service or missing permission.
                refreshLocation(3);
            }

            /**
             * 定位无权限
             */
            @Override
            public void onLocationChanged(@Nullable final Location location) {
                // A null fix shows an error toast and state 5. With a fix, this callback only
                // re-enables the row, and onLocation or onLocationAddress update the display.
                if (location == null) {
                    ToastHelper.showError(R.string.reg_location_disable);
                    refreshLocation(5);
                }
                layoutCurrentCity.setEnabled(true);
            }

            /**
             * 地址解析成功
             */
            @Override
            public void onLocationAddress(Location location, Address address) {
                // Only this callback updates the cached pair, so the user's location now comes
                // from this address and state 1 displays it.
                lastAddress = address;
                lastLocation = location;
                refreshLocation(1);
            }

            /**
             * 位置解析成功
             */
            @Override
            public void onLocation(Location location) {
                // State 6 means a fix without a resolved address, so the user's location still
                // comes from the earlier cached pair.
                refreshLocation(6);
            }

            /**
             * 超时
             */
            @Override
            public void onStop() {
                // Passes 4, the code refreshLocation documents as a timeout.
                refreshLocation(4);
                layoutCurrentCity.setEnabled(true);
            }

            /**
             * 定位失败
             */
            @Override
            public void onStart() {
                // Passes 5, the code refreshLocation documents as a failure.
                refreshLocation(5);
                layoutCurrentCity.setEnabled(true);
            }
        });
     }

    /**
     * Any index below 0 or past the last value is replaced by fallbackIndex, which is not
     * range-checked itself. For example, -1 with fallback 20 starts the wheel at index 20.
     */
    private void setPickerIndex(WheelView wheel, int index, int fallbackIndex) {
        List<String> values = wheel.getValues();
        int finalIndex = index;
        if (finalIndex < 0 || finalIndex >= values.size()) {
            finalIndex = fallbackIndex;
        }

        wheel.setInitIndex(finalIndex);
    }

    /**
     * Once a row has a non-empty value, its title (the parent's first child) keeps only its bottom
     * compound drawable and drops the left, top and right ones. Empty text leaves the title
     * untouched, so nothing here ever restores those drawables.
     */
    private void setValueText(TextView textView, String text) {
        textView.setText(text);
        if (StringUtils.isNotEmpty((CharSequence) text)) {
            TextView title = (TextView) ((ViewGroup) textView.getParent()).getChildAt(0);
            title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, title.getCompoundDrawables()[3]);
        }
    }

    /**
     * @param state 0:用最后一次缓存信息 1:用本次定位信息 2:定位中 3:定位服务被关闭或无权限 4:定位超时 5:定位失败 6:定位中但未获得位置
     */
    private void refreshLocation(int state) {
        Logger.debug("定位刷新 %s state:%s", lastAddress, state);
        // 显示正在定位
        findView(R.id.layout_current_city).setEnabled(state != 2);
        // The user's location is rebuilt from the cached pair on every call, whatever the state,
        // and cleared when either half is missing. showLocationState then renders currentCityText
        // from that location and the state code.
        if (lastLocation != null && lastAddress != null) // 最后一次有定位信息
        {
            user.setLocation(new UserLocation(lastLocation, lastAddress));
        } else {
            user.setLocation(null);
        }
        LocationUtils.showLocationState(this, user.getLocation(), currentCityText, state);
    }

    /**
     * Only the two text inputs need copying here, because the pickers write into user on confirm.
     * Both are trimmed before validateUserProfile checks the whole profile, and a failed check
     * stops the request.
     */
    private void nextStep() {
        if (!ensureUser()) {
            return;
        }
        // 刷新昵称
        user.setNick(nickInput.getText().toString().trim());
        // 刷新职业
        user.setProfession(professionInput.getText().toString().trim());
        if (!ValidationUtils.validateUserProfile(user)) {
            return;
        }

        // The task is added to requests right after it starts and is removed again in onFinish.
        ApiTask apiTask = userApi.setRegisterBaseInfo(user).start(new ToastCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                // Opens the first unfinished step: photo authentication, then payment. Only when
                // both are done does it open MainActivity on index 0, in a fresh task that clears
                // the registration screens from the back stack.
                RegStep step = UserConfig.getRegStep();
                if (!step.isImageAuth()) {
                    Intent intent = new Intent(activity, AuthPhotoActivity.class);
                    startActivity(intent);
                } else if (!step.isPay()) {
                    Intent intent = new Intent(activity, PayActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.putExtra("initFragmentIndex", 0);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }

                fadeRightTransition();
            }

            @Override
            public void onFinish(ApiTask task) {
                super.onFinish(task);
                requests.remove(task);
            }
        });
        requests.add(apiTask);
    }

    /**
     * Called both on create and before submitting. When no user is loaded, it restarts
     * registration at RegActivity, passes on this screen's clearTop extra, and finishes this
     * activity.
     */
    private boolean ensureUser() {
        // 没有用户数据时重新开始注册
        if (user == null) {
            Intent intent = new Intent(activity, RegActivity.class);
            intent.putExtra("clearTop", getIntent().getBooleanExtra("clearTop", false));
            startActivity(intent);
            finish();
            fadeRightTransition();
            return false;
        } else {
            return true;
        }
    }

    private void bindViews() {
        nextButton = findViewById(R.id.btn_next);

        currentCityText = findViewById(R.id.tv_current_city);

        nickInput = findViewById(R.id.edit_nick);

        sexText = findViewById(R.id.tv_sex);
        birthText = findViewById(R.id.tv_birth);
        incomeText = findViewById(R.id.tv_income);
        heightText = findViewById(R.id.tv_height);
        weightText = findViewById(R.id.tv_weight);

        professionInput = findViewById(R.id.edit_occupation);
        drinkText = findViewById(R.id.tv_drink);
        smokeText = findViewById(R.id.tv_smoke);
        petText = findViewById(R.id.tv_pet);

        // Nickname width is limited to 10 and profession width to 20 by WidthLimitFilter, and both
        // inputs then pass through the two normalising filters.
        nickInput.addFilter(new WidthLimitFilter(10));
        nickInput.addFilter(new NormalizeSpannedTextFilter());
        nickInput.addFilter(new NormalizeTextFilter());

        professionInput.addFilter(new WidthLimitFilter(20));
        professionInput.addFilter(new NormalizeSpannedTextFilter());
        professionInput.addFilter(new NormalizeTextFilter());

        // The next button and the nine profile rows all dispatch to onClick.
        setOnClickListeners(this, R.id.btn_next, R.id.layout_current_city, R.id.layout_sex, R.id.layout_birth, R.id.layout_height, R.id.layout_drink, R.id.layout_smoke, R.id.layout_pet, R.id.layout_weight, R.id.layout_income);
    }

    /**
     * 回显已填写的资料
     */
    private void showUserInfo() {
        // Each refresh method skips unset values (negative indices, a birth time of -1, zero
        // height or weight, empty profession), so a new user's rows stay blank. The cached
        // location is shown with state 0 only when an address was cached.
        if (StringUtils.isNotEmpty((CharSequence) user.getNick())) {
            nickInput.setText(user.getNick());
        }

        refreshSex();
        refreshBirth();
        refreshHeight();
        refreshWeight();
        refreshIncome();
        refreshProfession();
        refreshDrink();
        refreshSmoke();
        refreshPet();
        if (lastAddress != null) {
            refreshLocation(0);
        }
    }

    private void refreshSex() {
        if (user.getSex() >= 0) {
            setValueText(sexText, user.getSex() == 0 ? App.getResString(R.string.str_sex_female) : App.getResString(R.string.str_sex_male));
        }
    }

    private void refreshBirth() {
        if (user.getBornTime() != -1) {
            setValueText(birthText, StringUtils.formatDate(user.getBornTime()));
        }
    }

    private void refreshHeight() {
        if (user.getHeight() > 0) {
            setValueText(heightText, user.getHeight() + "cm");
        }
    }

    private void refreshWeight() {
        if (user.getWeight() > 0) {
            setValueText(weightText, user.getWeight() + "kg");
        }
    }

    /**
     * Profession goes back into its EditText rather than through setValueText, so its title's
     * drawables are left as they are.
     */
    private void refreshProfession() {
        if (!TextUtils.isEmpty(user.getProfession())) {
            professionInput.setText(user.getProfession());
        }
    }

    /**
     * 月薪
     */
    private void refreshIncome() {
        if (user.getIncome() >= 0) {
            setValueText(incomeText, ProfileUtils.getIncomeName(user.getIncome()));
        }
    }

    private void refreshDrink() {
        if (user.getDrink() >= 0) {
            setValueText(drinkText, ProfileUtils.getDrinkName(user.getDrink()));
        }
    }

    private void refreshSmoke() {
        if (user.getSmoke() >= 0) {
            setValueText(smokeText, ProfileUtils.getDrinkDisplay(user.getSmoke()));
        }
    }

    private void refreshPet() {
        if (user.getPet() >= 0) {
            setValueText(petText, ProfileUtils.getPetTypeName(user.getPet()));
        }
    }

    @Override
    protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {
        // Runs before the layout is built. Returning true after ensureUser has redirected finishes
        // this activity without creating its views.
        user = UserConfig.getUser();
        if (!ensureUser()) {
            return true;
        }
        return false;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        userApi = new UserApi2(activity);

        bindViews();

        // While the keyboard is up, the root's bottom padding equals the keyboard height so the
        // form stays above it, and nextButton is animated. Hiding the keyboard only resets the
        // padding to 0.
        SoftKeyboardObserver.attach(this, new SoftKeyboardObserver.KeyboardCallback() {
            int keyboardHeight;
            @Override
            public void onKeyboardChanged(int height) {
                keyboardHeight = height;
                ViewUtils.animateTranslationAxis(nextButton, 1, keyboardHeight, 0.0F, 300);
                View root = findView(R.id.layout_root);
                root.setPadding(root.getPaddingLeft(), root.getPaddingTop(), root.getPaddingRight(), height);
            }

            @Override
            public void onKeyboardHidden() {
                View root = findView(R.id.layout_root);
                root.setPadding(root.getPaddingLeft(), root.getPaddingTop(), root.getPaddingRight(), 0);
            }
        });
    }

    @Override
    protected boolean shouldCheckRegistration() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_reg_info;
    }

    @Override
    protected void onFirstFocus() {
        // Shows the saved profile first, then starts a location request.
        super.onFirstFocus();
        // 有user数据 回显
        if (user != null) {
            showUserInfo();
        }
        locateCity(findView(R.id.layout_current_city));
    }

    @Override
    public void onBackPressed() {
        // With clearTop set, back opens a new RegActivity that also carries clearTop, then
        // finishes this screen instead of using the default back behaviour. Both paths play the
        // left fade transition.
        if (getIntent().getBooleanExtra("clearTop", false)) {
            Intent intent = new Intent(activity, RegActivity.class);
            intent.putExtra("clearTop", true);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
        fadeLeftTransition();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are ignored, so a quick double tap cannot open two pickers or submit
        // twice.
        if (ViewUtils.isDoubleClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.layout_birth: // 生日
                showBirthPicker();
                break;
            case R.id.btn_next: // 下一步
                nextStep();
                break;
            case R.id.layout_sex: // 性别
                showSexPicker();
                break;
            case R.id.layout_current_city: // 我所在的城市
                locateCity(v);
                break;
            case R.id.layout_height: // 身高
                showHeightPicker();
                break;
            case R.id.layout_drink: // 喝酒
                showDrinkPicker();
                break;
            case R.id.layout_smoke: // 吸烟
                showSmokePicker();
                break;
            case R.id.layout_pet: // 你家里面有宠物吗？
                showPetPicker();
                break;
            case R.id.layout_weight: // 体重
                showWeightPicker();
                break;
            case R.id.layout_income: // 月收入
                showIncomePicker();
                break;
            default:
                break;

        }

    }
}
