/*
 * Gives every screen a fixed creation sequence. onCreate works out which screen started this one,
 * may finish at once, inflates the layout, runs prepareActivity (registration redirect, optional
 * EventBus registration, closing older copies of the same page) and only then calls initViews.
 * onDestroy undoes this: it unregisters from EventBus, cancels the tracked ApiTask requests,
 * closes the progress dialog and drops cached views. Views found by id are cached per instance,
 * and a destroyed flag plus isFinishing lets the dialog and title helpers stop once the screen is
 * going away. Explicit in-app intents passing through startActivityForResult are stamped with this
 * class name so the next screen can read where it came from.
 */
package com.alvevo.international.base;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.Keep;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.alvevo.international.AppManager;
import com.alvevo.international.R;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.RegStep;
import com.alvevo.international.util.LocaleUtils;
import com.alvevo.international.util.Logger;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.analytics.Tracker;
import com.alvevo.international.util.common.CrashReporter;
import com.alvevo.international.util.common.KeyboardUtils;
import com.alvevo.international.util.lifecycle.FullLifecycle;
import com.alvevo.international.widget.dialog.LoadingDialog;
import com.alvevo.international.widget.font.TextView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * onCreate is final. Subclasses customise through getLayoutId, initViews and the should* hooks.
 */
public abstract class BaseActivity extends BaseStatusSwipBackActivity {
  /**
   * Name of the screen that started this one. It comes from the intent extra first, then the saved
   * state, else "unknown", and onSaveInstanceState writes it back so it survives recreation.
   */
  protected String activityFrom;
  /**
   * Set to this in onCreate; jumpToRegistrationIfNeeded uses it as the context for two of its
   * intents, so it must be set before prepareActivity runs.
   */
  protected BaseActivity activity;
  /**
   * Becomes true on the first focus gain and is never reset, so onFirstFocus runs at most once per
   * instance.
   */
  public boolean focusInitialized;

  /**
   * Leaves an existing KEY_ACTIVITY_FROM untouched, so a caller that chose its own source keeps
   * it; otherwise it writes getActivityFrom, which is the full class name by default.
   */
  protected final void addActivityFrom(Intent intent) {
    if (intent.getStringExtra("KEY_ACTIVITY_FROM") == null) {
      intent.putExtra("KEY_ACTIVITY_FROM", getActivityFrom());
    }
  }

  private TextView titleView;
  /**
   * Keyed by view id and filled by findViewById; onDestroy clears it so views are not held past
   * the screen's life.
   */
  protected final SparseArray<View> viewCache = new SparseArray<>();
  /**
   * True only between onResume and onPause.
   */
  protected boolean resumed;
  /**
   * Requests added through addRequest. onDestroy cancels the ones not yet cancelled and empties
   * the list, so a task added here stops with the screen.
   */
  public List<ApiTask> requests = new ArrayList<>();

  @CallSuper
  protected void prepareActivity(Bundle savedInstanceState) {
    // shouldCheckRegistration() gates the registration check and defaults to true. The check's
    // result is ignored, so the steps below still run even when it finishes this activity.
    if (this.shouldCheckRegistration()) {
      this.jumpToRegistrationIfNeeded();
    }
    if (this.shouldRegisterEventBus()) {
      EventBus.getDefault().register(this);
    }

    // Pages that provide a uid keep one live instance per uid. An empty uid is reported and
    // finishes this activity, "ignore" opts out, and any other value finishes older activities of
    // the same class with an equal uid. Example: if an activity of this class with uid "7" is on
    // the stack, opening another with uid "7" finishes the old one, while uid "8" leaves it.
    if (this instanceof TitleProvider) {
      String uid = ((TitleProvider) this).getPageUid();
      if (TextUtils.isEmpty(uid)) {
        CrashReporter.reportInvalidArgument("IIDOnly uid不能返回null");
        this.finish();
        return;
      }
      if (uid.equals("ignore"))
        return;
      Stack<Activity> activityStack = AppManager.getInstance().getActivityStack();
      final ArrayList<Activity> prepare2Remove = new ArrayList<>();
      // Only activities of exactly this class, other than this one, are compared, which is why
      // casting them to TitleProvider holds.
      for (Activity activity : activityStack)

        if (activity.getClass() == this.getClass() && activity != this && uid.equals(((TitleProvider)activity).getPageUid())){
          prepare2Remove.add(activity);
        }
      // Matches are gathered first and finished afterwards, so no finishActivity call happens
      // while the stack is being walked.
      for (Activity doomed : prepare2Remove)
        AppManager.getInstance().finishActivity(doomed);
    }
  }

