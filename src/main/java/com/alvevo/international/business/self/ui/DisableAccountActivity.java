/*
 * Account-disabling screen. The checked reason option is turned into a reason string, and the
 * account is destroyed on the server. On success, the push id is cleared, the user is logged out,
 * and the app restarts at the home screen on a fresh task.
 */
package com.alvevo.international.business.self.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.api.UserApi;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.business.main.ui.HomeActivity;
import com.alvevo.international.component.push.PushManager;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.check.CheckTextGroup;

public class DisableAccountActivity extends BaseActivity {
    
    private CheckTextGroup reasonGroup;
    
    @Override
    protected void initViews(Bundle savedInstanceState) {
        reasonGroup = (CheckTextGroup) findViewById(R.id.radio_group);
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_disable_account;
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        fadeLeftTransition();
    }
    
    public void submit(View v) {
        com.alvevo.international.util.common.KeyboardUtils.hideSoftInput(v.getContext(), v);
        String reason;
        // Options 0 to 2 map to their own strings. Option 3 and any other value, including an
        // unchecked group, fall through to reason 3.
        switch (reasonGroup.getCurrentChecked()) {
            case 0:
                reason = App.getResString(R.string.disable_account_reason_0);
                break;
            case 1:
                reason = App.getResString(R.string.disable_account_reason_1);
                break;
            case 2:
                reason = App.getResString(R.string.disable_account_reason_2);
                break;
            case 3:
            default:
                reason = App.getResString(R.string.disable_account_reason_3);
                break;
        }
        new UserApi(activity).destroyAccount(reason).start(new ToastCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                super.onSuccess(result);
                // Local sign-out happens only after the server confirms the account was destroyed.
                PushManager.clearPushId(true);
                UserConfig.logout();
                Intent intent = new Intent(activity, HomeActivity.class);
                // NEW_TASK with CLEAR_TASK drops every activity of the logged-out session, so back
                // cannot return to them.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_left_in, R.anim.fade_right_out);
            }
        });
    }
}
