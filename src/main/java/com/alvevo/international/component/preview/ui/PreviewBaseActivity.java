/*
 * Full-screen image preview that reads a PreviewConfig from the intent and pages through its
 * PreviewInfo list with ImagePreviewFragment pages. The fragments' enter and exit animation
 * progress drives the background fade and unlocks paging. The starting page's fragment receives
 * the enter animation type, after which mode switches to the exit type that getAnimationType
 * reports. Page changes go to the global AdoreImagePreview callback, and each selected page loads
 * a palette-based background into bgView, cancelling the previous load. Back presses ask the
 * current fragment to close, and the finished exit animation ends the activity.
 */
package com.alvevo.international.component.preview.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alvevo.international.R;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.component.imageloader.ImageRequest;
import com.alvevo.international.component.imageloader.palette.DelegatingBitmapPalette;
import com.alvevo.international.component.preview.AdoreImagePreview;
import com.alvevo.international.component.preview.model.PreviewConfig;
import com.alvevo.international.component.preview.model.PreviewInfo;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.StatusBarUtils;
import com.alvevo.international.util.common.CrashReporter;
import com.alvevo.international.util.common.SafeFragmentStatePagerAdapter;
import com.alvevo.international.widget.CustomViewPager;
import com.allaren.image.ImageLoader;
import com.allaren.image.request.LoadAction;
import com.allaren.image.request.LoadPriority;
import com.allaren.image.request.LoadRequest;

import java.util.List;

public class PreviewBaseActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, ImagePreviewFragment.PreviewAnimationListener {

  /**
   * 配置
   */
  protected PreviewConfig config;

  /**
   * 列表
   */
  protected List<PreviewInfo> previewInfos;

  /**
   * 动画模式
   */
  protected int mode;

  /**
   * 位置
   */
  protected int position = -1;

  /**
   * viewPager
   */
  protected CustomViewPager viewPager;
  protected PreviewPagerAdapter pagerAdapter;

  /**
   * 背景
   */
  protected View bgView;

  /**
   * Stays true until the pager creates the fragment for the starting position; only that fragment
   * gets the enter animation status.
   */
  protected boolean needsInitialPosition = true;
  /**
   * Defers the first page-change notice until the enter animation has passed 10 percent.
   */
  boolean enterPending = true;

  /**
   * Latest background load, cancelled when another page is selected or the activity is destroyed.
   */
  private LoadRequest loadRequest;