  @LayoutRes
  protected abstract int getLayoutId();

  protected abstract void initViews(Bundle savedInstanceState);


  /**
   * Goes through the cached findViewById. An id with no view is reported and skipped while the
   * remaining ids still get the listener, and a null id array does nothing.
   */
  public final void setOnClickListeners(View.OnClickListener listener, int... ids) {
    if (ids != null) {
      for (int id : ids) {
        View view = this.findViewById(id);
        if (view == null) {
          CrashReporter.reportInvalidArgument("setOnClickListener id为查不到");
        } else
          view.setOnClickListener(listener);
      }
    }
  }


  /**
   * 是否在onCreate()时就finish(),true 会导致Activity的finish()
   *
   * @return
   */
  protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {

    // Returning true makes onCreate mark the screen destroyed and finish it before any layout,
    // prepareActivity or initViews.
    return false;
  }

  /**
   * 是否检查注册步骤,未完成时跳转到对应的注册页面,默认为true
   *
   * @return 是否检查注册步骤
   */
  protected boolean shouldCheckRegistration() {

    return true;
  }

  /**
   * Activity中，是否需要Eventbus注册、解绑在BaseActivity中统一处理
   *
   * @return
   */
  protected boolean shouldRegisterEventBus() {

    // When true, prepareActivity registers this with EventBus; onDestroy unregisters whenever it
    // is registered, whatever this returns.
    return false;
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // The locale is applied to the base context before the activity uses it, so resources load in
    // the chosen language.
    super.attachBaseContext(
        LocaleUtils.applyLocale(newBase)
    );
  }


  public void removeRequest(ApiTask request) {
    requests.remove(request);
  }

  public void addRequest(ApiTask request) {
    requests.add(request);
  }

  protected void addLifecycle(FullLifecycle lifecycle) {
    getLifecycle().addObserver(lifecycle);
  }

  protected void removeLifecycle(FullLifecycle lifecycle) {
    getLifecycle().removeObserver(lifecycle);
  }

  /**
   * Creates the dialog once and reuses it after that. Each of the three branches refreshes the
   * cancelable flag, while outside-touch cancelling is turned off only at creation. Does nothing
   * once the screen is finishing or destroyed.
   */
  public void showProgressDialog(boolean cancelable) {
    if (this.isDestroyed()) return;
    if (progressDialog == null) {
      progressDialog = new com.alvevo.international.widget.LoadingDialog(this);
      progressDialog.setCanceledOnTouchOutside(false);
      progressDialog.setCancelable(cancelable);
      progressDialog.show();
    } else if (!progressDialog.isShowing()) {
      progressDialog.setCancelable(cancelable);
      progressDialog.show();
    } else
      progressDialog.setCancelable(cancelable);
  }

  /**
   * 跳转界面
   *
   * @param cls
   */
  protected void launch(Class<?> cls) {
    Intent intent = new Intent();
    intent.setClass(this, cls);
    startActivity(intent);
  }

  protected void launchWithBundle(Class<?> cls, Bundle bundle) {
    Intent intent = new Intent();
    intent.setClass(this, cls);
    intent.putExtras(bundle);
    startActivity(intent);
  }

  /**
   * 返回
   *
   * @param view
   */
  @Keep
  public void back(View view) {
    ViewUtils.disableClickTemporarily(view);
    this.onBackPressed();
  }

  public <T extends View> T findView(@IdRes int resId) {

    return this.findViewById(resId);

  }

  /**
   * Only hits are cached, so an id that is missing now is searched again next time. The cast is
   * unchecked: a wrong target type fails with ClassCastException at the caller's assignment.
   */
  @Override
  public <T extends View> T findViewById(int id) {
    View view = viewCache.get(id);
    if (view == null) {
      view = super.findViewById(id);
      if (view != null)
        viewCache.put(id, view);
    }
    return (T) view;
  }


