/*
 * Fills a row with banners from a forum top config and keeps the row sized. loadConfig fetches
 * that config once through ForumApi, stores it in the config field and passes it to applyConfig.
 * applyConfig creates, resizes, rebinds or removes each banner, then adds the newly created ones
 * in their configured index order. Later loadConfig calls reuse the stored config, and a failed or
 * empty response hides the whole row. A request still running is cancelled on detach, and the row
 * height is fixed from the screen width.
 */
package com.alvevo.international.business.community.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.api.ForumApi;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ViewUtils;
import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.TransitionManager;

import java.util.Date;

/*
Horizontal row holding the event banner and the divination banner.
 */
@Deprecated
public class BannerContainerLayout extends LinearLayout {
    /**
     * Created lazily by applyConfig and reset to null when that banner is disabled, so null means
     * the banner is not in the row.
     */
    private EventBannerView eventBanner;
    private DivinationBannerView divinationBanner;
    /**
     * Kept so that a second loadConfig does not start a parallel request, and so that
     * onDetachedFromWindow can cancel it.
     */
    private ApiTask adLoader;
    /**
     * Config from the last successful request or the edit-mode sample; once it is set, loadConfig
     * only reapplies it.
     */
    private BannerConfig config;
    private int bannerWidth;

    /* Banner width used when more than two banners are shown */
    private int ratioWidth;

    public BannerContainerLayout(@NonNull Context context) {
        this(context, null);
    }

    public BannerContainerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerContainerLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(HORIZONTAL);

        // Screen width minus this view's horizontal padding, read once at construction.
        int contentWidth =
                ViewUtils.getScreenWidth(context) - getPaddingLeft() - getPaddingRight();

        // Example: 1080 px of content at 3x density gives 1080 / 2 - 18 = 522 px per banner.
        bannerWidth = contentWidth / 2 - DensityUtils.dp2px(context, 6.0F);

        // Same example: (int) (1080 / 2.2 - 18) = (int) 472.9 = 472 px.
        ratioWidth = (int) (contentWidth / 2.2F - DensityUtils.dp2px(context, 6.0F));

        // A transparent divider between the children serves as spacing. In a horizontal layout,
        // setDividerPadding insets it at its top and bottom.
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        setDividerPadding(DensityUtils.dp2px(context, 12.0F));
        setDividerDrawable(getResources().getDrawable(R.drawable.divider_transparent));


