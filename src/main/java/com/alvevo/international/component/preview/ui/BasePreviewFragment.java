/*
 * Base for preview page fragments that turns pause, resume and user-visible-hint changes into one
 * onVisibilityChanged hook, fired only when BaseFragment's isReady or isUserVisible allows it.
 */
package com.alvevo.international.component.preview.ui;

import com.alvevo.international.base.BaseFragment;

public abstract class BasePreviewFragment extends BaseFragment {


  /**
   * Empty by default; subclasses override it to react to visibility.
   */
  protected void onVisibilityChanged(boolean visible) {

  }

  @Override
  public void onPause() {
    super.onPause();
    if (isReady()) {
      onVisibilityChanged(false);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (isReady()) {
      onVisibilityChanged(true);
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Checked after super has stored the new hint.
    if (isUserVisible()) {
      onVisibilityChanged(isVisibleToUser);
    }
  }


  public boolean isVisibleToUser() {
    return isUserVisible() && isReady();
  }


}
