/*
 * Checks the server for a newer app version and, when one should be offered, shows a dialog on the
 * top activity that sends the user to the Play Store. checkUpdate starts the request and decides
 * from the returned UpdateTip whether to call showUpdateDialog. The dialog records skipped
 * versions in preferences, and isVersionIgnored reads them on later checks. The singleton holds
 * the in-flight request and a flag that keeps a second dialog from opening while one is visible.
 */
package com.alvevo.international.component.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alvevo.international.App;
import com.alvevo.international.AppManager;
import com.alvevo.international.R;
import com.alvevo.international.api.UserApi;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.PrefsUtil;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.widget.dialog.BaseDialog;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.toast.ToastHelper;

public class UpdateManager {

	private static UpdateManager instance;

	public static UpdateManager getInstance() {
		if (instance == null) {
			synchronized (UpdateManager.class) {
				if (instance == null) {
					instance = new UpdateManager();
				}
			}
		}
		return instance;
	}

	/**
	 * The request still running, if any; onFinish clears it so a later check only cancels an
	 * unfinished task.
	 */
	private ApiTask currentRequest;
	private boolean dialogShowing;
	private boolean forceUpdate;

	public void ignoreVersion(int versionCode) {
		// Each ignored version is stored as its own boolean key in the UpdateConfig preferences,
		// so ignoring 101 does not affect 102.
		PrefsUtil.putBoolean("UpdateConfig", "ignore-version-" + versionCode, true);
	}

	public boolean isVersionIgnored(int versionCode) {
		return PrefsUtil.getBoolean("UpdateConfig", "ignore-version-" + versionCode, false);
	}

	public void checkUpdate(BaseActivity activity, boolean fromSetting) {
		if (activity == null) {
			return;
		}
		if (currentRequest != null && !currentRequest.isFinished()) {
			currentRequest.cancel();
		}
		// A check from settings binds the request to the activity, and any other check binds it to
		// the application context. The flag passed to getUpdateTip is true when either fromSetting
		// or the forceUpdate field is set.
		currentRequest = new UserApi(fromSetting ? activity : App.context).getUpdateTip(fromSetting || forceUpdate).start(new ToastCallback() {
			@Override
			public void onSuccess(ApiResult result) {
				super.onSuccess(result);
				VersionInfoBean version = result.getParcelable("versionInfo");
				if (version != null) {
					VersionInfoBean.UpdateTip tip = version.getTips();
					if (tip != null) {
						int currentVersionCode = DensityUtils.getVersionCode(App.context);
						int newVersionCode = StringUtils.parseVersion(tip.getVersion());
						// This local shadows the field: the update is forced if the field is set
						// or the installed code is below the tip's minimum version.
						boolean forceUpdate = UpdateManager.this.forceUpdate || tip.isForceUpdate(DensityUtils.getVersionCode(App.context));
						// Example: installed 100, tip 101 previously ignored, not forced,
						// automatic check: nothing is shown and no toast appears, while the same
						// check from settings shows the dialog anyway. A tip that is not newer
						// produces the no-new-version toast only when fromSetting is true.
						if (newVersionCode > currentVersionCode && (!isVersionIgnored(newVersionCode) || forceUpdate || fromSetting)) {
							showUpdateDialog(tip, fromSetting, forceUpdate);
						} else {
							if (fromSetting) {
								ToastHelper.show(R.string.toast_version_update_no_new);
							}
						}
					}
				}
			}

			@Override
			public void onFailure(ApiResult result, boolean showToast) {
				super.onFailure(result, showToast);
			}

			@Override
			public void onFinish(ApiTask task) {
				super.onFinish(task);
				currentRequest = null;

			}
		});
	}

	private void showUpdateDialog(VersionInfoBean.UpdateTip tip, boolean fromSetting, boolean forceUpdate) {
		if (dialogShowing) {
			return;
		}
		if (tip == null) {
			return;
		}
		// The dialog attaches to whichever activity is on top now, which may differ from the one
		// that started the check; with none, nothing is shown.
		Activity activity = AppManager.getInstance().getTopActivity();
		if (activity == null) {
			return;
		}
		BaseDialog dialog = new BaseDialog(activity) {
			@Override
			public void onConfirmClick(View view) {
				// Dismisses only when the browser was opened and the update is optional; a forced
				// dialog stays up.
				if (!openMarket(view)) {
					if (!forceUpdate) {
						dismiss();
					}
				}
			}

			@Override
			public View createContentView(ViewGroup parent) {
				View view = getLayoutInflater().inflate(R.layout.dialog_version_update, parent, false);
				TextView title = view.findViewById(R.id.tv_title);
				TextView subTitle = view.findViewById(R.id.tv_tip);
				title.setText(activity.getString(R.string.dialog_version_update_title, tip.getVersion()));
				String info = DensityUtils.isChineseLocale() ? tip.getUpdateInfoCN() : tip.getUpdateInfo();
				if (!TextUtils.isEmpty(info)) {
					subTitle.setText(info);
				} else {
					subTitle.setText(R.string.str_bug_fix);
				}
				TextView button = view.findViewById(R.id.btn_ignore);
				button.setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
				// From settings the button just closes. From an automatic check it also marks this
				// version ignored, so later automatic checks skip it.
				button.setText(fromSetting ? R.string.str_close : R.string.dialog_version_update_cancle);
				button.setOnClickListener(v -> {
					if (forceUpdate) {
						return;
					}
					if (!fromSetting) {
						UpdateManager.getInstance().ignoreVersion(StringUtils.parseVersion(tip.getVersion()));
					}
					dismiss();
				});
				return view;
			}

			// Returns false only when the store page was opened in the browser
			boolean openMarket(View view) {
				Context context = view.getContext();
				BaseActivity activity = DensityUtils.getActivity(context);
				String uri = "market://details?id=" + context.getPackageName();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(uri));
				if (intent.resolveActivity(context.getPackageManager()) != null) {
					activity.startActivity(intent);
					activity.fadeRightTransition();
					return true;
				}
				String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
				boolean browsable = DensityUtils.openBrowser(activity, url);
				if (browsable) {
					activity.fadeRightTransition();
				} else {
					ToastHelper.show(R.string.download_tip);
				}
				return !browsable;
			}
		};
		// A forced update cannot be closed by the back key or by touching outside.
		dialog.setCancelable(!forceUpdate);
		dialog.setCanceledOnTouchOutside(!forceUpdate);
		// Both listeners reset dialogShowing so the next check can show a dialog again.
		dialog.setOnDismissListener(dialog1 -> dialogShowing = false);
		dialog.setOnCancelListener(dialog12 -> dialogShowing = false);
		dialogShowing = true;
		dialog.show();
	}
}
