package com.alvevo.international.util.result;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.SparseArray;

public class ActivityResultFragment extends Fragment {

  // Pending callbacks keyed by the request code used to start the activity.
  private SparseArray<ActivityResultHelper.ActivityResultListener> callbacks = new SparseArray<>();

  // Request codes must be non-negative for a result to come back; each start takes the next one.
  private int nextRequestCode = 1;

  public void startForResult(Intent intent, ActivityResultHelper.ActivityResultListener cb) {
    int requestCode = nextRequestCode++;
    callbacks.put(requestCode, cb);
    startActivityForResult(intent, requestCode);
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