        // In the layout editor a sample config with only the event banner enabled is built, so
        // loadConfig applies it directly and makes no request.
        if (isInEditMode()) {
            config = new BannerConfig();
            config.setEventEnabled(true).setActivityTitle("活动测试");
            loadConfig();
        }
    }

    /**
     * position is the count of enabled banners from applyConfig; counts above 2 get ratioWidth and
     * all others get bannerWidth.
     */
    private void applyChildWidth(View child, int position) {
        ViewUtils.setSizeIfChanged(child, position > 2 ? ratioWidth : bannerWidth, -1);
    }

    /**
     * A null config changes nothing. Otherwise the delayed ChangeBounds transition animates the
     * resizes, removals and additions made below in the same frame.
     */
    private void applyConfig(BannerConfig config) {
        if (config != null) {
            TransitionManager.beginDelayedTransition(this, new ChangeBounds());

            // left counts the enabled banners (0, 1 or 2) and is used only as the width key for
            // applyChildWidth.
            int left = 0;
            if (config.eventEnabled) {
                left++;
            }
            if (config.divinationEnabled) {
                left++;
            }

            // Slots indexed by each banner's configured index. An index outside 0..4 throws
            // ArrayIndexOutOfBoundsException, and if both indexes are equal the divination banner
            // takes the slot.
            View[] pendingViews = new View[5];
            if (config.eventEnabled) {
                bindEventBanner(config, left, pendingViews);
            } else if (eventBanner != null) {
                removeView(eventBanner);
                eventBanner = null;
            }

            if (config.divinationEnabled) {
                bindDivinationBanner(config, left, pendingViews);
            } else if (divinationBanner != null) {
                removeView(divinationBanner);
                divinationBanner = null;
            }

            // Only views without a parent are added, appended in slot order. Banners already in
            // the row keep their place even if their index has changed.
            for (View pendingView : pendingViews) {
                if (pendingView != null && pendingView.getParent() == null) {
                    addView(pendingView);
                }
            }
        }
    }

    /**
     * Reuses the existing divination banner if there is one, resizes it, claims its slot, and
     * rebinds it from the config's title, description and URLs.
     */
    private void bindDivinationBanner(BannerConfig config, int left, View[] pendingViews) {
        if (divinationBanner == null) {
            divinationBanner = new DivinationBannerView(getContext());
        }
        applyChildWidth(divinationBanner, left);
        pendingViews[config.getDivinationIndex()] = divinationBanner;

        DivinationBannerView.BannerBean bannerBean = new DivinationBannerView.BannerBean.BannerBeanBuilder()
                .detailUrl(config.getDetailUrl())
                .reportUrl(config.getReportUrl())
                .title(config.getTitle())
                .describe(config.getDescribe())
                .build();

        divinationBanner.setBannerData(bannerBean);
    }

    /**
     * A newly created event banner binds the cached event at once. An existing banner calls
     * requestEvent instead, which refetches the event subject to its three-hour throttle.
     */
    private void bindEventBanner(BannerConfig config, int left, View[] pendingViews) {
        if (eventBanner == null) {
            eventBanner = new EventBannerView(getContext());
            applyChildWidth(eventBanner, left);
            eventBanner.bindEvent();
        } else {
            applyChildWidth(eventBanner, left);
            eventBanner.requestEvent();
        }
        pendingViews[config.getEventIndex()] = eventBanner;
        // Set after binding; setTitle falls back to a default string when activityTitle is empty.
        eventBanner.setTitle(config.activityTitle);
    }

    /**
     * With no stored config, starts a request unless one is already running. With a stored config,
     * reapplies it, which also makes an existing event banner request a refresh.
     */
    public void loadConfig() {
        if (config == null) {
            if (adLoader == null || !adLoader.isRunning()) {
                adLoader = new ForumApi(App.instance).getForumTopConfig()
                        .start(new ToastCallback() {
                            @Override
                            public void onSuccess(ApiResult result) {
                                super.onSuccess(result);

                                // Stored before applyConfig, so later loadConfig calls skip the
                                // network.
                                BannerConfig config = (BannerConfig) result.getParcelable("config");
                                if (config != null) {
                                    BannerContainerLayout.this.config = config;
                                    applyConfig(BannerContainerLayout.this.config);
                                    setVisibility(VISIBLE);
                                } else {
                                    // A response without a config hides the row and leaves config
                                    // null, so the next loadConfig asks again.
                                    setVisibility(GONE);
                                }
                            }

                            @Override
                            public void onFailure(ApiResult result, boolean showToast) {
                                super.onFailure(result, showToast);
                                // A failure also hides the row and leaves config null, so a later
                                // loadConfig can retry.
                                setVisibility(GONE);
                            }
                        });
            }
        } else {
            applyConfig(config);
        }
    }

    public void setDate(Date today) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Config is still null while a request runs, so after cancellation a later loadConfig
        // starts a new one.
        if (adLoader != null && adLoader.isRunning()) {
            adLoader.cancelRequest();
        }
    }

    /**
     * The width spec passes through unchanged, but the height is forced to exactly screen width /
     * 4.1, for example (int) (1080 / 4.1) = 263 px, whatever the children ask for.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec((int) (ViewUtils.getScreenWidth(getContext()) / 4.1), MeasureSpec.EXACTLY));
    }

    /**
     * Parcelable settings for both banners, as read from the forum config response; the setters
     * return this for chaining.
     */
    public static class BannerConfig implements Parcelable {
        private boolean eventEnabled;
        private String activityTitle;
        private int eventIndex;

        private boolean divinationEnabled;
        private String title;
        private String describe;
        private String reportUrl;
        private String detailUrl;
        private int divinationIndex;

        /**
         * Defaults: both banners disabled, event slot 1, divination slot 2, and built-in title,
         * description and URLs for the divination banner.
         */
        public BannerConfig() {
            activityTitle = App.getResString(R.string.str_activity);
            eventIndex = 1;

            title = "占卜屋";
            describe = "测一测未来";
            reportUrl = "http://divination.example/lot-report";
            detailUrl = "http://divination.example/zhen-ming-v2/";
            divinationIndex = 2;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; changing one side alone
         * misaligns every later field. The no-argument defaults do not apply here.
         */
        protected BannerConfig(Parcel in) {
            eventEnabled = in.readByte() != 0;
            activityTitle = in.readString();
            eventIndex = in.readInt();

            divinationEnabled = in.readByte() != 0;
            title = in.readString();
            describe = in.readString();
            reportUrl = in.readString();
            detailUrl = in.readString();
            divinationIndex = in.readInt();

        }

        public BannerConfig setEventIndex(int eventIndex) {
            this.eventIndex = eventIndex;
            return this;
        }

        public BannerConfig setReportUrl(String reportUrl) {
            this.reportUrl = reportUrl;
            return this;
        }

        public BannerConfig setEventEnabled(boolean eventEnabled) {
            this.eventEnabled = eventEnabled;
            return this;
        }

        public String getDescribe() {
            return describe;
        }

        public BannerConfig setDivinationIndex(int divinationIndex) {
            this.divinationIndex = divinationIndex;
            return this;
        }

        public BannerConfig setDescribe(String describe) {
            this.describe = describe;
            return this;
        }

        public BannerConfig setDivinationEnabled(boolean divinationEnabled) {
            this.divinationEnabled = divinationEnabled;
            return this;
        }

        public String getReportUrl() {
            return reportUrl;
        }

        public int getEventIndex() {
            return eventIndex;
        }

        public BannerConfig setDetailUrl(String detailUrl) {
            this.detailUrl = detailUrl;
            return this;
        }

        public int getDivinationIndex() {
            return divinationIndex;
        }

        public BannerConfig setActivityTitle(String activityTitle) {
            this.activityTitle = activityTitle;
            return this;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public BannerConfig setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (eventEnabled ? 1 : 0));
            dest.writeString(activityTitle);
            dest.writeInt(eventIndex);

            dest.writeByte((byte) (divinationEnabled ? 1 : 0));
            dest.writeString(title);
            dest.writeString(describe);
            dest.writeString(reportUrl);
            dest.writeString(detailUrl);
            dest.writeInt(divinationIndex);
        }

        public static final Creator<BannerConfig> CREATOR = new Creator<BannerConfig>() {
            @Override
            public BannerConfig createFromParcel(Parcel in) {
                return new BannerConfig(in);
            }

            @Override
            public BannerConfig[] newArray(int size) {
                return new BannerConfig[size];
            }
        };
    }

}