  @Override
  @CallSuper
  public void onAnimationProgress(float progress, int status) {
    if (isDestroyed()) {
      return;
    }

    //正在进入
    if (enterPending && progress > 0.1) {
      // Cleared first so the notice with prePosition -1 is sent only once.
      enterPending = false;
      notifyPageChanged(position, -1);
    }

    // Background alpha follows progress, and paging stays locked until progress reaches 1.0; for
    // example, progress 0.5 gives alpha 0.5 with swiping off.
    bgView.setAlpha(progress);
    viewPager.setPagingEnabled(progress >= 1.0f);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  protected void notifyPageChanged(int nowPosition, int prePosition) {
    AdoreImagePreview.PreviewCallback callback = AdoreImagePreview.getCallback();
    if (callback != null) {
      callback.onPageChanged(nowPosition, prePosition);
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  @Override
  @CallSuper
  public void onPageSelected(int position) {
    // position already holds the starting page from the config, so the first selection sends no
    // notice; that one comes from onAnimationProgress instead.
    if (this.position != position) {
      notifyPageChanged(position, this.position);
      this.position = position;
    }


    if (loadRequest != null) {
      loadRequest.cancel(LoadAction.BE_REPLACED);
    }

    // Posted, so the load runs later on the UI thread and looks up previewInfos at that time.
    bgView.post(() -> {
      PreviewInfo info = previewInfos.get(position);

      String thumbUrl = info.getThumb();
      // Without a thumbnail, the full image URL from ImageRequest is used for the background.
      if (TextUtils.isEmpty(thumbUrl)) {

        thumbUrl = new ImageRequest(info).getFinalUrl();
      }

      // Low-priority load whose palette result is cross-faded into bgView over 500 ms.
      loadRequest = ImageLoader.with(this).load(thumbUrl,
          DelegatingBitmapPalette.create(thumbUrl).withLevels(6).withCrossfade(true, 500).withTarget(bgView, 3))
          .priority(LoadPriority.LOW)
          .commit();
    });
  }

  @Override
  @CallSuper
  public void onAnimationFinished(int status) {
    if (isDestroyed()) {
      return;
    }

    // nowPosition -1 reports that preview is closing from the current page.
    notifyPageChanged(-1, this.position);
    finish();

    noTransition();
  }

  @Override
  protected boolean isSwipeBackEnabled() {
    // 禁用滑动返回
    return false;
  }

  @Override
  protected boolean isTitleBarEnabled() {
    // On KitKat and newer, the status bar becomes translucent and the back button is padded below
    // it; the title bar is off either way.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      StatusBarUtils.setTranslucentStatusBar(this);
      StatusBarUtils.addStatusBarPadding(this,findViewById(R.id.btn_back));
    }
    return false;
  }

  @Override
  protected boolean shouldCheckRegistration() {
    return false;
  }

  /**
   * Runs before views exist and fills config, list, position and mode; returning true for a null
   * or empty list stops the screen from opening.
   */
  @Override
  @CallSuper
  protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {
    // 获取数据
    config = getIntent().getParcelableExtra("previewConfig");
    previewInfos = config.getPreviewInfos();
    position = config.getPosition();
    mode = config.getEnterAnimType();

    return previewInfos == null || previewInfos.size() == 0;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_preview_base;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Any RuntimeException from touch dispatch is printed and the event is reported as consumed.
    try {
      return super.dispatchTouchEvent(ev);
    } catch (RuntimeException e) {
      e.printStackTrace();
      return true;
    }
  }

  @Override
  public int getAnimationType(int status) {
    // Holds the enter type until the starting fragment is built, then the exit type.
    return mode;
  }

  @Override
  @CallSuper
  public void onBackPressed() {
    // Closing through the fragment plays its exit animation, which ends in onAnimationFinished;
    // the default back runs only when no primary page is set yet.
    ImagePreviewFragment fragment = pagerAdapter.getCurrentFragment();
    if (fragment != null) {
      fragment.close();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.bg_view:
      case R.id.image_view:
      case R.id.btn_back:
        onBackPressed();
        break;
    }
  }

  @Override
  protected void initViews(Bundle savedInstanceState) {
    bgView = findViewById(R.id.bg_view);
    if (bgView == null) {
      CrashReporter.reportInvalidArgument("子类必须提供id = R.id.bg_view的view");
    }
    bgView.setOnClickListener(this);

    viewPager = (CustomViewPager) findViewById(R.id.viewpager);
    if (viewPager == null) {
      CrashReporter.reportInvalidArgument("子类必须提供id = R.id.viewpager的viewpager");
    }
    // Leaves a 20 dp gap between pages.
    viewPager.setPageMargin(DensityUtils.dpToPx(20.0f));


    pagerAdapter = new PreviewPagerAdapter(getSupportFragmentManager());
    viewPager.setAdapter(pagerAdapter);
    viewPager.addOnPageChangeListener(this);
    viewPager.setCurrentItem(position, false);
    if (position == 0) {
      // 不调用上面那一行代码，默认的ViewPager也会跳转到position=0的位置，
      // 但是不会调用OnPageSelecet回调，所以我们手动调用一次。
      onPageSelected(0);
    }
  }

  @Override
  protected void onDestroy() {
    AdoreImagePreview.clearCallback();

    if (loadRequest != null) {
      loadRequest.cancel(LoadAction.PAUSE_DOWNLOAD);
    }
    super.onDestroy();
  }


  public class PreviewPagerAdapter extends SafeFragmentStatePagerAdapter {

    private int cachedCount;
    private ImagePreviewFragment currentFragment;

    public PreviewPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getItemPosition(Object object) {
      // POSITION_NONE makes every page rebuild on notifyDataSetChanged, so removed items
      // disappear.
      return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
      int status = -1;
      // Example: starting at position 3, the first getItem(3) gets the enter type and mode becomes
      // the exit type; every later call gets -1.
      if (needsInitialPosition && position == PreviewBaseActivity.this.position) {
        needsInitialPosition = false;
        status = mode;
        mode = config.getExitAnimType();
      }
      return ImagePreviewFragment.newInstance(previewInfos.get(position), status, position, config.translationClose());
    }

    @Override
    public int getCount() {
      return previewInfos.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
      super.setPrimaryItem(container, position, object);

      /*获取当前fragment，方便管理*/
      if (object instanceof ImagePreviewFragment) {
        ImagePreviewFragment fragment = (ImagePreviewFragment) object;
        if (fragment != currentFragment) {
          currentFragment = fragment;
        }
      }
    }

    @Override
    public void notifyDataSetChanged() {
      cachedCount = getCount();
      super.notifyDataSetChanged();
    }

    /**
     * Get current fragment.
     *
     * @return Fragment
     */
    public ImagePreviewFragment getCurrentFragment() {
      return currentFragment;
    }

  }
}
