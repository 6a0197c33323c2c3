/*
 * Wraps Firebase Analytics behind static methods. initialize stores a single FirebaseAnalytics
 * instance. Until that instance is set, onEvent and setCurrentScreen skip their work without
 * error.
 */
package com.alvevo.international.util.analytics;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.alvevo.international.base.BaseActivity;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Tracker {

  private static FirebaseAnalytics firebaseAnalytics;

  private static boolean enabled = true;

  /**
   * Must run before any event is logged. If getInstance throws, the error is printed and the
   * instance stays null, so later calls do nothing.
   */
  public static void initialize(Context context) {
    try {
      if (enabled) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
      }
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }
  }

  @Keep
  public static void onEvent(Context context, String eventId, String eventLabel) {
    if (enabled && firebaseAnalytics != null) {
      Bundle bundle = new Bundle();
      // Every event is logged as SELECT_CONTENT, with the caller's id stored as the item id and
      // the label as the item name.
      bundle.putString(FirebaseAnalytics.Param.ITEM_ID, eventId);
      bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, eventLabel);
      firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
  }

  @Keep
  public static void onPageStart(Context context, String pageName) {

  }

  @Keep
  public static void onPageEnd(Context context, String pageName) {

  }

  /**
   * Reports the given activity as the current screen, without a screen name or class override.
   * @param baseActivity the activity currently shown
   */
  @Keep public static void setCurrentScreen(BaseActivity baseActivity) {
    if (enabled && firebaseAnalytics != null) {
      firebaseAnalytics.setCurrentScreen(baseActivity, null, null);
    }
  }
}