  @Override
  public boolean isDestroyed() {

    // A screen that has started finishing also counts as destroyed, so helpers that check this
    // stop as soon as finish() is called, not only after onDestroy.
    return this.isFinishing() || destroyed;
  }

  private boolean destroyed;

  @Override
  public void finish() {
    super.finish();
    this.noTransition();
  }

  /**
   * Closes both dialogs if showing and, unlike dismissProgressDialog, still runs after the screen
   * is destroyed.
   */
  public void dismissLoading() {
    if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
  }

  public void showLoading() {
    // Shows the cancelable progress dialog, not the message dialog from showLoadingMessage.
    this.showProgressDialog( true);
  }

  public void dismissProgressDialog() {
    if (this.isDestroyed()) return;
    // Uses cancel rather than dismiss, so a cancel listener on the dialog also fires.
    if (progressDialog != null && progressDialog.isShowing()) progressDialog.cancel();
  }

  protected @NonNull
  String getActivityFrom() {
    return this.getClass().getName();
  }


  @Override
  public void onBackPressed() {
    // If the default back handling throws IllegalStateException, the screen is finished instead so
    // the back press still closes it.
    try {
      super.onBackPressed();
    } catch (IllegalStateException e) {
      finish();
    }
  }

  @Override
  protected final void onCreate(@Nullable Bundle savedInstanceState) {
    // Example: an intent carrying the extra wins; on recreation with no extra, the value saved by
    // onSaveInstanceState is used; a screen with neither gets "unknown".
    activityFrom = getIntent().getStringExtra("KEY_ACTIVITY_FROM");
    if(activityFrom == null) {
      if(savedInstanceState != null) activityFrom = savedInstanceState.getString("KEY_ACTIVITY_FROM");
      if(activityFrom == null) activityFrom = "unknown";
    }

    super.onCreate(savedInstanceState);
    this.destroyed = false;
    this.activity = this;
    // An early finish sets destroyed so isDestroyed and onWindowFocusChanged treat the screen as
    // gone, and it skips layout, prepareActivity and initViews.
    if (shouldFinishOnCreate(savedInstanceState)) {
      this.destroyed = true;
      finish();
    } else {
      int layoutId = getLayoutId();
      // There are three layout cases. A real id is inflated. -1 sets no content view but still
      // runs prepareActivity and initViews. 0 is reported and onCreate stops before either runs.
      if (layoutId != 0 && layoutId != -1) {
        setContentView(layoutId);
      } else if (layoutId != -1) {
        CrashReporter.reportError("没有提供正确的LayoutId");
        return;
      }

      // Registration and duplicate checks run before initViews. If they finish the screen,
      // initViews still runs, because prepareActivity only returns.
      prepareActivity(savedInstanceState);
      this.initViews(savedInstanceState);
    }
  }

  @CallSuper
  @Override
  protected void onDestroy() {
    // Set first so dialog and title helpers called during teardown return early.
    this.destroyed = true;
    // 检查在子类中，是否需要Eventbus注册、解绑在BaseActivity中统一处理
    if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    // A failure while cancelling the dialog is printed and ignored so the rest of the cleanup
    // still runs.
    try {
      if (progressDialog != null && progressDialog.isShowing()) progressDialog.cancel();
    } catch (Exception e) {
      com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
    }
    // 取消尚未结束的请求
    for (ApiTask task : this.requests)
      if (task == null || task.isCancelled()) continue;
      else
        task.cancelRequest();
    // Null and already-cancelled tasks were skipped above; the list is then emptied so it holds no
    // task once the screen is gone.
    this.requests.clear();

    this.viewCache.clear();
    KeyboardUtils.clearInputMethodFocus(this);

    super.onDestroy();
  }

  @CallSuper
  @Override
  protected void onPause() {
    super.onPause();
    this.resumed = false;
  }

  @CallSuper
  @Override
  protected void onResume() {
    super.onResume();
    // The analytics current screen is set on every resume, so coming back to this screen sets it
    // again.
    Tracker.setCurrentScreen(this);
    this.resumed = true;
  }

