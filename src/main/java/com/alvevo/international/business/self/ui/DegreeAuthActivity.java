/*
 * Form for adding, changing or deleting the user's degree and school. It is prefilled from the
 * degree on UserConfig's current user, and `degreeIndex` holds the chosen option, with -1 meaning
 * none. The wheel picker sets that index. Submit validates the index and school before calling
 * saveDegree, and delete calls deleteDegree; both finish the screen on success. Back press
 * compares the form with the stored degree and asks for confirmation when they differ.
 */
package com.alvevo.international.business.self.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alvevo.international.R;
import com.alvevo.international.api.UserApi2;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.DegreeBean;
import com.alvevo.international.util.ProfileUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ValidationUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.WheelView;
import com.alvevo.international.widget.dialog.MessageDialog;
import com.alvevo.international.widget.dialog.PickerDialog;
import com.alvevo.international.widget.filter.NormalizeSpannedTextFilter;
import com.alvevo.international.widget.filter.NormalizeTextFilter;
import com.alvevo.international.widget.font.EditText;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.toast.ToastHelper;

public class DegreeAuthActivity extends BaseActivity implements View.OnClickListener {
    
    private EditText schoolInput;
    private TextView degreeText;
    /**
     * -1 means no degree chosen. It stays -1 until a stored degree or a picker confirm sets it.
     */
    private int degreeIndex = -1;
    private UserApi2 userApi;
    
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setupViews();
        userApi = new UserApi2(activity);
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_degree_auth;
    }
    
    private void setupViews() {
        View submitView = findViewById(R.id.submit);
        ViewUtils.setActionBarItemBackground(submitView, true);
        ViewUtils.setDefaultScaleTouchFeedback(submitView);
        findViewById(R.id.layout_degree).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_school).setVisibility(View.VISIBLE);
        schoolInput = (EditText) findViewById(R.id.et_school);
        degreeText = (TextView) findViewById(R.id.tv_degree);
        // Both normalizing filters run on typed or pasted school text.
        schoolInput.addFilter(new NormalizeSpannedTextFilter());
        schoolInput.addFilter(new NormalizeTextFilter());
        setOnClickListeners(this, R.id.layout_degree, R.id.submit, R.id.delete);
        DegreeBean degree = UserConfig.getUser().getDegree();
        if (degree != null) {
            degreeIndex = degree.getDegree();
            degreeText.setText(ProfileUtils.getDegreeName(degreeIndex));
            schoolInput.setText(degree.getSchool());
        }
        // Delete is offered only when a degree already exists on the current user.
        findView(R.id.delete).setVisibility(degree == null ? View.GONE : View.VISIBLE);
    }
    
    private void onSubmit() {
        // The school is trimmed before validation and upload. The back-press comparison uses the
        // raw text, so trailing spaces count as a change there.
        String school = schoolInput.getText().toString().trim();
        // Nothing is sent when validation fails.
        if (ValidationUtils.validateDegree(degreeIndex, school)) {
            ApiTask task = userApi.saveDegree(school, degreeIndex).start(new ToastCallback() {
                @Override
                public void onSuccess(ApiResult result) {
                    // The screen is finished and the transition played before the base callback
                    // runs. The success toast is shown 200 ms later.
                    DegreeAuthActivity.this.finish();
                    fadeLeftTransition();
                    ToastHelper.showDelayed(R.string.toast_degree_upload_success, 200);
                    super.onSuccess(result);
                }
                
                @Override
                public void onFinish(ApiTask task) {
                    super.onFinish(task);
                    requests.remove(task);
                }
            });
            requests.add(task);
        }
    }
    
    public void submit(View v) {
        com.alvevo.international.util.common.KeyboardUtils.hideSoftInput(v.getContext(), v);
    }
    
    public void showDegreePicker() {
        final WheelView degreeView = new WheelView(this);
        degreeView.setValues(ProfileUtils.getDegreeOptions());
        degreeView.setCyclic(false);
        // With no degree chosen (-1), the wheel opens on the first option, index 0.
        applyInitIndex(degreeView, degreeIndex, 0);
        
        PickerDialog dialog = new PickerDialog(this) {
            @Override
            protected void onConfirm(PickerDialog dialog) {
                super.onConfirm(dialog);
                // The index is taken only on confirm, so cancelling the picker keeps the previous
                // choice.
                degreeIndex = degreeView.getCurrentIndex();
                updateDegreeText();
            }
        };
        dialog.addColumn(degreeView);
        dialog.show();
    }
    
    private void applyInitIndex(WheelView view, int index, int valueOnEmpty) {
        view.setInitIndex(index < 0 ? valueOnEmpty : index);
    }
    
    private void updateDegreeText() {
        if (degreeIndex < 0) {
            degreeText.setText("");
        } else {
            degreeText.setText(ProfileUtils.getDegreeName(degreeIndex));
            // Once a degree is set, any compound drawables on the label are removed.
            degreeText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }
    
    private void deleteDegree() {
        ApiTask task = userApi.deleteDegree().start(new ToastCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                DegreeAuthActivity.this.finish();
                fadeLeftTransition();
                ToastHelper.showDelayed(R.string.toast_degree_delete_success, 200);
                super.onSuccess(result);
            }
            
            @Override
            public void onFinish(ApiTask task) {
                super.onFinish(task);
                requests.remove(task);
            }
        });
        requests.add(task);
    }
    
    @Override
    public void onClick(View v) {
        // Quick repeated taps are ignored so a submit or delete is not sent twice.
        if (ViewUtils.isDoubleClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.layout_degree:
                showDegreePicker();
                break;
            case R.id.submit:
                onSubmit();
                break;
            case R.id.delete:
                deleteDegree();
                break;
        }
    }
    
    
    // 确认取消对话框
    public void showExitConfirm() {
        new MessageDialog(activity, R.string.community_publish_exit) {
            @Override
            public void onConfirmClick(View v) {
                super.onConfirmClick(v);
                DegreeAuthActivity.this.finish();
                fadeLeftTransition();
            }
        }.show();
    }
    
    @Override
    public void onBackPressed() {
        DegreeBean degree = UserConfig.getUser().getDegree();
        // With a stored degree, any difference in index or school text asks for confirmation.
        // Without one, a non-blank school or any picked degree does.
        if (degree != null &&
                (degree.getDegree() != degreeIndex || !TextUtils.equals(degree.getSchool(), schoolInput.getText()))) {
            showExitConfirm();
        } else if (degree == null &&
                (!StringUtils.isBlank(schoolInput.getText()) || degreeIndex != -1)) {
            showExitConfirm();
        } else {
            super.onBackPressed();
            fadeLeftTransition();
        }
    }
}
