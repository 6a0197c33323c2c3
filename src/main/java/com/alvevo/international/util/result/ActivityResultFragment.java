package com.alvevo.international.util.result;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.SparseArray;

public class ActivityResultFragment extends Fragment {

  // Pending callbacks keyed by the request code used to start the activity.
  private SparseArray<ActivityResultHelper.ActivityResultListener> callbacks = new SparseArray<>();

  public void startForResult(Intent intent, ActivityResultHelper.ActivityResultListener cb) {
    // The listener's hashCode is both the map key and the request code. Starting again with the
    // same listener before a result arrives replaces the earlier entry.
    callbacks.put(cb.hashCode(), cb);
    startActivityForResult(intent, cb.hashCode());
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    ActivityResultHelper.ActivityResultListener cb = callbacks.get(requestCode);
    // The entry is removed before the callback, so each request reports at most once. Results with
    // unknown codes are ignored.
    callbacks.remove(requestCode);
    if (cb != null) {
      cb.onResult(resultCode, data);
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retaining the instance keeps pending callbacks across configuration changes.
    setRetainInstance(true);
  }

  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }
}
