/*
 * Fragment for the signed-in user's own profile page. It copies the stored `User` into avatar,
 * album, tag, text, degree, video, voice, gift and city views, and reloads that user from the
 * server on pull-to-refresh, lazy load and visibility. It uploads a new avatar or album photo when
 * the picture picker returns, and it requests the device location to upload it. As the page
 * scrolls, the title bar fades in. `onViewCreated` sets up the order: create the `UserApi2`
 * instance, fill `photoUrls`, then `bindViews`, which finds every view before the first
 * `bindUser`. After each successful request the `user` field is re-read from `UserConfig`, and
 * `photoUrls` is the list the album adapter was built with.
 */
package com.alvevo.international.business.user.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.api.UserApi;
import com.alvevo.international.api.UserApi2;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.base.BaseRefreshFragment;
import com.alvevo.international.base.ItemClickListener;
import com.alvevo.international.base.adapter.BaseRecyclerAdapter;
import com.alvevo.international.business.msg.ui.HeartActivity;
import com.alvevo.international.business.self.ui.DegreeAuthActivity;
import com.alvevo.international.business.self.ui.EditInfoActivity;
import com.alvevo.international.business.self.ui.EditMateStandardActivity;
import com.alvevo.international.business.self.ui.EditUserInfoActivity;
import com.alvevo.international.business.self.ui.PlusVActivity;
import com.alvevo.international.business.self.ui.VideoSubmitActivity;
import com.alvevo.international.business.setting.ui.SettingsActivity;
import com.alvevo.international.business.user.adapter.AlbumAdapter;
import com.alvevo.international.business.user.location.LocationCallback;
import com.alvevo.international.business.user.location.LocationUtils;
import com.alvevo.international.business.user.widget.CenterFlowInfoEditItem;
import com.alvevo.international.business.user.widget.CenterGiftItem;
import com.alvevo.international.business.user.widget.CenterProgressInfoItem;
import com.alvevo.international.business.user.widget.CenterTextInfoEditItem;
import com.alvevo.international.business.user.widget.CenterUserInfoItem;
import com.alvevo.international.business.user.widget.CenterVoiceInfoItem;
import com.alvevo.international.component.imageloader.ImageOptions;
import com.alvevo.international.component.imageloader.ImageRequest;
import com.alvevo.international.component.picture.PictureSelector;
import com.alvevo.international.component.picture.model.PictureConfig;
import com.alvevo.international.component.picture.model.PictureMedia;
import com.alvevo.international.component.preview.AdoreImagePreview;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.global.GlobalConfig;
import com.alvevo.international.global.SettingsManager;
import com.alvevo.international.model.bean.DegreeBean;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.UserLocation;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.FileUtils;
import com.alvevo.international.util.ProfileUtils;
import com.alvevo.international.util.StatusBarUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.TapThrottle;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.analytics.AnalyticsEvents;
import com.alvevo.international.widget.FlowLayout;
import com.alvevo.international.widget.ScrollView;
import com.alvevo.international.widget.dialog.ListDialog;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.image.AdoreImageView;
import com.alvevo.international.widget.recyclerview.helper.RecyclerAlignHelper;
import com.alvevo.international.widget.recyclerview.manager.FixLinearLayoutManager;
import com.alvevo.international.widget.refresh.AdoreRefreshHeader;
import com.alvevo.international.widget.refresh.RefreshHeader;
import com.alvevo.international.widget.toast.ToastHelper;
import com.allaren.image.request.DisplayRequest;
import com.allaren.image.request.LoadPriority;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click listener, album child-click listener, item-click listener (scroll to top
 * and refresh) and preview callback. The preview uses `getSourceView` to find the on-screen album
 * image for a URL.
 */