  @CallSuper
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Stored so onCreate can restore activityFrom when the recreated screen's intent lacks the
    // extra.
    if(outState != null) {
      outState.putString("KEY_ACTIVITY_FROM", activityFrom);
    }
  }

  @CallSuper
  @Override
  protected void onStart() {
    super.onStart();
  }

  @CallSuper
  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  public void onTrimMemory(int level) {
    super.onTrimMemory(level);
    Logger.log("onTrimMemory:%s", this + ": " + level);
  }

  @CallSuper
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    // Focus events after destruction are ignored, including those after an early finish in
    // onCreate.
    if (this.destroyed) return;
    // The hook fires on the first focus gain only; focus losses and later gains pass straight to
    // super.
    if (hasFocus && !focusInitialized) {
      focusInitialized = true;
      onFirstFocus();
    }
    super.onWindowFocusChanged(hasFocus);
  }

  @Override
  public void setTitle(CharSequence title) {
    super.setTitle(title);
    // The window title is always set. The tv_title view is updated only while the screen is alive;
    // it is looked up once found and skipped if the layout has none.
    if (this.isDestroyed()) return;
    if (titleView == null) {
      titleView = (TextView) this.findViewById(R.id.tv_title);
    }
    if (titleView != null) titleView.setText(title);
  }

  @Override
  public void startActivityForResult(Intent cmp, int requestCode) {

    ComponentName to = cmp.getComponent();
    String target = to != null ? to.getPackageName() : null;

    // Only intents without an action whose explicit component is in this app's package are
    // stamped. Example: an intent set to one of this app's classes gets KEY_ACTIVITY_FROM, while
    // an intent with an action, or one aimed at another package, passes on unchanged.
    if (cmp.getAction() == null && getPackageName() != null && getPackageName().equals(target)){
      addActivityFrom(cmp);
    }

    super.startActivityForResult(cmp, requestCode);
  }


  /** The registration screens, named (not linked) so that this base class compiles apart from them. */
  public static final String REG_PACKAGE = "com.alvevo.international.business.register.ui.";

  // 注册未完成时跳转到对应的注册页面并返回false
  private boolean jumpToRegistrationIfNeeded() {
    // Returns true when no redirect is needed, and false after starting a registration screen and
    // finishing this one.
    boolean used = true;
    Intent intent = null;
    // Checks run in order. A user who is not logged in goes to RegActivity. Otherwise the first
    // unfinished step among user info, image auth and payment picks the screen, and with all three
    // done no intent is made.
    if(!UserConfig.isLoggedIn()){
      intent = new Intent().setClassName(this, REG_PACKAGE + "RegActivity");
    } else {
      RegStep step = UserConfig.getRegStep();
      if (!step.isUserInfo()) {
        intent = new Intent().setClassName(this, REG_PACKAGE + "EditRegInfoActivity");
      } else if (!step.isImageAuth()) {
        intent = new Intent().setClassName(activity, REG_PACKAGE + "AuthPhotoActivity");
      } else if (!step.isPay()) {
        intent = new Intent().setClassName(activity, REG_PACKAGE + "PayActivity");
      }
    }
    if (intent != null) {
      // NEW_TASK with CLEAR_TASK clears the task before the registration screen starts in it, so
      // back cannot return to a screen that needed registration.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      intent.putExtra("clearTop", true);
      this.startActivity(intent);
      this.fadeRightTransition();
      this.finish();
      used = false;
    }

    return used;
  }

  /**
   * Message dialog for showLoadingMessage; it is never cancelable and is a different class from
   * progressDialog, which showProgressDialog uses.
   */
  private LoadingDialog loadingDialog;
  public com.alvevo.international.widget.LoadingDialog progressDialog;

  /**
   * Empty hook, called by onWindowFocusChanged the first time the window gains focus.
   */
  protected void onFirstFocus() {

  }

  /**
   * Reuses one dialog, updates its text and shows it only if hidden, so repeated calls change the
   * message without stacking dialogs.
   */
  public void showLoadingMessage(String message) {
    if (loadingDialog == null) {
      loadingDialog = new LoadingDialog(this, message);
      loadingDialog.setCancelable(false);
      loadingDialog.setCanceledOnTouchOutside(false);
    } else {
      loadingDialog.setMessage(message);
    }
    if (!loadingDialog.isShowing()) {
      loadingDialog.show();
    }
  }

}
