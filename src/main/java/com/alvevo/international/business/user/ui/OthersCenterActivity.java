/*
 * Shows another member's profile page and lets the viewer like, rate, report, block, send a gift
 * to or chat with that member. bindViews and bindUser bind the User from the launching intent at
 * once. loadUser can later replace that User with a fresh copy from the server and bind again.
 * bindUser fills the simple fields, then calls bindPortrait, bindDegree, bindScoreButton, bindGift
 * and bindPhotos. Scrolling drives updateTitleBar, which fades in the title bar and switches the
 * status bar mode and the back arrow. Network calls run as ApiTask objects kept in the inherited
 * requests list until each callback's onFinish removes them.
 */
package com.alvevo.international.business.user.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.api.MessageApi;
import com.alvevo.international.api.UserApi2;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.base.BaseRefreshActivity;
import com.alvevo.international.base.TitleProvider;
import com.alvevo.international.base.adapter.BaseRecyclerAdapter;
import com.alvevo.international.business.msg.ui.ChatActivity;
import com.alvevo.international.business.msg.widget.GiftPanel;
import com.alvevo.international.business.other.ui.VideoPlayActivity;
import com.alvevo.international.business.user.adapter.AlbumAdapter;
import com.alvevo.international.business.user.widget.CenterGiftItem;
import com.alvevo.international.business.user.widget.CenterUserInfoItem;
import com.alvevo.international.component.imageloader.ImageOptions;
import com.alvevo.international.component.imageloader.ImageRequest;
import com.alvevo.international.component.imageloader.ImageShape;
import com.alvevo.international.component.preview.AdoreImagePreview;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.global.GlobalConfig;
import com.alvevo.international.model.bean.DegreeBean;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.pay.GiftProduct;
import com.alvevo.international.model.event.HeartEvent;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.NetworkUtil;
import com.alvevo.international.util.ProfileUtils;
import com.alvevo.international.util.StatusBarUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.analytics.AnalyticsEvents;
import com.alvevo.international.util.common.AnimatorListenerStub;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.FlowLayout;
import com.alvevo.international.widget.PlayRecordView;
import com.alvevo.international.widget.ScrollNumberView;
import com.alvevo.international.widget.ScrollView;
import com.alvevo.international.widget.check.CheckStateView;
import com.alvevo.international.widget.dialog.ListDialog;
import com.alvevo.international.widget.dialog.MessageDialog;
import com.alvevo.international.widget.dialog.TipListDialog;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.gift.GiftCache;
import com.alvevo.international.widget.image.AdoreImageView;
import com.alvevo.international.widget.panel.IPanel;
import com.alvevo.international.widget.panel.SlidingPanel;
import com.alvevo.international.widget.recyclerview.helper.RecyclerAlignHelper;
import com.alvevo.international.widget.recyclerview.manager.FixLinearLayoutManager;
import com.alvevo.international.widget.refresh.AdoreRefreshHeader;
import com.alvevo.international.widget.refresh.RefreshHeader;
import com.alvevo.international.widget.toast.ToastHelper;
import com.allaren.image.ImageLoader;
import com.allaren.image.request.DisplayRequest;
import com.allaren.image.request.LoadPriority;
import com.allaren.image.shaper.CircleImageShaper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class OthersCenterActivity
        extends BaseRefreshActivity<ScrollView>
        implements View.OnClickListener, BaseRecyclerAdapter.OnItemChildClickListener,
        TitleProvider, GiftPanel.OnBuyListener, AdoreImagePreview.PreviewCallback {

    /**
     * Photo URLs shown in the album strip. albumAdapter is built with this list, and bindPhotos
     * edits it in place before notifying the adapter. onItemChildClick reads it to build the
     * preview lists.
     */
    private final ArrayList<String> photoUrls = new ArrayList<>();
    /**
     * True while a loadUser request is in flight. It is set at the start of loadUser and cleared
     * only in that call's onFinish. onRefresh and the delayed load in initViews check it, so two
     * loads never overlap.
     */
    private boolean isLoadingUser = false;
    /**
     * Returned by shouldFinishOnCreate. Being final and false, it makes that method always return
     * false.
     */
    private final boolean initialFlag = false;

    //titleBar
    private View titleBar;
    private TextView titleText;
    private View panelLayout;
    private View shadowView;
    private View bgCloseView;
    //内容区域
    private ScrollView scrollView;
    private CenterUserInfoItem userInfoItem;
    private ScrollNumberView heartCountView;
    private FlowLayout baseInfoLayout;
    private View degreeButton;
    private TextView degreeText;
    private TextView degreeUnitText;
    private View degreeArrow;
    private ViewGroup detailDegreeLayout;
    private RecyclerView albumList;
    private FlowLayout mateStandardLayout;

    private AdoreImageView portraitImage;
    private TextView portraitStateText;
    private TextView portraitButton;

    private View ratingLayout;
    private RatingBar ratingBar;

    private CheckStateView heartCheck;
    private ImageView backButton;

    //桃心
    private View popHeartView;
    private AdoreImageView popHeartTaImage;
    private AdoreImageView popHeartMeImage;
    /**
     * Horizontal distance the two portraits in the heart pop travel. The constructor sets it to -1
     * as a not-yet-read marker. The first successful heart call copies popHeartMeImage's
     * translationX into it.
     */
    private float popHeartOffset;

    //送礼物
    private GiftPanel giftPanel;
    /**
     * Created by the first onClickGift, so null means the gift panel has never been opened.
     * isPanelShowing and onDestroy check it for null before use.
     */
    private SlidingPanel panel;

    //数据
    private User user;
    private UserApi2 apiService;
    /**
     * Read from the isrefresh intent extra. When true, initViews schedules a reload from the
     * server 300 ms after the first bind.
     */
    private boolean isRefresh;

    //相册
    private AlbumAdapter albumAdapter;
    /**
     * Album photo height in pixels. layoutAlbum computes it before initScrollView hands it to
     * AlbumAdapter, and it is also the size used for preview URLs.
     */
    private int photoHeight;

    //状态栏
    private boolean statusBarDark = false;
    /**
     * Title bar background color. Each updateTitleBar call replaces it with the result of
     * DensityUtils.applyAlpha, and the next call starts from that value.
     */
    private int titleBarColor = App.instance.getResources().getColor(R.color.title_bar);
    /**
     * Stays 0 until the post in showDegreeDetail measures the list. Only the first measurement is
     * kept.
     */
    private int detailHeight;  //学历详情展开后的高度

    public OthersCenterActivity() {
        popHeartOffset = -1;
    }

    @Override
    public void onClick(View v) {
        // The tapped view is briefly disabled to absorb repeated taps, then the handler dispatches
        // by view id.
        ViewUtils.disableClickTemporarily(v);
        switch (v.getId()) {
            case R.id.btn_degree:
                // A height of 0 means the degree list is collapsed, so the view event is tracked
                // only on a tap that expands it. animateGroupHeight then works from detailHeight,
                // with degreeArrow passed along.
                if (detailDegreeLayout.getLayoutParams().height == 0) {
                    AnalyticsEvents.trackViewDegree(activity);
                }
                ViewUtils.animateGroupHeight(detailDegreeLayout, degreeArrow, detailHeight);
                break;
            case R.id.btn_user_info:
                AnalyticsEvents.trackViewInfo(activity);
                Intent intent = new Intent(activity, UserInfoActivity.class);
                // The User goes out as a parcelable under the same "user" key this page reads its
                // own user from.
                intent.putExtra("user", user);
                startActivity(intent);
                fadeRightTransition();
                break;
            case R.id.bg_close:
                if (isPanelShowing()) {
                    panel.close(true);
                }
                break;
            case R.id.btn_video:
                AnalyticsEvents.trackViewVideo(activity);
                // Without a network connection, playback is refused with an error toast.
                if (!NetworkUtil.isNetworkAvailable(App.instance)) {
                    ToastHelper.showError(R.string.toast_net_error);
                    return;
                }
                VideoPlayActivity.start(this, user.getVideo(), user.getVideoThumbnail());
                break;
            default:
                break;
        }
    }

    /**
     * Sets up the scroll listener that fades the title bar, and the horizontal album list. It
     * needs photoHeight from layoutAlbum first, because the adapter is built with it.
     */
    private void initScrollView() {
        scrollView = findViewById(R.id.scroll_view);
        scrollView.setSmoothScrollingEnabled(true);
        scrollView.setFillViewport(false);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            // Computed on the first scroll event rather than at setup, since a view reports a
            // height of 0 before layout.
            int threshold = 0;

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (threshold == 0) {
                    threshold = ViewUtils.getScreenWidth() - titleBar.getHeight();
                }
                // There are three zones: past the threshold the bar is opaque, below half of it
                // the bar is clear, and in between the fraction rises linearly. With a 1080 px
                // screen and a 144 px bar, threshold is 936 and half is 468. scrollY 702 then
                // gives (702 - 468) / 468 = 0.5. The halving uses integer division.
                if (scrollY > threshold) {
                    updateTitleBar(1.0f);
                } else if (scrollY < threshold / 2) {
                    updateTitleBar(0.0f);
                } else {
                    updateTitleBar((scrollY - threshold / 2) * 1.0f / (threshold / 2));
                }
            }
        });
        albumList.setLayoutManager(new FixLinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        new RecyclerAlignHelper(Gravity.START).attachToRecyclerView(albumList);
        albumAdapter = new AlbumAdapter(albumList, this, photoUrls, photoHeight, false);
        albumAdapter.setChildClickListener(this);
        albumList.setAdapter(albumAdapter);
    }

    private void updateStatusBar() {
        StatusBarUtils.setLightMode(this, statusBarDark);
    }

    private void bindUser() {
        // loadUser calls this from a network callback that can arrive after the activity is
        // destroyed, so binding stops early in that case.
        if (isDestroyed()) {
            return;
        }

        titleText.setText(user.getNick());
        userInfoItem.setUser(user);
        heartCountView.setNumber(user.getHeartCount(), false);
        // Heart states 1 and 3 both count as liked, the same rule onClickHeart applies to the
        // server's answer.
        heartCheck.setChecked(user.getHeartState() == 1 || user.getHeartState() == 3);
        ViewUtils.fillUserTags(baseInfoLayout, user);

        //voice
        View titleVoice = findView(R.id.title_voice);
        PlayRecordView recordView = findView(R.id.view_record);
        if (TextUtils.isEmpty(user.getVoice())) {
            titleVoice.setVisibility(View.GONE);
            recordView.setVisibility(View.GONE);
            // The record view's tag holds the voice value when there is one and is cleared
            // otherwise, so it never keeps an earlier user's value.
            recordView.setTag(null);
        } else {
            titleVoice.setVisibility(View.VISIBLE);
            recordView.setVisibility(View.VISIBLE);
            recordView.setDuration(StringUtils.getVoiceDuration(user.getVoice()));
            recordView.setTag(user.getVoice());
        }

        //member info
        TextView signView = findView(R.id.tv_sign);
        View titleToSignView = findView(R.id.title_to_sign);
        if (TextUtils.isEmpty(user.getToSay())) {
            signView.setVisibility(View.GONE);
            titleToSignView.setVisibility(View.GONE);
        } else {
            titleToSignView.setVisibility(View.VISIBLE);
            signView.setVisibility(View.VISIBLE);
            signView.setText(user.getToSay());
        }

        //家庭状况
        TextView familyView = findView(R.id.tv_info_family);
        View titleFamilyView = findView(R.id.title_family);
        if (TextUtils.isEmpty(user.getFamilySituation())) {
            familyView.setVisibility(View.GONE);
            titleFamilyView.setVisibility(View.GONE);
        } else {
            titleFamilyView.setVisibility(View.VISIBLE);
            familyView.setVisibility(View.VISIBLE);
            familyView.setText(user.getFamilySituation());
        }

        //兴趣爱好
        TextView leisureView = findView(R.id.tv_info_leisure);
        View titleLeisureView = findView(R.id.title_leisure);
        if (TextUtils.isEmpty(user.getFreeTime())) {
            leisureView.setVisibility(View.GONE);
            titleLeisureView.setVisibility(View.GONE);
        } else {
            titleLeisureView.setVisibility(View.VISIBLE);
            leisureView.setVisibility(View.VISIBLE);
            leisureView.setText(user.getFreeTime());
        }

        //mate std
        ViewUtils.fillStandardTags(mateStandardLayout, user.getMateStandard());
        // fillStandardTags decides how many tags to add. An empty result shows the no-standard
        // placeholder instead of the flow layout.
        if (mateStandardLayout.getChildCount() > 0) {
            mateStandardLayout.setVisibility(View.VISIBLE);
            findView(R.id.btn_no_meta_standard).setVisibility(View.GONE);
        } else {
            mateStandardLayout.setVisibility(View.GONE);
            findView(R.id.btn_no_meta_standard).setVisibility(View.VISIBLE);
        }

        // The button shows only when a video value exists and its state is 1. INVISIBLE rather
        // than GONE keeps its space in the layout.
        if (!StringUtils.isEmpty((CharSequence) user.getVideo()) && user.getVideoState() == 1) {//接口返回的视频
            findView(R.id.btn_video).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.btn_video).setVisibility(View.INVISIBLE);
        }

        // These sections bind after the simple fields. bindPhotos uses albumAdapter, which
        // initScrollView creates before the first bindUser.
        bindPortrait();
        bindDegree();
        bindScoreButton();
        bindGift();
        bindPhotos();
    }

    private void bindGift() {
        // CenterGiftItem sets its own visibility from the user, and the section title copies that
        // visibility so both hide together.
        CenterGiftItem giftItem = findView(R.id.info_gift);
        giftItem.setData(user);
        findView(R.id.title_gift).setVisibility(giftItem.getVisibility());
    }

    private void bindPortrait() {
        bindPortraitState();

        // Portrait state 0 shows a blurred image decoded at a quarter of the screen width, for
        // example 270 px on a 1080 px screen. Any other state shows the image at full width. Long
        // press to save is offered only for the unblurred image.
        boolean isBlur = user.getImgUrlState() == 0;

        int maxSize = ViewUtils.getScreenWidth();
        int size = isBlur ? maxSize / 4 : maxSize;//模糊显示时使用较小尺寸

        ImageRequest request = new ImageRequest(user.getImgUrl(), size, size);

        portraitImage.setOptionsByName(isBlur ? ImageShape.RECT_BLUR : ImageShape.RECT);

        portraitImage.getOptions()
                .setCacheProcessedImage(true)
                .setResize(size, size)
                .setLoadingImage(ImageOptions.LOADING_HOLDER)
                .setErrorImage(ImageOptions.LOADING_HOLDER)
                .setMaxSize(size, size);

        portraitImage.setShowImageFrom(false);
        portraitImage.setShowPressedStatus(true);
        portraitImage.setShowDownloadProgressEnabled(true);
        portraitImage.setClickRetryOnError(true);
        portraitImage.setClickRetryOnPauseDownload(true);

        // The returned task is checked for null before its priority is raised to HIGH.
        DisplayRequest task = portraitImage.displayImage(request.getFinalUrl());
        if (task != null) {
            task.setPriority(LoadPriority.HIGH);
        }

        if (isBlur) {
            portraitImage.setOnLongClickListener(null);
        } else {
            portraitImage.setOnLongClickListener(v -> {
                // Returning false leaves the long press unconsumed after the save dialog opens.
                ViewUtils.showSavePhotoDialog(this, StringUtils.getSizedUrl(user.getImgUrl(), ViewUtils.getScreenWidth()));
                return false;
            });
        }
    }

    private void bindPortraitState() {
        // Sets the caption, text style and button icon for portrait states 0, 1 and 2. Any other
        // state leaves these views as they were.
        switch (user.getImgUrlState()) {
            case 0:
                portraitStateText.setText(R.string.user_tip_portraits_state_0);
                portraitStateText.setTextAppearance(this, R.style.font_gray_middle);
                portraitButton.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.ic_auth_photo_default)
                        , null, null, null);
                break;
            case 1:
                portraitStateText.setText(R.string.user_tip_portraits_state_1);
                portraitStateText.setTextAppearance(this, R.style.font_black_middle);
                portraitButton.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.ic_auth_photo)
                        , null, null, null);
                break;
            case 2:
                portraitStateText.setText(R.string.user_tip_portraits_state_2);
                portraitStateText.setTextAppearance(this, R.style.font_gray_middle);
                portraitButton.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.ic_auth_photo_default)
                        , null, null, null);
                break;
        }
    }

    private void bindScoreButton() {
        // The rating button appears only on someone else's page, when the viewer has not scored
        // them yet and their portrait state is not 0. On one's own page it is always hidden.
        // onScore calls this again, so a successful score above 0 hides it.
        View scoreButton = findView(R.id.btn_score);
        if (!UserConfig.isCurrentUser(user)) {
            scoreButton.setVisibility(user.getFaceScoreByMe() > 0 || user.getImgUrlState() == 0 ? View.GONE : View.VISIBLE);
            ViewUtils.setDefaultScaleTouchFeedback(scoreButton);
            ViewUtils.setDefaultScaleTouchFeedback(findView(R.id.bt_score_sure));
        } else {
            scoreButton.setVisibility(View.GONE);
        }
    }

    private void bindDegree() {
        // With a degree, the row shows the school followed by " / " and the degree name, and the
        // expandable list is rebuilt from DensityUtils.expandDegrees. Without a degree the whole
        // row is hidden.
        DegreeBean degree = user.getDegree();
        if (degree != null) {
            String degreeStr = degree.getSchool();
            String degreeUnit = " / " + ProfileUtils.getDegreeName(degree.getDegree());
            showDegreeDetail(DensityUtils.expandDegrees(degree));
            degreeText.setText(degreeStr);
            degreeUnitText.setText(degreeUnit);
            degreeButton.setVisibility(View.VISIBLE);
        } else {
            degreeButton.setVisibility(View.GONE);
        }
    }

    // 生成学历详情列表，首次布局后记录高度并收起
    private void showDegreeDetail(List<DegreeBean> list) {
        // Items go into a fresh vertical container with 35 dp side padding and 13 dp top and
        // bottom padding. Each item after the first gets a 13 dp top margin, so n items leave n -
        // 1 gaps.
        LinearLayout layout = new LinearLayout(activity);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(DensityUtils.dp2px(35.0f), DensityUtils.dp2px(13.0f),
                DensityUtils.dp2px(35.0f), DensityUtils.dp2px(13.0f));
        for (int i = 0; i < list.size(); i++) {
            DegreeBean bean = list.get(i);
            View itemView = LayoutInflater.from(this).inflate(R.layout.item_degree_detail, detailDegreeLayout, false);
            TextView nameText = itemView.findViewById(R.id.tv_name);
            TextView typeText = itemView.findViewById(R.id.tv_type);
            nameText.setText(bean.getSchool() + " / " + ProfileUtils.getDegreeName(bean.getDegree()));
            typeText.setText(ProfileUtils.getDegreeTypeName(bean.getDegreeType()));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
            layoutParams.gravity = Gravity.TOP;
            if (i > 0) {
                layoutParams.setMargins(0, DensityUtils.dp2px(13.0f), 0, 0);
            }
            itemView.setLayoutParams(layoutParams);
            layout.addView(itemView);
        }
        // Old children are removed first so a rebind after loadUser does not stack a second list.
        detailDegreeLayout.removeAllViews();
        detailDegreeLayout.addView(layout);
        // The post runs after layout so the real height can be read. Only while detailHeight is
        // still 0 is the height recorded and the container collapsed to 0 and made visible. Later
        // rebinds keep the first height and leave the container's params as they are.
        layout.post(() -> {
            if (detailHeight == 0) {
                detailHeight = layout.getHeight();
                ViewGroup.LayoutParams detailParams = detailDegreeLayout.getLayoutParams();
                detailParams.height = 0;
                detailDegreeLayout.setLayoutParams(detailParams);
                detailDegreeLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void layoutAlbum() {
        // Fits about 4.1 photos across the screen after five 2 dp gaps. On a 1080 px screen at
        // density 3 that is (1080 - 30) / 4.1 = 256 px. The list is then 256 + 12 = 268 px tall
        // when the user has photos, otherwise 0.
        photoHeight = (int) ((ViewUtils.getScreenWidth() - (DensityUtils.dp2px(2.0f) * 5)) * 1d / 4.1);
        ViewGroup.LayoutParams layoutParams = albumList.getLayoutParams();
        if (DensityUtils.sizeOf(user.getPhotoList()) > 0) {
            layoutParams.height = photoHeight + DensityUtils.dp2px(4.0f);
        } else {
            layoutParams.height = 0;
        }
        albumList.setLayoutParams(layoutParams);
    }

    private void bindPhotos() {
        // Equal lists only refresh the adapter. A non-empty new list replaces the contents and
        // grows the strip from 0 to photoHeight plus 4 dp over 400 ms. An empty one clears the
        // list and shrinks the strip to 0 over 50 ms.
        List<String> photos = user.getPhotos();
        if (photoUrls.equals(photos)) {
            if (albumAdapter != null) {
                albumAdapter.notifyDataSetChanged();
            }
        } else {
            int height = photoHeight + DensityUtils.dp2px(4.0f);
            if (photos.size() > 0) {
                photoUrls.clear();
                photoUrls.addAll(photos);
                albumAdapter.notifyDataSetChanged();
                ViewUtils.animateHeight(albumList, 0, height, null, 400);
            } else {
                photoUrls.clear();
                albumAdapter.notifyDataSetChanged();
                ViewUtils.animateHeight(albumList, height, 0, new AnimatorListenerStub() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        photoUrls.clear();
                        albumAdapter.notifyDataSetChanged();
                    }
                }, 50);
            }
        }
    }

    /**
     * 从聊天页进入时直接返回，否则先检查能否聊天
     */
    private void startChat() {
        if (activityFrom.equals(ChatActivity.class.getName())) {
            onBackPressed();
        } else {
            // Otherwise the server decides whether chat is allowed. The task stays in requests
            // until its onFinish removes it.
            ApiTask task = new MessageApi(activity)
                    .createCanChatRequest(user.getUid())
                    .start(new ToastCallback() {
                        @Override
                        public void onSuccess(ApiResult result) {
                            super.onSuccess(result);
                            // canChat defaults to false when the result lacks it, which leads to
                            // the limit dialog.
                            boolean canChat = result.getBoolean("canChat", false);
                            if (canChat) {
                                Intent intent = new Intent(activity, ChatActivity.class);
                                intent.putExtra("user", user);
                                startActivity(intent);
                                fadeRightTransition();
                                AnalyticsEvents.trackToTalk(App.instance, AnalyticsEvents.TalkSource.OTHER_CENTER);
                            } else {
                                List<String> tips = result.getStringArrayList("tips");
                                String title = result.getString("title");
                                int maxTimes = result.getInt("maxTimes");
                                // These are fallbacks for when the server sends no title or no
                                // tips. The title becomes the limit text filled with maxTimes, and
                                // the tips become one default line.
                                if (TextUtils.isEmpty(title)) {
                                    title = getString(R.string.dialog_chat_times_limit_sub_text, "" + maxTimes);
                                }
                                if (tips == null || tips.isEmpty()) {
                                    tips = new ArrayList<>();
                                    tips.add(getString(R.string.dialog_chat_times_limit_text));
                                }
                                new TipListDialog(OthersCenterActivity.this, title, tips).show();
                            }
                        }

                        @Override
                        public void onFinish(ApiTask task) {
                            super.onFinish(task);
                            requests.remove(task);
                        }
                    });
            requests.add(task);
        }
    }

    private void updateTitleBar(float fraction) {
        // fraction runs from 0 (clear bar, hidden title) to 1 (opaque bar, shown title), and the
        // shadow reaches only half opacity. Above 0.7 the back arrow turns black and light mode
        // switches on; at or below 0.7 the arrow is white and light mode is off. statusBarDark
        // makes updateStatusBar run only when the mode changes.
        titleBarColor = DensityUtils.applyAlpha(titleBarColor, fraction);
        titleBar.setBackgroundColor(titleBarColor);
        titleText.setAlpha(fraction);
        shadowView.setAlpha(fraction / 2);
        if (fraction > 0.7f) {
            backButton.setImageResource(R.drawable.ic_back_arrow_black_shadow);
            if (!statusBarDark) {
                statusBarDark = true;
                updateStatusBar();
            }
        } else {
            backButton.setImageResource(R.drawable.ic_back_arrow_white_shadow);
            if (statusBarDark) {
                statusBarDark = false;
                updateStatusBar();
            }
        }
    }

    public static void start(BaseActivity activity, View v, User user, boolean isRefresh) {
        // Launches this page for a user. The shared photo transition is used only when transitions
        // are enabled globally, a source view is given and the device runs Lollipop or newer, and
        // only that path sets KEY_HAS_SHARE_ELEMENT. Otherwise the caller plays the fade right
        // transition.
        Intent intent = new Intent(activity, OthersCenterActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("isrefresh", isRefresh);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); //如果已在栈顶，将回调onNewIntent
        if (GlobalConfig.isTransitionEnabled() && v != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptions options = ActivityOptions
                    .makeSceneTransitionAnimation(activity
                            , new Pair<View, String>(v, activity.getString(R.string.transition_photo)));
            Bundle bundle = options.toBundle();
            intent.putExtra("KEY_HAS_SHARE_ELEMENT", true);
            activity.startActivity(intent, bundle);
        } else {
            activity.startActivity(intent);
            activity.fadeRightTransition();
        }
    }

    @Override
    public ImageView getSourceView(String url, int position) {
        // Lets the image preview find the album item for a position. The holder is null when that
        // item is not laid out, and then null is returned.
        RecyclerView.ViewHolder holder = albumList.findViewHolderForAdapterPosition(position);
        return holder != null ? (ImageView) holder.itemView : null;
    }

    @Override
    public void onBuy(GiftProduct product, String giftText, boolean payLater) {
        // Shows a loading message chosen by payLater, closes the gift panel, and sends the gift.
        // On success, while the activity is alive, the returned orders update GiftCache's bought
        // ids and startChat runs. The loading message is dismissed in onFinish whichever way the
        // call ends.
        giftPanel.showLoading(payLater ? App.getResString(R.string.gift_pay_after_hint)
                : App.getResString(R.string.gift_send_hint));
        if (isPanelShowing()) {
            panel.close(true);
        }
        new MessageApi(activity)
                .createSendGiftRequest(user, product, giftText)
                .start(new ToastCallback() {
                    @Override
                    public void onSuccess(ApiResult result) {
                        super.onSuccess(result);
                        if (!isDestroyed()) {
                            ArrayList orders = result.getParcelableArrayList("orders");
                            GiftCache.getInstance().updateBuyIds(orders);
                            startChat();
                        }
                    }

                    @Override
                    public void onFailure(ApiResult result, boolean showToast) {
                        // The failure toast is forced on regardless of showToast. For result codes
                        // 2806, 2807 and 2808 the product list in GiftCache is reloaded.
                        super.onFailure(result, true);

                        if (result.getCode() == 2806
                                || result.getCode() == 2807
                                || result.getCode() == 2808) {
                            GiftCache.getInstance().refreshProducts();
                        }
                    }

                    @Override
                    public void onFinish(ApiTask task) {
                        super.onFinish(task);
                        giftPanel.dismissLoading();
                    }
                });
    }

    @Override
    public void onItemChildClick(Object data, View view, int position) {
        // Opens the full-screen preview on the tapped album photo. Both lists follow photoUrls in
        // order, so position points at the same photo in each; the second list holds URLs sized to
        // photoHeight.
        if (data == null) {
            return;
        }

        ViewUtils.disableClickTemporarily(view);

        ArrayList<String> previewUrls = new ArrayList<>();
        ArrayList<String> previewSizeUrls = new ArrayList<>();
        for (String p : photoUrls) {
            previewUrls.add(p);
            previewSizeUrls.add(StringUtils.getSizedUrl(p, photoHeight));
        }
        AdoreImagePreview.startPreviewUrls(this,
                previewUrls,
                previewSizeUrls,
                position,
                this);
    }

    @Override//下拉刷新
    public void onRefresh() {
        // A refresh started while a load is running sends no second request.
        if (!isLoadingUser) {
            loadUser(false);
        }
    }

    @Override
    protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {
        // Reads the user and the refresh flag before any view exists. When a shared element is
        // used, it sets a 400 ms ChangeBounds enter transition and a 350 ms return transition.
        user = getIntent().getParcelableExtra("user");
        isRefresh = getIntent().getBooleanExtra("isrefresh", false);
        if (hasShareElement()) {
            getWindow().setSharedElementEnterTransition(new ChangeBounds()
                    .setInterpolator(ViewUtils.ENTER_INTERPOLATOR)
                    .setDuration(400L));
            getWindow().setSharedElementReturnTransition(new ChangeBounds()
                    .setInterpolator(ViewUtils.EXIT_INTERPOLATOR)
                    .setDuration(350L));
        }
        return initialFlag;
    }


    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // A launch without a user parcel finishes at once, before any view is bound.
        if (user == null) {
            finish();
            return;
        }
        apiService = new UserApi2(activity);
        bindViews();
        if (isRefresh) {
            // The delayed reload uses the same isLoadingUser guard as onRefresh.
            ThreadUtils.postToMainThreadDelayed(() -> {
                if (!isLoadingUser) {
                    loadUser(false);
                }
            }, 300L);
        }
        if (hasShareElement()) {
            // The enter transition waits until onFirstFocus starts it.
            postponeEnterTransition();
        }
    }

    @Override
    protected boolean isTitleBarEnabled() {
        // Besides answering false, applies status bar mode 1 to the page's own title bar view.
        setStatusBarMode(findViewById(R.id.title_bar), 1);
        return false;
    }

    private void loadUser(boolean fromList) {
        // Fetches the profile and binds it again. If the result has no user, the current one is
        // kept but still rebound. The refresh indicator finishes 500 ms later, with false on
        // success and true on failure.
        isLoadingUser = true;
        ApiTask task = apiService.getPersonalCenter(user.getUid(), fromList)
                .start(new ToastCallback() {
                    @Override
                    public void onSuccess(ApiResult result) {
                        User temp = result.getParcelable("user");
                        if (temp != null) {
                            user = temp;
                        }
                        bindUser();
                        finishRefresh(500L, false);
                        super.onSuccess(result);
                    }

                    @Override
                    public void onFailure(ApiResult result, boolean showToast) {
                        super.onFailure(result, true);
                        finishRefresh(500L, true);
                    }

                    @Override
                    public void onFinish(ApiTask task) {
                        super.onFinish(task);
                        requests.remove(task);
                        isLoadingUser = false;
                    }
                });
        requests.add(task);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        // Finds and configures each view, then binds. layoutAlbum must set photoHeight before
        // initScrollView builds the adapter, and bindUser runs last so every field it touches is
        // assigned.
        userInfoItem = findViewById(R.id.view_user_info);

        View btnMore = findViewById(R.id.btn_more);
        // On one's own page the bottom action bar and the more button are hidden.
        if (UserConfig.isCurrentUser(user)) {
            findViewById(R.id.layout_bottom).setVisibility(View.GONE);
            btnMore.setVisibility(View.GONE);
            btnMore.setVisibility(View.GONE);
        }
        ViewUtils.setDefaultScaleTouchFeedback(btnMore);
        ViewUtils.setSelectableItemBackground(btnMore, true);

        portraitImage = findViewById(R.id.iv_portraits);
        albumList = findViewById(R.id.user_album);
        albumList.setNestedScrollingEnabled(false);
        // The album starts GONE; bindPhotos later animates its height.
        albumList.setVisibility(View.GONE);

        heartCheck = findViewById(R.id.check_heart);
        ViewUtils.setSelectableItemBackground(heartCheck, true);
        View talkButton = findViewById(R.id.fix_talk);
        ViewUtils.setDefaultScaleTouchFeedback(talkButton);
        ViewUtils.setSelectableItemBackground(talkButton, true);
        View giftButton = findViewById(R.id.btn_gift);
        ViewUtils.setDefaultScaleTouchFeedback(giftButton);
        ViewUtils.setSelectableItemBackground(giftButton, true);

        ratingLayout = findViewById(R.id.layout_rating);
        ratingBar = findViewById(R.id.rating_bar);

        //heart
        popHeartView = findViewById(R.id.pop_heart);
        ViewUtils.setDefaultScaleTouchFeedback(findViewById(R.id.btn_send_message));
        ViewUtils.setDefaultScaleTouchFeedback(findViewById(R.id.btn_send_close));
        popHeartTaImage = findViewById(R.id.iv_pop_heart_ta);
        popHeartTaImage.setOptionsByName(ImageShape.CIRCLE);
        ((CircleImageShaper) popHeartTaImage.getOptions().getShaper()).setStroke(Color.WHITE, DensityUtils.dp2px(1.0f));
        popHeartMeImage = findViewById(R.id.iv_pop_heart_me);
        popHeartMeImage.setOptionsByName(ImageShape.CIRCLE);
        ((CircleImageShaper) popHeartMeImage.getOptions().getShaper()).setStroke(Color.WHITE, DensityUtils.dp2px(1.0f));

        portraitStateText = findViewById(R.id.tv_portraits_state);
        portraitButton = findViewById(R.id.btn_portraits);

        baseInfoLayout = findViewById(R.id.flow_base_info);
        baseInfoLayout.setHorizontalSpacing(DensityUtils.dp2px(15.0f));
        baseInfoLayout.setVerticalSpacing(DensityUtils.dp2px(15.0f));

        titleBar = findViewById(R.id.title_bar);
        shadowView = findViewById(R.id.shadow);
        shadowView.setAlpha(0);
        // Lifting a finger on the title bar stops any fling and scrolls back to the top. Returning
        // false lets the touch reach other handlers.
        titleBar.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                ViewUtils.disableClickTemporarily(v, 500L);
                scrollView.fling(0);
                scrollView.smoothScrollTo(0, 0);
            }
            return false;
        });
        titleText = findViewById(R.id.tv_title);
        backButton = findViewById(R.id.btn_back);
        setOnClickListeners(this, R.id.btn_user_info);
        View videoButton = findViewById(R.id.btn_video);
        videoButton.setOnClickListener(this);
        ViewUtils.setDefaultScaleTouchFeedback(videoButton);

        degreeButton = findViewById(R.id.btn_degree);
        degreeText = findViewById(R.id.tv_degree);
        degreeUnitText = findViewById(R.id.tv_degree_unit);
        degreeArrow = findViewById(R.id.iv_degree_arrow);
        detailDegreeLayout = findViewById(R.id.detail_degree);
        degreeButton.setOnClickListener(this);

        mateStandardLayout = findViewById(R.id.flow_mate_standard);
        mateStandardLayout.setHorizontalSpacing(DensityUtils.dp2px(10.0f));
        mateStandardLayout.setVerticalSpacing(DensityUtils.dp2px(10.0f));

        heartCountView = findViewById(R.id.tv_heart_count);
        panelLayout = findViewById(R.id.layout_panel);
        giftPanel = findViewById(R.id.layout_gift);
        giftPanel.setBuyListener(this);
        bgCloseView = findViewById(R.id.bg_close);
        bgCloseView.setOnClickListener(this);
        layoutAlbum();
        initScrollView();
        bindUser();
        setupRefreshOffset();
    }

    private void setupRefreshOffset() {
        // Moves the refresh header's offset down by the status bar height, but only for an
        // AdoreRefreshHeader; other headers keep their offset.
        RefreshHeader header = getSwipeRefreshLayout().getHeader();
        if (header instanceof AdoreRefreshHeader) {
            ((AdoreRefreshHeader) header).refreshOffset += StatusBarUtils.getStatusBarHeight(App.instance);
        }
    }

    public void onClickScore(View view) { //点击评分
        // If the page is scrolled, a scroll back to the top is posted before the rating overlay
        // fades in over 300 ms.
        ViewUtils.disableClickTemporarily(view);
        if (scrollView.getScrollY() > 0) {
            scrollView.post(() -> {
                scrollView.fling(0);
                scrollView.smoothScrollTo(0, 0);
            });
        }
        ViewUtils.fadeIn(ratingLayout, 300);
    }

    public void onScore(View view) {
        ViewUtils.disableClickTemporarily(view);
        // A rating of 0 is rejected with an error toast. Otherwise the score is sent, the server's
        // returned score is stored on the user, and the score button is rebound before the overlay
        // fades out.
        if (ratingBar.getProgress() == 0) {
            ToastHelper.showError(R.string.toast_others_center_score_null);
        } else {
            ApiTask task = apiService
                    .addFaceScore(user.getUid(), ratingBar.getProgress())
                    .start(new ToastCallback() {
                        @Override
                        public void onSuccess(ApiResult result) {
                            super.onSuccess(result);
                            int newScore = result.getInt("score");
                            user.setFaceScoreByMe(newScore);

                            ToastHelper.show(R.string.toast_others_center_score_success);
                            bindScoreButton();
                            ViewUtils.fadeOutWithDuration(ratingLayout, 300);
                        }

                        @Override
                        public void onFinish(ApiTask task) {
                            super.onFinish(task);
                            requests.remove(task);
                        }
                    });
            requests.add(task);
        }
    }

    public void onClickTalk(View view) {//立刻与他聊聊
        ViewUtils.disableClickTemporarily(view);
        startChat();
    }

    public void onClickPopTalk(View view) {//相互喜欢弹窗中点击聊天
        ViewUtils.disableClickTemporarily(view);
        startChat();
        ViewUtils.fadeOutWithDuration(popHeartView, 300);
        popHeartTaImage.setTranslationX(-popHeartOffset);
        popHeartMeImage.setTranslationX(popHeartOffset);
    }

    public void onClickMore(View view) {
        // Opens dialog 1, the block and report menu built in onCreateDialog.
        ViewUtils.disableClickTemporarily(view);
        showDialog(1);
    }

    public void onClickHeart(View view) {
        ViewUtils.disableClickTemporarily(view, 500L);
        // Asks for the opposite of the current check state. Returned states 1 or 3 count as liked
        // and add one to the count. Any other state subtracts one from the count and one from the
        // stored state, each floored at 0. For example, count 5 and state 3 after an unlike become
        // 4 and 2. The outcome is broadcast as a HeartEvent.
        ApiTask task = apiService.addHeart(user.getUid(), !heartCheck.isChecked(), true).start(new ToastCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                int heartState = result.getInt("heartState");
                boolean isChecked = heartState == 1 || heartState == 3;
                if (isChecked) {
                    user.setHeartCount(user.getHeartCount() + 1);
                    user.setHeartState(heartState);
                } else {
                    user.setHeartCount(Math.max(user.getHeartCount() - 1, 0));
                    user.setHeartState(Math.max(user.getHeartState() - 1, 0));
                }
                heartCountView.setNumber(user.getHeartCount(), true);
                // popHeartOffset is read only once, from the portrait's translation at that
                // moment.
                if (popHeartOffset < 0) {
                    popHeartOffset = popHeartMeImage.getTranslationX();
                }
                // The two-portrait animation plays only for state 3 and when the offset exceeds 50
                // dp; otherwise a like or unlike toast shows.
                if (heartState == 3 && popHeartOffset > DensityUtils.dp2px(50.0f)) { //相互喜欢
                    playHeartAnimation();
                } else if (isChecked) {
                    ToastHelper.show(R.string.toast_others_center_heart_success);
                } else {
                    ToastHelper.show(R.string.toast_others_center_heart_cancel_success);
                }
                heartCheck.setCheckedAnimated(isChecked, true);
                EventBus.getDefault().post(new HeartEvent(heartState, user.getHeartCount(), user.getUid(), getClass().getName()));
                super.onSuccess(result);
            }

            @Override
            public void onFinish(ApiTask task) {
                super.onFinish(task);
                requests.remove(task);
            }
        });
        requests.add(task);
    }

    public void onClickGift(View view) {
        // The first call builds the sliding panel with 10 dp and 260 dp arguments and a spring
        // config. Its listener shows the tap-to-close background while sliding in. Every call then
        // toggles the panel, refreshing GiftCache's bought ids before opening.
        if (panel == null) {
            giftPanel.setVisibility(View.VISIBLE);
            panel = new SlidingPanel(panelLayout, DensityUtils.dp2px(10.0f), DensityUtils.dp2px(260.0f));
            panel.setSpringConfig(38.0, 8.0);
            panel.setPanelListener(new IPanel.SlidePanelListener() {
                @Override
                public void onSlideStart(boolean isIn) {
                    bgCloseView.setVisibility(isIn ? View.VISIBLE : View.INVISIBLE);
                }

                @Override
                public void onSlideEnd(boolean isShowing) {

                }
            });
        }
        if (isPanelShowing()) {
            panel.close(true);
        } else {
            GiftCache.getInstance().refreshBuyIds();
            panel.open(true);
        }
    }

    protected boolean isPanelShowing() {
        // Panel states 2 and 3 count as showing; a panel never created is not showing.
        return panel != null && (panel.getState() == 2 || panel.getState() == 3);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 1 is the more menu: item 0 opens dialog 3 and item 1 opens dialog 2. Dialog 2
        // lists report reasons and sends the chosen text. Dialog 3 confirms adding the user to the
        // blacklist. Each request stays in requests until it finishes, and other ids go to the
        // base class.
        if (id == 1) {
            final ListDialog dialog = new ListDialog(activity);
            dialog.setItems(getResources().getStringArray(R.array.blank_and_report));
            dialog.setOnItemClickListener(new ListDialog.OnItemClickListener() {
                @Override
                public void onItemClick(int postion) {
                    switch (postion) {
                        case 0:
                            showDialog(3);
                            break;
                        case 1:
                            showDialog(2);
                            break;
                    }
                }
            });
            return dialog;
        }
        if (id == 2) {
            final ListDialog dialog = new ListDialog(activity);
            dialog.setItems(getResources().getStringArray(R.array.report));
            dialog.setOnItemClickListener(new ListDialog.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    ApiTask task = apiService.reportUser(user.getUid(), dialog.getItems()[position]).start(
                            new ToastCallback() {
                                @Override
                                public void onSuccess(ApiResult result) {
                                    super.onSuccess(result);
                                    ToastHelper.show(R.string.toast_others_center_report_success);
                                }

                                @Override
                                public void onFinish(ApiTask task) {
                                    super.onFinish(task);
                                    requests.remove(task);
                                }
                            }
                    );
                    requests.add(task);
                }
            });
            return dialog;
        }
        if (id == 3) {
            return new MessageDialog(activity, R.string.dialog_blank) {
                @Override
                public void onConfirmClick(View v) {
                    super.onConfirmClick(v);
                    ApiTask task = apiService.addBlacklist(user.getUid()).start(
                            new ToastCallback() {
                                @Override
                                public void onSuccess(ApiResult result) {
                                    super.onSuccess(result);
                                    ToastHelper.show(R.string.toast_black_add_success);
                                }

                                @Override
                                public void onFinish(ApiTask task) {
                                    super.onFinish(task);
                                    requests.remove(task);
                                }
                            }
                    );
                    requests.add(task);
                }
            };
        }
        return super.onCreateDialog(id);
    }

    public void playHeartAnimation() { //两个桃心动画
        // The other user's portrait loads at full screen width only when its state is not 0 and
        // that full-width image is already in the memory cache. Otherwise it loads at a third of
        // the width, for example 360 px on a 1080 px screen.
        ImageRequest taRequest = new ImageRequest(user.getImgUrl(), ViewUtils.getScreenWidth(), ViewUtils.getScreenWidth());
        int size = (user.getImgUrlState() != 0
                && ImageLoader.with(activity).getConfiguration().getMemoryCache().get(taRequest.getFinalUrl()) != null)
                ? ViewUtils.getScreenWidth() : ViewUtils.getScreenWidth() / 3;//内存中已有大图时使用大图
        ImageRequest request = new ImageRequest(user.getImgUrl(), size, size);
        DisplayRequest taTask = popHeartTaImage.displayImage(request.getFinalUrl());
        if (taTask != null) {
            taTask.setPriority(LoadPriority.IMMEDIATE);
        }

        User myself = UserConfig.getUser();
        // The signed-in user's portrait loads at full width when a signed-in user exists.
        if (myself != null) {
            int myselfSize = ViewUtils.getScreenWidth();
            ImageRequest meRequest = new ImageRequest(myself.getImgUrl(), myselfSize, myselfSize);
            DisplayRequest meTask = popHeartMeImage.displayImage(meRequest.getFinalUrl());
            if (meTask != null) {
                meTask.setPriority(LoadPriority.IMMEDIATE);
            }
        }

        ViewUtils.animateAlphaVisibility(popHeartView, 300, new AnimatorListenerStub() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After the 300 ms fade-in, the value runs from 1 to 0 over 600 ms with overshoot.
                // popHeartTaImage slides from popHeartOffset to 0 and popHeartMeImage from
                // -popHeartOffset to 0, while both fade from alpha 0 to 1.
                ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
                animator.setDuration(600);
                animator.setInterpolator(new OvershootInterpolator(1.8f));
                animator.addUpdateListener(animation1 -> {
                    float fraction = (float) animation1.getAnimatedValue();
                    popHeartTaImage.setTranslationX(popHeartOffset * fraction);
                    popHeartMeImage.setTranslationX(-fraction * popHeartOffset);
                    popHeartTaImage.setAlpha(1 - fraction);
                    popHeartMeImage.setAlpha(1 - fraction);
                });
                animator.start();
            }
        });
    }

    public void closePanel(View view) {//送礼物关闭
        if (isPanelShowing()) {
            panel.close(true);
        }
    }

    public void closeHeartPop(View view) {
        // Fades the pop out and moves both portraits back to opposite offsets, as onClickPopTalk
        // does, but without starting a chat.
        ViewUtils.disableClickTemporarily(view);
        ViewUtils.fadeOutWithDuration(popHeartView, 300);
        popHeartTaImage.setTranslationX(-popHeartOffset);
        popHeartMeImage.setTranslationX(popHeartOffset);
    }

    public void goneRating(View view) { //关闭评分弹窗
        ViewUtils.disableClickTemporarily(view);
        ViewUtils.fadeOutWithDuration(ratingLayout, 300);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_others_center;
    }

    @Override
    protected void onFirstFocus() {
        super.onFirstFocus();
        // Starts the enter transition that initViews postponed.
        if (hasShareElement()) {
            startPostponedEnterTransition();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back closes the gift panel first; only when the panel is not showing does the page
        // finish with the fade left transition.
        if (isPanelShowing()) {
            panel.close(true);
        } else {
            super.onBackPressed();
            fadeLeftTransition();
        }
    }

    @Override
    public void onPageChanged(int position, int oldPosition) {

    }

    @Override
    public String getPageUid() {
        // The page uid is the user's uid, or null while there is no user.
        return user != null ? user.getUid() : null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The sliding panel exists only if the gift panel was opened, so it is destroyed only
        // then.
        if (panel != null) {
            panel.destroy();
        }
    }

    @Override
    public void onResume() {
        // The user is rebound on resume only once focusInitialized is set; the first binding
        // happens in bindViews. updateStatusBar then reapplies the mode updateTitleBar last chose.
        if (focusInitialized) {
            bindUser();
        }
        updateStatusBar();
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
