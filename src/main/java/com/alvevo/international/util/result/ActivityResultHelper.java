/*
 * Lets code start an activity for a result and receive it through a listener instead of overriding
 * onActivityResult. Each helper looks up, or adds, a headless ActivityResultFragment under a fixed
 * tag in the activity's FragmentManager. Every helper for the same activity therefore shares one
 * fragment and its request-code counter. startForResult forwards to that fragment, which routes
 * the result back to the listener.
 */
package com.alvevo.international.util.result;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.support.annotation.NonNull;

/**
 * helper class for activity result.
 * use {@link ActivityResultHelper#attach(Activity)} attaching a activity
 * and call {@link ActivityResultHelper#startForResult(Intent, ActivityResultListener)}
 * to launch an activity which you need result from.
 */
public class ActivityResultHelper {
  private ActivityResultFragment fragment;

  public ActivityResultHelper(@NonNull final Activity activity) {
    fragment = getOrCreateFragment(activity);
  }

  public static ActivityResultHelper attach(@NonNull final Activity activity) {
    return new ActivityResultHelper(activity);
  }

  private ActivityResultFragment findFragment(FragmentManager fm) {
    return (ActivityResultFragment) fm.findFragmentByTag("on_act_result_event_dispatcher");
  }

  /**
   * The tag lookup comes first so repeated attach calls reuse one fragment.
   * commitAllowingStateLoss lets the add go through even after state is saved.
   * executePendingTransactions attaches the fragment before this returns, so a lookup right after
   * finds it and startForResult has a live fragment.
   */
  private ActivityResultFragment getOrCreateFragment(Activity activity) {
    final FragmentManager fm = activity.getFragmentManager();
    ActivityResultFragment fragment = findFragment(fm);
    if (fragment == null) {
      fragment = new ActivityResultFragment();
      fm.beginTransaction().add(fragment, "on_act_result_event_dispatcher").commitAllowingStateLoss();
      fm.executePendingTransactions();
    }
    return fragment;
  }

  public void startForResult(final Intent intent, final ActivityResultListener listener) {
    fragment.startForResult(intent, listener);
  }

  /**
   * Called with the result code and data intent. The fragment drops the listener once it is
   * called, so each start yields at most one call.
   */
  public interface ActivityResultListener {
    void onResult(final int resultCode, final Intent data);
  }
}
