/*
 * Shows the signed-in user's profile and lets it be edited: nickname and occupation through text
 * fields, the other fields through single-column wheel pickers. The User object fetched once in
 * initViews is the shared state. fillUserInfo copies it into the views when the window first gains
 * focus, and each picker's confirm handler writes the chosen wheel index (or the parsed number for
 * height and weight) straight back into it. submit then reads the two text fields into it,
 * validates it and sends it. Pickers open through the Activity's managed dialog ids, which
 * onCreateDialog turns into wheels.
 */
package com.alvevo.international.business.self.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alvevo.international.R;
import com.alvevo.international.api.UserApi2;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.business.main.ui.MainActivity;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.util.ProfileUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ValidationUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.ContentResizer;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.WheelView;
import com.alvevo.international.widget.dialog.PickerDialog;
import com.alvevo.international.widget.filter.NormalizeSpannedTextFilter;
import com.alvevo.international.widget.filter.NormalizeTextFilter;
import com.alvevo.international.widget.filter.WidthLimitFilter;
import com.alvevo.international.widget.font.EditText;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.toast.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class EditUserInfoActivity extends BaseActivity {
    private TextView tvAge;
    private EditText editNick;
    private TextView tvHeight;
    private TextView tvWeight;
    private TextView tvConstellation;
    private TextView tvIncome;
    private TextView tvMarriage;
    private TextView tvChildren;
    private TextView tvDrink;
    private TextView tvSmoke;
    private TextView tvFaith;
    private TextView tvPet;

    private EditText editOccupation;

    private View layoutChildren;

    /**
     * Sends the finished profile in submit; each started task is tracked in the inherited requests
     * list until it finishes.
     */
    private UserApi2 accountApi;
    /**
     * Picker confirm handlers change this object in place, so its fields already hold the new
     * choices before submit runs, whether or not submit later succeeds.
     */
    private User user;
    /**
     * Swipe-back is off exactly when the clearTop extra is true (it defaults to false), the same
     * condition onBackPressed uses to send the user to MainActivity.
     */
    @Override
    protected boolean isSwipeBackEnabled() {
        //带clearTop参数进入时不允许滑动返回
        return !getIntent().getBooleanExtra("clearTop",false);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // The user is loaded here, but the views are only filled in onFirstFocus, so the layout is
        // complete before values are written.
        accountApi = new UserApi2(activity);

        user = UserConfig.getUser();
        initViews();
        ContentResizer.attach(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_user_info;
    }

    @Override
    protected void onFirstFocus() {
        // fillUserInfo dereferences user without a check, so UserConfig.getUser() must have
        // returned a non-null user by now.
        super.onFirstFocus();
        fillUserInfo();
    }

    private void initViews() {
        tvAge = (TextView) findViewById(R.id.tv_age);
        editNick = (EditText) findViewById(R.id.edit_nick);

        tvHeight = (TextView) findViewById(R.id.tv_height);
        tvWeight = (TextView) findViewById(R.id.tv_weight);
        tvConstellation = (TextView) findViewById(R.id.tv_constellation);

        tvIncome = (TextView) findViewById(R.id.tv_income);
        tvMarriage = (TextView) findViewById(R.id.tv_marriage);
        layoutChildren = findViewById(R.id.layout_children);
        tvChildren = (TextView) findViewById(R.id.tv_children);

        tvDrink = (TextView) findViewById(R.id.tv_drink);
        tvSmoke = (TextView) findViewById(R.id.tv_smoke);
        tvFaith = (TextView) findViewById(R.id.tv_faith);
        tvPet = (TextView) findViewById(R.id.tv_pet);

        editOccupation = (EditText) findViewById(R.id.edit_occupation);

        // Each field gets a width cap (10 for the nickname, 20 for the occupation) plus the same
        // two normalizing filters, added in the same order.
        editNick.addFilter(new WidthLimitFilter(10));
        editNick.addFilter(new NormalizeSpannedTextFilter());
        editNick.addFilter(new NormalizeTextFilter());

        editOccupation.addFilter(new WidthLimitFilter(20));
        editOccupation.addFilter(new NormalizeSpannedTextFilter());
        editOccupation.addFilter(new NormalizeTextFilter());

        View submit = findViewById(R.id.submit);
        ViewUtils.setSelectableItemBackgroundBorderless(submit, true);
        ViewUtils.setDefaultScaleTouchFeedback(submit);
    }

    private void fillUserInfo() {

        // An empty nickname leaves the field as the layout defined it, rather than setting an
        // empty string.
        if (StringUtils.isNotEmpty(user.getNick()))editNick.setText(user.getNick());//昵称

        // Enumerated fields treat a negative index as unset and skip it, leaving the label's icon
        // in place; index 0 is a real choice.
        if(user.getIncome()>=0){//年收入
            setValueText(tvIncome, ProfileUtils.getIncomeName(user.getIncome()));
        }

        //婚姻状况
        setValueText(tvMarriage, ProfileUtils.getMarriageName(user.getMarriage()));
        //有无孩子
        if(user.getMarriage()>0){
            // Marriage index 0 hides the children row entirely. Any index above 0 shows the row
            // with the has-child label, which matches the expand/collapse done by the marriage
            // picker.
            layoutChildren.setVisibility(View.VISIBLE);
            setValueText(tvChildren,  ProfileUtils.getHasOrNoName(user.getHasChild()));
        }else {
            layoutChildren.setVisibility(View.GONE);
        }

        //年龄
        if(user.getAge()!=-1){
            // Only -1 marks an unknown age here; any other value, including other negatives, is
            // printed as a number.
            setValueText(tvAge, String.valueOf(user.getAge()));
        }

        //身高体重 星座
        if(user.getHeight()>0)setValueText(tvHeight, user.getHeight() + "cm");
        // Height and weight appear only when positive, with a unit suffix, e.g. 170 becomes
        // "170cm". These strings have the same form as the picker entries, so onCreateDialog can
        // find them with indexOf.
        if(user.getWeight()>0)setValueText(tvWeight, user.getWeight() + "kg");

        if(user.getConstellation()>=0)setValueText(tvConstellation, ProfileUtils.getConstellationName(user.getConstellation()));

        //饮酒吸烟信仰
        if(user.getDrink()>=0)setValueText(tvDrink,ProfileUtils.getDrinkName(user.getDrink()));
        if(user.getSmoke()>=0)setValueText(tvSmoke, ProfileUtils.getDrinkDisplay(user.getSmoke()));
        if(user.getFaith()>=0)setValueText(tvFaith, ProfileUtils.getFaithName(user.getFaith()));

        //是否有宠物
        if(user.getPet()>=0) setValueText(tvPet, ProfileUtils.getPetTypeName(user.getPet()));

        if(!TextUtils.isEmpty(user.getProfession()))editOccupation.setText(user.getProfession());//职业
    }

    /**
     * A negative valueIndex covers both an unset field and an indexOf miss, and falls back to
     * defaultIndex. Example: a stored height of 300 gives "300cm", which is not in the 140–250
     * list, so indexOf returns -1 and the wheel starts at "170cm" (index 30).
     */
    private void initWheelIndex(WheelView wheelView, int valueIndex, int defaultIndex) {
        wheelView.setInitIndex(valueIndex < 0 ? defaultIndex : valueIndex);
    }

    /**
     * The parameter shadows the layoutChildren field; here it is whichever value TextView was
     * passed. The code expects the value view's parent to hold the label TextView as its first
     * child. Non-empty content strips that label's compound drawables, and nothing here puts them
     * back. Empty content still sets the text but leaves the icon.
     */
    private void setValueText(TextView layoutChildren, String content) {
        layoutChildren.setText(content);
        if (StringUtils.isNotEmpty(content)) {
            ViewGroup parent = (ViewGroup) layoutChildren.getParent();
            TextView textView = (TextView) parent.getChildAt(0);
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);//有值后去掉标签上的图标
        }
    }

    @Override
    public void onBackPressed() {
        // With clearTop, MainActivity starts in a new task with the old one cleared, so earlier
        // screens are gone; otherwise the normal back handling runs. fadeLeftTransition runs after
        // either branch.
        if(getIntent().getBooleanExtra("clearTop",false)){//清空个人中心页面,到首页
            Intent intent =new Intent(activity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }else {
            super.onBackPressed();
        }
        fadeLeftTransition();
    }

    public void onClickHeight(View view) { //弹出身高选择框
        // Temporarily disabling the tapped view keeps a quick double tap from firing showDialog
        // twice; the same guard precedes every picker below.
        ViewUtils.disableClickTemporarily(view);
        showDialog(2);
    }

    public void onClickWeight(View view) {
        ViewUtils.disableClickTemporarily(view);
        showDialog(7);
    }

    public void onClickIncome(View view) {
        ViewUtils.disableClickTemporarily(view);
        showDialog(1);
    }

    public void onClickMarriage(View view) {
        ViewUtils.disableClickTemporarily(view);
        showDialog(3);
    }

    public void onClickChildren(View view) {
        ViewUtils.disableClickTemporarily(view);
        showDialog(4);
    }

    public void onClickDrink(View view) {
        ViewUtils.disableClickTemporarily(view);
        showDialog(12);
    }

    public void onClickSmoke(View view) {
        ViewUtils.disableClickTemporarily(view);
        showDialog(13);
    }

    public void onClickFaith(View view) {
        ViewUtils.disableClickTemporarily(view);
        showDialog(14);
    }

    public void onClickPet(View view) {
        ViewUtils.disableClickTemporarily(view);
        showDialog(15);
    }

    public void onClickAge(View view) {
        // Age cannot be changed here; tapping it only shows an error toast and opens no picker.
        ToastHelper.showError(R.string.toast_change_birth_error);
    }

    public void onClickConstellation(View view) {
        ViewUtils.disableClickTemporarily(view);
        showDialog(8);
    }


    /**
     * Managed dialogs are created once per id and then reused by the Activity, so each wheel's
     * starting index comes from user at the first opening only. Later openings show the same
     * dialog with its wheel where it was left. Ids not listed here go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1: {//年收入
                WheelView wheelView = new WheelView(activity);
                wheelView.setValues(ProfileUtils.getIncomeOptions());
                wheelView.setCyclic(false);
                // Unset income opens on index 1 rather than 0.
                initWheelIndex(wheelView, user.getIncome(), 1);
                PickerDialog pickerDialog = new PickerDialog(activity){
                    @Override
                    protected void onConfirm(PickerDialog dialog) {
                        super.onConfirm(dialog);
                        String income = wheelView.getCurrentValue();

                        setValueText(tvIncome, income);
                        // The stored value is the wheel index, not the label; fillUserInfo maps
                        // the index back to text through ProfileUtils.
                        user.setIncome(wheelView.getCurrentIndex());
                    }
                };
                pickerDialog.addColumn(wheelView);
                return pickerDialog;
            }

            case 2: {//身高
                List<String> datas  = new ArrayList<>();
                // 140 to 250 inclusive gives 111 entries; the default "170cm" is index 30.
                for (int i = 140; i <= 250; i++) {
                    datas .add(i+"cm");
                }
                WheelView wheelView = new WheelView(activity);
                wheelView.setValues(datas);
                wheelView.setCyclic(false);
                initWheelIndex(wheelView, datas.indexOf(user.getHeight()+"cm"), datas.indexOf("170cm"));
                PickerDialog pickerDialog = new PickerDialog(activity){
                    @Override
                    protected void onConfirm(PickerDialog dialog) {
                        super.onConfirm(dialog);
                        String current = wheelView.getCurrentValue();
                        // The label is parsed back to a number, e.g. "172cm".split("cm")[0] is
                        // "172", giving 172.
                        int height = Integer.parseInt(current.split("cm")[0]);
                        setValueText(tvHeight, current);
                        user.setHeight(height);
                    }
                };
                pickerDialog.addColumn(wheelView);
                return pickerDialog;
            }
            case 7: {//体重
                List<String> kgdatas  = new ArrayList<>();
                // 30 to 200 inclusive gives 171 entries; the default "50kg" is index 20.
                for (int i = 30; i <= 200; i++) {
                    kgdatas .add(i+"kg");
                }
                WheelView wheelView = new WheelView(activity);
                wheelView.setValues(kgdatas);
                wheelView.setCyclic(false);
                initWheelIndex(wheelView, kgdatas.indexOf(user.getWeight()+"kg"), kgdatas.indexOf("50kg"));
                PickerDialog pickerDialog = new PickerDialog(activity){
                    @Override
                    protected void onConfirm(PickerDialog dialog) {
                        super.onConfirm(dialog);
                        String current = wheelView.getCurrentValue();
                        // Same parse as height: "65kg" yields 65.
                        int weight = Integer.parseInt(current.split("kg")[0]);
                        setValueText(tvWeight, current);
                        user.setWeight(weight);
                    }
                };
                pickerDialog.addColumn(wheelView);
                return pickerDialog;
            }
            case 3: {//婚姻状况
                WheelView wheelView = new WheelView(activity);
                wheelView.setValues(ProfileUtils.getMarriageOptions());
                wheelView.setCyclic(false);
                initWheelIndex(wheelView, user.getMarriage(), 0);
                PickerDialog pickerDialog = new PickerDialog(activity){
                    @Override
                    protected void onConfirm(PickerDialog dialog) {
                        super.onConfirm(dialog);
                        // Choosing an index above 0 expands the children row after a 200 ms delay
                        // and refreshes its value from the current hasChild. Index 0 collapses the
                        // row at once. The new marriage index is saved after this branch; the
                        // delayed code reads only hasChild.
                        if(wheelView.getCurrentIndex()>0){
                            ThreadUtils.postToMainThreadDelayed(()->{
                                ViewUtils.expandView(layoutChildren, 1, 200);
                                setValueText(tvChildren, ProfileUtils.getHasOrNoName(user.getHasChild()));//去除未填写的提示，显示value
                            },200);

                        }else {
                            ViewUtils.collapseView(layoutChildren, 1, 200);
                        }
                        String marriage = wheelView.getCurrentValue();
                        setValueText(tvMarriage, marriage);
                        user.setMarriage(wheelView.getCurrentIndex());
                    }
                };
                pickerDialog.addColumn(wheelView);
                return pickerDialog;
            }
            case 4: {//有无孩子
                WheelView wheelView = new WheelView(activity);
                wheelView.setValues(ProfileUtils.getHasOrNoOptions());
                wheelView.setCyclic(false);
                // The has-child, drink, smoke, faith, pet and constellation pickers all open on
                // index 0 when their value is unset.
                initWheelIndex(wheelView, user.getHasChild(), 0);
                PickerDialog pickerDialog = new PickerDialog(activity){
                    @Override
                    protected void onConfirm(PickerDialog dialog) {
                        super.onConfirm(dialog);
                        String hasOrNo = wheelView.getCurrentValue();

                        setValueText(tvChildren, hasOrNo);
                        user.setHasChild(wheelView.getCurrentIndex());
                    }
                };
                pickerDialog.addColumn(wheelView);
                return pickerDialog;
            }
            case 12: {//饮酒
                WheelView wheelView = new WheelView(activity);
                wheelView.setValues(ProfileUtils.getDrinkOptions());
                wheelView.setCyclic(false);
                initWheelIndex(wheelView, user.getDrink(), 0);
                PickerDialog pickerDialog = new PickerDialog(activity){
                    @Override
                    protected void onConfirm(PickerDialog dialog) {
                        super.onConfirm(dialog);
                        String drink = wheelView.getCurrentValue();

                        setValueText(tvDrink, drink);
                        user.setDrink(wheelView.getCurrentIndex());
                    }
                };
                pickerDialog.addColumn(wheelView);
                return pickerDialog;
            }
            case 13: {//吸烟
                WheelView wheelView = new WheelView(activity);
                wheelView.setValues(ProfileUtils.getDrinkOptions());
                wheelView.setCyclic(false);
                initWheelIndex(wheelView, user.getSmoke(), 0);
                PickerDialog pickerDialog = new PickerDialog(activity){
                    @Override
                    protected void onConfirm(PickerDialog dialog) {
                        super.onConfirm(dialog);
                        String smoke = wheelView.getCurrentValue();

                        setValueText(tvSmoke, smoke);
                        user.setSmoke(wheelView.getCurrentIndex());
                    }
                };
                pickerDialog.addColumn(wheelView);
                return pickerDialog;
            }
            case 14: {//信仰
                WheelView wheelView = new WheelView(activity);
                wheelView.setValues(ProfileUtils.getFaithOptions());
                wheelView.setCyclic(false);
                initWheelIndex(wheelView, user.getFaith(), 0);
                PickerDialog pickerDialog = new PickerDialog(activity){
                    @Override
                    protected void onConfirm(PickerDialog dialog) {
                        super.onConfirm(dialog);
                        String faith = wheelView.getCurrentValue();

                        setValueText(tvFaith, faith);
                        user.setFaith(wheelView.getCurrentIndex());
                    }
                };
                pickerDialog.addColumn(wheelView);
                return pickerDialog;
            }
            case 15: {//宠物
                WheelView wheelView = new WheelView(activity);
                wheelView.setValues(ProfileUtils.getPetTypeOptions());
                wheelView.setCyclic(false);
                initWheelIndex(wheelView, user.getPet(), 0);
                PickerDialog pickerDialog = new PickerDialog(activity){
                    @Override
                    protected void onConfirm(PickerDialog dialog) {
                        super.onConfirm(dialog);
                        String petType = wheelView.getCurrentValue();

                        setValueText(tvPet, petType);
                        user.setPet(wheelView.getCurrentIndex());
                    }
                };
                pickerDialog.addColumn(wheelView);
                return pickerDialog;
            }
            case 8: {//星座
                WheelView wheelView = new WheelView(activity);
                wheelView.setValues(ProfileUtils.getConstellationOptions());
                wheelView.setCyclic(false);
                initWheelIndex(wheelView, user.getConstellation(), 0);
                PickerDialog pickerDialog = new PickerDialog(activity){
                    @Override
                    protected void onConfirm(PickerDialog dialog) {
                        super.onConfirm(dialog);
                        String constellation = wheelView.getCurrentValue();

                        setValueText(tvConstellation, constellation);
                        user.setConstellation(wheelView.getCurrentIndex());
                    }
                };
                pickerDialog.addColumn(wheelView);
                return pickerDialog;
            }
        }
        return super.onCreateDialog(id);
    }

    /**
     * Only the two text fields are read here, trimmed of surrounding whitespace.
     */
    public void submit(View view) {
        ViewUtils.disableClickTemporarily(view);
        // The nickname and profession are read from their fields here. The picker values are already on user.
        String nick = editNick.getText().toString().trim();
        user.setNick(nick);
        user.setProfession(editOccupation.getText().toString().trim());
        user.setImgUrl(user.getImgUrl());
        // If validation rejects the profile, no request is sent and the screen stays open.
        if (ValidationUtils.validateUserProfileWithMarriage(user)) {
            ApiTask task = accountApi.setPersonalCenterInfo(user)
                    .start(new ToastCallback(){
                        @Override
                        public void onSuccess(ApiResult apiResult) {
                            // onBackPressed runs before the superclass callback, so with clearTop
                            // set a successful save leads to a fresh MainActivity.
                            onBackPressed();
                            super.onSuccess(apiResult);
                        }

                        @Override
                        public void onFinish(ApiTask apiTask) {
                            super.onFinish(apiTask);
                            // Removing the task in onFinish keeps requests limited to unfinished
                            // calls.
                            requests.remove(apiTask);
                        }

                    });
            requests.add(task);
        }
    }

}