public class UserCenterFragment extends BaseRefreshFragment
    implements View.OnClickListener, BaseRecyclerAdapter.OnItemChildClickListener, ItemClickListener, AdoreImagePreview.PreviewCallback {

  /**
   * Read from `UserConfig` when the fragment is constructed and read again after each successful
   * load or upload. It can be null, which is why `bindUser` and `updateCityState` return early on
   * null.
   */
  private User user = UserConfig.getUser();

  private AdoreImageView avatarView;
  private TextView portraitStateText;
  private TextView portraitButton;

  private TextView titleView;
  private TextView degreeIconView;
  private TextView degreeText;
  private TextView degreeUnitText;
  private TextView cityText;

  private View videoStateView;

  private CenterVoiceInfoItem voiceInfoItem;

  private CenterTextInfoEditItem signInfoItem;
  private CenterTextInfoEditItem familyInfoItem;
  private CenterTextInfoEditItem leisureInfoItem;
  private ImageView settingsButton;
  private View shadowView;
  private View titleBar;

  private RecyclerView albumRecycler;
  private AlbumAdapter photoAdapter;
  /**
   * `refreshPhotos` clears and refills this list in place and then notifies the adapter, which
   * received this same list in `initScrollAndAlbum`. That is why it is final and never reassigned.
   */
  private final ArrayList<String> photoUrls = new ArrayList<>();
  /**
   * Tracks the current status bar style. `updateTitleAlpha` calls `updateStatusBarStyle` only when
   * this value flips, not on every scroll event.
   */
  boolean statusBarDark = false;
  private FlowLayout baseInfoFlow;
  private TextView heartCountView;
  /**
   * Rewritten by each `updateTitleAlpha` call with the new alpha applied to it.
   */
  int titleBarColor = App.instance.getResources().getColor(R.color.title_bar);
  private ScrollView scrollView;
  /**
   * Set by `computeAlbumHeight` before the adapter is created. It is used as the adapter's item
   * size and as the thumbnail width for the preview.
   */
  private int albumItemSize;
  /**
   * Becomes true after the first successful profile load. Until then, `performLazyLoad` and
   * `onVisible` reload regardless of the throttle.
   */
  private boolean userLoaded;
  private CenterUserInfoItem userInfoItem;
  private CenterProgressInfoItem progressInfoItem;
  /**
   * The single `UserApi2` instance used for the profile fetch, avatar upload, album upload and
   * location upload. It is created in `onViewCreated`.
   */
  private UserApi2 locationUploader;
  /**
   * When null, `loadUser` first starts a location request. It is filled in by `onLocationAddress`,
   * so later loads skip that request.
   */
  private Address address = LocationUtils.getAddress();

  /**
   * `alpha` runs from 0 (top of page) to 1 (fully scrolled). The bar becomes clickable above 0.2.
   * A non-clickable bar does not claim the down event, so its touch listener never sees the
   * `ACTION_UP` that scrolls to top. Above 0.7, the settings icon turns black and the status bar
   * switches style once.
   */
  private void updateTitleAlpha(float alpha) {
    titleBarColor = DensityUtils.applyAlpha(titleBarColor, alpha);
    titleBar.setBackgroundColor(titleBarColor);
    // The shadow stays half as opaque as the bar. For example, alpha 1 gives a shadow alpha of
    // 0.5.
    shadowView.setAlpha(alpha / 2F);
    titleView.setAlpha(alpha);
    if (alpha > 0.2F) {
      titleBar.setClickable(true);
    } else {
      titleBar.setClickable(false);
    }
    if (alpha > 0.7F) {
      settingsButton.setImageResource(R.drawable.ic_settings_black);
      if (!statusBarDark) {
        statusBarDark = true;
        updateStatusBarStyle();
      }
    } else {
      settingsButton.setImageResource(R.drawable.ic_settings_white);
      if (statusBarDark) {
        statusBarDark = false;
        updateStatusBarStyle();
      }
    }
  }

  /**
   * Records the current time under the same key that `performLazyLoad` and `onVisible` test with
   * `isRecent`. This lets those checks treat the profile as freshly fetched.
   */
  private void handlePictureResult(Intent data, boolean isSetAsAvatar) {
    TapThrottle.markNow(this, R.id.getUserInfo);
    List<PictureMedia> pictures = PictureSelector.obtainResult(data);
    // Only the first picked item's cropped path is used. An empty result or an empty path falls
    // through to an error toast delayed 500 ms, with separate texts for avatar and album.
    if (pictures.size() > 0) {
      String path = pictures.get(0).getCutPath();
      if (!FileUtils.isEmptyPath(path)) {
        if (isSetAsAvatar) {
          uploadAvatar(path);
        } else {
          uploadAlbumPhoto(path);
        }
        return;
      }
    }

    if (isSetAsAvatar) {
      ToastHelper.showErrorDelayed(R.string.toast_head_upload_error, 500);
    } else {
      ToastHelper.showErrorDelayed(R.string.toast_album_upload_error, 500);
    }
  }

  /**
   * Wires the scroll-driven title fade, the horizontal album list and the avatar long press. It
   * must run after `computeAlbumHeight`, because the adapter takes `albumItemSize`.
   */
  private void initScrollAndAlbum() {
    scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
      // Computed on the first scroll event rather than here, because the title bar has no measured
      // height while the views are still being bound.
      int threshold = 0;

      @Override
      public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (threshold == 0) {
          threshold = ViewUtils.getAppScreenWidth() - titleBar.getHeight();
        }
        // Example with a screen width of 1080 and a title bar of 200: the threshold is 880. Below
        // 440 the alpha is 0. At 660 the alpha is (660 − 440) / 440 = 0.5. Above 880 the alpha is
        // 1. Integer division halves the threshold.
        if (scrollY > threshold) {
          updateTitleAlpha(1F);
        } else if (scrollY < threshold / 2) {
          updateTitleAlpha(0F);
        } else {
          updateTitleAlpha((scrollY - threshold / 2) * 1F / (threshold / 2));
        }
      }
    });

    albumRecycler.setLayoutManager(new FixLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
    // Snaps album items to the start edge after a horizontal fling.
    new RecyclerAlignHelper(Gravity.START | Gravity.LEFT).attachToRecyclerView(albumRecycler);
    photoAdapter = new AlbumAdapter(albumRecycler, getActivity(), photoUrls, albumItemSize, true);
    // Taps on an image go to the shared global image handler. Child clicks (the add slot or a
    // photo) come back to `onItemChildClick`.
    photoAdapter.setClickListener(GlobalConfig.getImageClickListener());
    photoAdapter.setChildClickListener(this);
    albumRecycler.setAdapter(photoAdapter);

    // A long press asks for storage read/write permission. Once granted, it offers to save the
    // avatar as a thumbnail URL sized to the screen width. On denial it shows either a
    // settings-style dialog (always denied) or a toast. Returning false leaves the long click
    // unconsumed.
    avatarView.setOnLongClickListener(v -> {
      AndPermission.with(UserCenterFragment.this)
          .runtime()
          .permission("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
          .rationale((context, permissions, executor) -> ViewUtils
              .showPermissionDialog(getActivity(), App.getResString(R.string.permission_photo_rationale), executor))
          .onDenied(permissions -> {
            if (AndPermission.hasAlwaysDeniedPermission(getActivity(), permissions)) {
              ViewUtils
                  .showPermissionDialogWithFinish(getActivity(),
                      App.getResString(R.string.permission_photo_always_denied), false
                  );
            } else {
              ToastHelper.showError(App.getResString(R.string.permission_photo_denied));
            }
          })
          .onGranted(data -> ViewUtils.showSavePhotoDialog(getActivity(),
              StringUtils.getThumbnailUrl(user.getImgUrl(), ViewUtils.getAppScreenWidth())))
          .start();
      return false;
    });
  }

  /**
   * The voice item is rebound after both a recording and a cancel, so it always reflects the
   * `user` data current at that moment.
   */
  private void showRecordDialog() {
    RecordDialog dialog = new RecordDialog(getActivity());
    dialog.setRecordListener(() -> bindVoiceItem());
    dialog.setCancelListener(() -> bindVoiceItem());
    dialog.show();
  }

  /**
   * When no settings config is loaded yet, it fetches settings first and opens `SettingsActivity`
   * from that request's `onFinish` callback. Otherwise it opens the screen directly.
   */
  private void openSettings() {
    if (SettingsManager.loadConfig() == null) {
      new UserApi(getActivity()).getSettings(true)
          .start(new ToastCallback() {
            @Override
            public void onFinish(ApiTask task) {
              super.onFinish(task);
              startActivity(new Intent(getActivity(), SettingsActivity.class));
              fadeRightTransition();
            }
          });
    } else {
      startActivity(new Intent(getActivity(), SettingsActivity.class));
      fadeRightTransition();
    }
  }

  /**
   * On devices without light-mode support, it sets the status bar color to 0 (fully transparent)
   * instead of toggling light mode.
   */
  private void refreshStatusBar() {
    if (StatusBarUtils.isLightModeUnsupported()) {
      StatusBarUtils.setStatusBarColor(getActivity(), 0);
    } else {
      updateStatusBarStyle();
    }
  }

  private void updateStatusBarStyle() {
    StatusBarUtils.setLightMode(getActivity(), statusBarDark);
  }

  /**
   * Pushes every displayed `User` field into the views. It does nothing while detached from an
   * activity or when no user is stored. It finishes with the avatar, voice, video, degree, gift
   * and city sub-bindings, and renders the city with state 0.
   */
  private void bindUser() {
    if (getActivity() == null || user == null) {
      return;
    }
    userInfoItem.setUser(user);
    progressInfoItem.setUser(user);
    heartCountView.setText(String.valueOf(user.getHeartCount()));
    titleView.setText(user.getNick());
    ViewUtils.fillUserTags(baseInfoFlow, user);
    signInfoItem.setInfo(user.getToSay());
    familyInfoItem.setInfo(user.getFamilySituation());
    leisureInfoItem.setInfo(user.getFreeTime());
    ViewUtils
        .fillStandardTags((CenterFlowInfoEditItem) getCachedView(R.id.flow_mate_standard), user.getMateStandard());
    // Chooses among three labels: lifelong member, member with the end date formatted as
    // `yyyy-MM-dd`, or non-member.
    TextView viewMemberBtn = getCachedView(R.id.btn_plus_v);
    if (user.isMember()) {
      if (user.isLifelongMember()) {
        viewMemberBtn.setText(R.string.user_btn_lifelong_member);
      } else {
        viewMemberBtn.setText(getString(R.string.user_btn_plus_v_2,
            StringUtils.formatDate(user.getMemberEndTime(), "yyyy-MM-dd"))
        );
      }
    } else {
      viewMemberBtn.setText(R.string.user_btn_plus_v);
    }
    loadAvatar();
    bindVoiceItem();
    updateVideoState();
    updateDegreeState();
    bindGiftItem();
    updateCityState(0);
  }

  private void bindGiftItem() {
    ((CenterGiftItem) getCachedView(R.id.info_gift)).setData(this.user);
  }

  private void bindVoiceItem() {
    voiceInfoItem.setData(user);
  }

  /**
   * Refreshes the portrait status first. If the raw URL is not in the image cache, it requests the
   * screen-width square variant from `ImageRequest`; a cached raw URL is displayed as is. The
   * display request gets high priority only when `displayImage` returns one.
   */
  private void loadAvatar() {

    updatePortraitState();

    String path = user.getImgUrl();
    if (!ImageOptions.isCached(user.getImgUrl())) {
      ImageRequest request =
          new ImageRequest(user.getImgUrl(), ViewUtils.getAppScreenWidth(), ViewUtils.getAppScreenWidth());
      path = request.getFinalUrl();
    }

    avatarView.getOptions()
        .setLowQualityImage(true)
        .setMaxSize(ViewUtils.getAppScreenWidth(), ViewUtils.getAppScreenWidth())
        .setLoadingImage(ImageOptions.LOADING_HOLDER)
        .setErrorImage(ImageOptions.LOADING_HOLDER);

    avatarView.setShowImageFrom(false);
    avatarView.setShowPressedStatusEnabled(true);
    avatarView.setShowDownloadProgressEnabled(true);
    avatarView.setClickRetryOnError(true);
    avatarView.setClickRetryOnPauseDownload(true);
    DisplayRequest request = avatarView.displayImage(path);
    if (request != null) {
      request.setPriority(LoadPriority.HIGH);
    }
  }

  /**
   * Maps `imgUrlState`: states 0 and 2 use gray text with the default icon, and state 1 uses black
   * text with the auth icon. Any other value leaves the text and icon as they were.
   */
  private void updatePortraitState() {
    switch (user.getImgUrlState()) {
      case 0:
        portraitStateText.setText(R.string.user_tip_portraits_state_0);
        portraitStateText.setTextAppearance(getActivity(), R.style.font_gray_middle);
        portraitButton.setCompoundDrawablesWithIntrinsicBounds(
            getResources().getDrawable(R.drawable.ic_auth_photo_default),
            null, null, null
        );
        break;
      case 1:
        portraitStateText.setText(R.string.user_tip_portraits_state_1);
        portraitStateText.setTextAppearance(getActivity(), R.style.font_black_middle);
        portraitButton.setCompoundDrawablesWithIntrinsicBounds(
            getResources().getDrawable(R.drawable.ic_auth_photo),
            null, null, null
        );
        break;
      case 2:
        portraitStateText.setText(R.string.user_tip_portraits_state_2);
        portraitStateText.setTextAppearance(getActivity(), R.style.font_gray_middle);
        portraitButton.setCompoundDrawablesWithIntrinsicBounds(
            getResources().getDrawable(R.drawable.ic_auth_photo_default),
            null, null, null
        );
        break;
      default:
        break;
    }
  }

  /**
   * Shown only when the user has a video and its state is 0. `INVISIBLE` rather than `GONE` keeps
   * the view's layout space.
   */
  private void updateVideoState() {
    if (TextUtils.isEmpty(user.getVideo()) || user.getVideoState() != 0) {
      videoStateView.setVisibility(View.INVISIBLE);
    } else {
      videoStateView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * With a degree, it shows the school plus " / " and the degree name in black with the verified
   * icon. Without one, it shows the unfilled text in gray with an empty unit.
   */
  private void updateDegreeState() {
    DegreeBean degree = user.getDegree();
    if (degree != null) {
      degreeText.setTextAppearance(getActivity(), R.style.font_black_middle);
      Drawable drawable = getResources().getDrawable(R.drawable.ic_degree_verified);
      degreeIconView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
      degreeText.setText(degree.getSchool());
      degreeUnitText.setText(" / " + ProfileUtils.getDegreeName(degree.getDegree()));
    } else {
      degreeText.setTextAppearance(getActivity(), R.style.font_gray_middle);
      Drawable drawable = getResources().getDrawable(R.drawable.ic_degree_default);
      degreeIconView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
      degreeText.setText(R.string.str_un_fill);
      degreeUnitText.setText("");
    }
  }

  /**
   * The album width fits 4.1 items after five 2 dp gaps. Example at 3x density with width 1080:
   * (1080 − 5 × 6) / 4.1 = 256.09, truncated to 256. The recycler height is then 256 + 12 = 268,
   * which adds 4 dp.
   */
  private void computeAlbumHeight() {
    albumItemSize = (int) (((ViewUtils.getAppScreenWidth() - DensityUtils.dp2px(2) * 5) * 1.0 / 4.1));
    ViewGroup.LayoutParams lp = albumRecycler.getLayoutParams();
    lp.height = albumItemSize + DensityUtils.dp2px(4);
    albumRecycler.setLayoutParams(lp);
  }

  /**
   * Does nothing when there is no user. On its first call from `onViewCreated` the adapter does
   * not exist yet, so the list is simply filled before the adapter is built.
   */
  private void refreshPhotos() {
    if (user != null) {
      photoUrls.clear();
      photoUrls.addAll(user.getPhotos());
      if (photoAdapter != null) {
        photoAdapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * `fling(0)` is issued before the smooth scroll so that any fling in progress does not carry on
   * against the scroll to top.
   */
  private void resetScroll() {
    scrollView.fling(0);
    scrollView.smoothScrollTo(0, 0);
  }

  @Override
  protected void initViews() {
    applyStatusBarPadding(findView(R.id.title_bar));
  }

  /**
   * Runs once per view creation, after `locationUploader` exists. The tail order matters: album
   * size, then album and scroll wiring, then `bindUser` once every view field is assigned.
   */
  @SuppressLint("ClickableViewAccessibility")
  private void bindViews() {
    userInfoItem = findView(R.id.view_user_info);
    progressInfoItem = findView(R.id.view_user_progress_info);
    scrollView = findView(R.id.scroll_view);
    scrollView.setSmoothScrollingEnabled(true);
    scrollView.setFillViewport(false);
    scrollView.setClipToPadding(false);
    // Bottom padding equal to the tab height, together with `clipToPadding(false)`, lets the last
    // content scroll clear of the bottom tab bar.
    scrollView.setPadding(
        scrollView.getPaddingLeft(),
        scrollView.getPaddingTop(),
        scrollView.getPaddingRight(),
        (int) getActivity().getResources().getDimension(R.dimen.tab_height)
    );
    avatarView = findView(R.id.iv_portraits);

    albumRecycler = findView(R.id.user_album);
    setOnClickListeners(this, R.id.btn_plus_v);
    portraitButton = findView(R.id.btn_portraits);
    portraitStateText = findView(R.id.tv_portraits_state);
    setOnClickListeners(this, R.id.layout_portraits_state);

    baseInfoFlow = findView(R.id.flow_base_info);
    baseInfoFlow.setHorizontalSpacing(DensityUtils.dp2px(10));
    baseInfoFlow.setVerticalSpacing(DensityUtils.dp2px(10));

    titleBar = findView(R.id.title_bar);

    // On finger up, it scrolls back to top and blocks further clicks for 500 ms. Returning false
    // lets normal click handling continue.
    titleBar.setOnTouchListener((touchedView, event) -> {
      if (event.getAction() == MotionEvent.ACTION_UP) {
        ViewUtils.disableClickTemporarily(touchedView, 500);
        resetScroll();
      }
      return false;
    });

    shadowView = findView(R.id.shadow);
    // Starts hidden, matching title alpha 0 at the top of the page.
    shadowView.setAlpha(0F);
    titleView = findView(R.id.tv_title);
    settingsButton = findView(R.id.btn_settings);
    ViewUtils.setDefaultScaleTouchFeedback(settingsButton);
    settingsButton.setOnClickListener(this);
    View cameraButton = findView(R.id.btn_camera);
    cameraButton.setOnClickListener(this);
    ViewUtils.setDefaultScaleTouchFeedback(cameraButton);

    findView(R.id.btn_user_info).setOnClickListener(this);
    videoStateView = findView(R.id.tv_video_state);
    videoStateView.setOnClickListener(this);
    View videoButton = findView(R.id.btn_video);
    videoButton.setOnClickListener(this);
    ViewUtils.setDefaultScaleTouchFeedback(videoButton);

    degreeIconView = findView(R.id.btn_degree);
    degreeText = findView(R.id.tv_degree);
    degreeUnitText = findView(R.id.tv_degree_unit);
    findView(R.id.degree_layout).setOnClickListener(this);

    cityText = findView(R.id.tv_current_city);
    setOnClickListeners(this, R.id.layout_current_city);

    voiceInfoItem = findView(R.id.info_voice);
    voiceInfoItem.setOnClickListener(this);
    signInfoItem = findView(R.id.info_sign);
    signInfoItem.setOnClickListener(this);
    leisureInfoItem = findView(R.id.info_leisure);
    leisureInfoItem.setOnClickListener(this);
    familyInfoItem = findView(R.id.info_family);
    familyInfoItem.setOnClickListener(this);

    setOnClickListeners(this, R.id.flow_mate_standard);

    heartCountView = findView(R.id.tv_heart_count);
    heartCountView.setOnClickListener(this);

    computeAlbumHeight();
    initScrollAndAlbum();
    bindUser();

    // Adds the status bar height to the refresh header's offset on top of its existing value.
    adjustRefreshOffset();
  }

  private void adjustRefreshOffset() {
    RefreshHeader header = getSwipeRefreshLayout().getHeader();
    if (header instanceof AdoreRefreshHeader) {
      ((AdoreRefreshHeader) header).refreshOffset += StatusBarUtils.getStatusBarHeight(App.instance);
    }
  }

  /**
   * Starts a location request first when no address is cached; that request runs independently of
   * the profile fetch. Each task is added to `tasks` and removed in `onFinish`.
   */
  private void loadUser(boolean showLoading) {
    if (address == null) {
      requestLocation(getCachedView(R.id.layout_current_city));
    }

    ApiTask task = locationUploader
        .getSelfPersonalCenter(showLoading).start(
            new ToastCallback() {
              @Override
              public void onSuccess(ApiResult result) {
                // On success, the user is re-read from `UserConfig` rather than taken from
                // `result`. The album and views are rebound and the refresh indicator closes after
                // 300 ms. When no user is stored, none of this runs.
                userLoaded = true;
                TapThrottle.markNow(UserCenterFragment.this, R.id.getUserInfo);
                user = UserConfig.getUser();
                if (user != null) {
                  refreshPhotos();
                  bindUser();
                  finishRefresh(300, false);
                  super.onSuccess(result);
                }
              }

              @Override
              public void onFailure(ApiResult result, boolean showToast) {
                // The caller's toast flag is replaced: the failure toast shows only while a lazy
                // load is pending or the user is actively pulling to refresh.
                super.onFailure(result, needLazyLoad || getSwipeRefreshLayout().isRefreshing());
                // Records time 0 for the key that the `isRecent` checks read, so a failed load is
                // not treated as recent and the next visibility check tries again.
                TapThrottle.markTime(UserCenterFragment.this, 0, R.id.getUserInfo);
                finishRefresh(0, false);
              }

              @Override
              public void onFinish(ApiTask task) {
                super.onFinish(task);
                tasks.remove(task);
              }
            }
        );
    tasks.add(task);
  }

  /**
   * On success, shows a toast after 100 ms, re-reads the user, reloads the avatar and scrolls to
   * top. The task is tracked in `tasks` until `onFinish`.
   */
  private void uploadAvatar(String path) {
    ApiTask task = locationUploader
        .uploadPersonalAvatar(path, true, null)
        .start(new ToastCallback() {
          @Override
          public void onSuccess(ApiResult result) {
            ToastHelper.showDelayed(R.string.toast_album_set_avatar_success, 100);
            user = UserConfig.getUser();
            loadAvatar();
            resetScroll();
          }

          @Override
          public void onFinish(ApiTask task) {
            super.onFinish(task);
            tasks.remove(task);
          }
        });
    tasks.add(task);
  }

  /**
   * Disables the tapped city view and shows state 2 while locating. `updateCityState` re-enables
   * the city layout for every state except 2. `onStop`, `onLocationChanged` and `onStart` also
   * re-enable the passed view directly.
   */
  private void requestLocation(View view) {
    FragmentActivity activity = getActivity();
    if (activity == null) {
      return;
    }
    view.setEnabled(false);
    updateCityState(2);
    LocationUtils.requestLocationWithCache(activity, true, new LocationCallback() {

      @Override
      public void onNoLocation() {
        updateCityState(3);
      }

      @Override
      public void onLocation(Location location) {
        updateCityState(6);
      }

      @Override
      public void onLocationAddress(Location location, Address addr) {
        // Caching the address here lets later `loadUser` calls skip a new location request.
        UserCenterFragment.this.address = addr;
        // After the address resolves, the location and address are uploaded. State 1 is shown on
        // success and state 7 on failure.
        locationUploader.setLocation(new UserLocation(location, addr))
            .start(new ToastCallback() {
              @Override
              public void onSuccess(ApiResult result) {
                super.onSuccess(result);
                updateCityState(1);
              }

              @Override
              public void onFailure(ApiResult result, boolean showToast) {
                super.onFailure(result, showToast);
                updateCityState(7);
              }
            });
      }

      @Override
      public void onStop() {
        updateCityState(4);
        view.setEnabled(true);
      }

      @Override
      public void onLocationChanged(@Nullable Location location) {
        // A null location shows an error toast and state 5; in either case the view is re-enabled.
        if (location == null) {
          ToastHelper.showError(R.string.reg_location_disable);
          updateCityState(5);
        }
        view.setEnabled(true);
      }

      @Override
      public void onStart() {
        updateCityState(5);
        view.setEnabled(true);
      }
    });
  }

  /**
   * On success, re-reads the user and refills the album from its photos, then scrolls to top. The
   * task is tracked in `tasks` until `onFinish`.
   */
  private void uploadAlbumPhoto(String path) {
    ApiTask task = locationUploader.uploadPhoto(path, true, null)
        .start(new ToastCallback() {
          @Override
          public void onSuccess(ApiResult result) {
            ToastHelper.showDelayed(R.string.toast_album_upload_success, 100);
            user = UserConfig.getUser();
            refreshPhotos();
            resetScroll();
          }

          @Override
          public void onFinish(ApiTask task) {
            super.onFinish(task);
            tasks.remove(task);
          }
        });
    tasks.add(task);
  }

  /**
   * Location callbacks can arrive after the view is gone or before a user is stored, hence the
   * guard. The city layout is enabled for every state except 2.
   */
  private void updateCityState(int state) {
    if (isViewDestroyed() || user == null) {
      return;
    }
    LocationUtils.showLocationState(getContext(), user.getLocation(), cityText, state);
    getCachedView(R.id.layout_current_city).setEnabled(state != 2);
  }

  /**
   * Looks the photo up by URL, not by the `position` argument. When the adapter shows the add
   * slot, that slot comes first, so list index 2 maps to adapter position 3. Returns null when the
   * URL is absent, the holder is off screen, or the holder is not an image holder.
   */
  @Override
  public ImageView getSourceView(String imageUrl, int position) {
    int index = photoUrls.indexOf(imageUrl);
    if (index == -1) {
      return null;
    }
    if (photoAdapter.hasAddButton()) {
      index++;
    }
    RecyclerView.ViewHolder holder = albumRecycler.findViewHolderForAdapterPosition(index);
    return holder != null && holder instanceof AlbumAdapter.ImageViewHolder ? ((ImageView) holder.itemView) : null;
  }

  /**
   * Request code 1 comes from the camera and portrait buttons and sets the avatar. Codes 3 and 4
   * come from the two album picker options and add an album photo.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case 1:
          handlePictureResult(data, true);
          break;
        case 3:
        case 4:
          handlePictureResult(data, false);
          break;
        default:
          break;
      }
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Created before bindViews, since the upload and location calls all go through this instance.
    // refreshPhotos runs first so the adapter starts with the current photos.
    locationUploader = new UserApi2(getActivity());
    refreshPhotos();
    bindViews();
  }

  /**
   * A null item is the add slot and opens the picker. Otherwise it previews all photos, passing
   * original URLs alongside thumbnails at `albumItemSize`. It opens at `position` and passes this
   * fragment so the preview can find the source view.
   */
  @Override
  public void onItemChildClick(Object imageUrl, View view, int position) {
    ViewUtils.disableClickTemporarily(view);
    if (imageUrl == null) {
      showAlbumPicker();
    } else {
      ArrayList<String> originUrls = new ArrayList<>();
      ArrayList<String> thumbnailUrls = new ArrayList<>();
      for (String photoUrl : photoUrls) {
        originUrls.add(photoUrl);
        thumbnailUrls.add(StringUtils.getThumbnailUrl(photoUrl, albumItemSize));
      }
      AdoreImagePreview.startCommonPreview((BaseActivity) getActivity(), originUrls, thumbnailUrls, position, true,
          true, this);
    }
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_m;
  }

  @Override
  public void onRefresh() {
    // Pull-to-refresh reloads without a loading dialog, since the refresh indicator is already
    // shown.
    loadUser(false);
  }

  @Override
  protected void onLazyLoad() {
    super.onLazyLoad();
  }

  /**
   * Restyles the status bar on every lazy load. It reloads only when no load has succeeded yet or
   * the last fetch is older than 1000 ms, showing a loading dialog when `needLazyLoad` is set.
   */
  @Override
  protected void performLazyLoad() {
    refreshStatusBar();

    if (!userLoaded || !TapThrottle.isRecent(this, 1000, R.id.getUserInfo)) {
      loadUser(needLazyLoad);
    }
    super.performLazyLoad();
  }

  @Override
  public void onClick(View view) {
    // Every click briefly disables its view so that double taps do not launch a screen twice.
    ViewUtils.disableClickTemporarily(view);
    switch (view.getId()) {
      // Both the camera button and the portrait state row open the picker without the camera, with
      // cropping at 1080 and select mode 2. The result returns as request 1 and becomes the
      // avatar.
      case R.id.btn_camera:
      case R.id.layout_portraits_state:
        PictureConfig config =
            new PictureConfig.Builder()
                .setShowCamera(false)
                .setEnableCrop(true)
                .setCropSize(1080)
                .setSelectMode(2)
                .build();
        PictureSelector.startForResult((BaseActivity) getActivity(), config, 1);
        break;
      case R.id.btn_plus_v:
        AnalyticsEvents.trackPayEnter(getActivity(), AnalyticsEvents.PaySource.MINE);
        PlusVActivity.start(getActivity());
        break;
      case R.id.btn_settings:
        openSettings();
        break;
      case R.id.btn_user_info:
        startActivity(new Intent(getActivity(), EditUserInfoActivity.class));
        fadeRightTransition();
        break;
      case R.id.btn_video:
      case R.id.tv_video_state:
        user.getVideo();
        VideoSubmitActivity.start((BaseActivity) getActivity());
        break;
      case R.id.degree_layout:
        startActivity(new Intent(getActivity(), DegreeAuthActivity.class));
        fadeRightTransition();
        break;
      case R.id.flow_mate_standard:
        startActivity(new Intent(getActivity(), EditMateStandardActivity.class));
        fadeRightTransition();
        break;
      case R.id.info_family:
        EditInfoActivity.startFamilyEdit((BaseActivity) getActivity());
        break;
      case R.id.info_gift:
        ToastHelper.showError("");
        break;
      case R.id.info_leisure:
        EditInfoActivity.startLeisureEdit((BaseActivity) getActivity());
        break;
      case R.id.info_sign:
        EditInfoActivity.startSignEdit((BaseActivity) getActivity());
        break;
      case R.id.info_voice:
        // Taps within 1000 ms are ignored. With the record permission already held, the dialog
        // opens directly. Otherwise the permission is requested with a rationale dialog, and the
        // dialog opens once it is granted.
        if (!ViewUtils.isRapidClick(view, 1000)) {
          if (AndPermission.hasPermissions(getActivity(), "android.permission.RECORD_AUDIO")) {
            showRecordDialog();
          } else {
            AndPermission.with(getActivity()).runtime()
                .permission("android.permission.RECORD_AUDIO")
                .rationale((context, permissions, executor) -> ViewUtils.showPermissionDialog(
                    getActivity(),
                    App.getResString(R.string.permission_record_rationale), executor
                ))
                .onDenied(permissions -> {
                  if (AndPermission.hasAlwaysDeniedPermission(getActivity(), permissions)) {
                    ViewUtils.showPermissionDialogWithFinish(
                        getActivity(),
                        App.getResString(R.string.permission_record_always_denied),
                        false
                    );
                  } else {
                    ToastHelper
                        .showError(R.string.permission_record_denied);
                  }
                })
                .onGranted(data -> showRecordDialog())
                .start();
          }
        }
        break;
      // The tapped city layout is passed in so that it is disabled while locating.
      case R.id.layout_current_city:
        requestLocation(view);
        break;
      case R.id.tv_heart_count:
        // 我的心动
        final FragmentActivity activity = getActivity();
        Intent intent = new Intent(activity, HeartActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_right_in, R.anim.fade_left_out);
        break;
      default:
        break;
    }
  }

  @Override
  public void onItemClick(View view, int position) {
    // Ignored when there is no refresh layout or within 300 ms of the last recorded tap.
    if (getSwipeRefreshLayout() == null || TapThrottle.isRecent(this, 300)) {
      return;
    }

    resetScroll();
    // Scrolls to top first, then starts the refresh about 70 ms after the tap (20 ms plus 50 ms).
    getSwipeRefreshLayout().postDelayed(() -> {
      int scrollY = scrollView.getScrollY();
      scrollY = scrollY < 0 ? 0 : scrollY;
      int delay = scrollY / 100;
      getSwipeRefreshLayout().postDelayed(this::triggerRefresh, 50);
    }, 20);
  }

  /**
   * Acts only after the first lazy load. It rebinds from the stored user at once, so edits made on
   * other screens appear. It reloads when no load has succeeded yet or the last fetch is older
   * than 2000 ms. With no stored user, nothing happens.
   */
  @Override
  public void onVisible() {
    super.onVisible();
    if (isLazyLoaded) {
      User _userInfo = UserConfig.getUser();
      if (_userInfo != null) {
        user = _userInfo;
        bindUser();
        if (!userLoaded || !TapThrottle.isRecent(this, 2000, R.id.getUserInfo)) {
          loadUser(false);
        }
      }
    }
  }

  @Override
  public void onPageChanged(int lastPage, int currentPage) {
    if (lastPage >= 0 || currentPage >= 0) {
      return;
    }
    this.user = UserConfig.getUser();
    refreshPhotos();
  }

  /**
   * Any user is capped at 15 photos, and non-members at 9. Example: a non-member with 9 photos
   * gets the upgrade prompt, while a member with 9 can still add. Option 0 uses select mode 3 with
   * request 4; option 1 hides the camera, uses mode 2 with request 3. Both crop at 1080.
   */
  public void showAlbumPicker() {
    int photoCount = DensityUtils.sizeOf(user.getPhotoList());
    if (photoCount >= 15) {
      ToastHelper.showError(R.string.toast_album_is_full);
      return;
    }
    if (!user.isMember() && photoCount >= 9) {
      ToastHelper.show(ViewUtils.getFormattedText(App.instance, R.string.toast_album_full_plus));
      return;
    }

    ListDialog dialog = new ListDialog(getActivity());
    dialog.setItems(getResources().getStringArray(R.array.select_img_source));
    dialog.setOnItemClickListener(which -> {
      PictureConfig config;
      switch (which) {
        case 0:
          config = new PictureConfig.Builder()
              .setEnableCrop(true)
              .setCropSize(1080)
              .setSelectMode(3)
              .build();
          PictureSelector.startForResult((BaseActivity) getActivity(), config, 4);
          break;
        case 1:
          config = new PictureConfig.Builder()
              .setShowCamera(false)
              .setEnableCrop(true)
              .setCropSize(1080)
              .setSelectMode(2)
              .build();
          PictureSelector.startForResult((BaseActivity) getActivity(), config, 3);
          break;
        default:
          break;
      }
    });
    dialog.show();
  }
}
