/*
 * Shows the current event as a banner and opens the event screen when tapped. bindEvent draws from
 * the event EventApi has cached: a new-event badge, the event title as the description, and an ad
 * cover. Status 2 and a missing event fall back to the bundled cover. requestEvent refetches the
 * event at most once per three hours per view, registers the request on the current activity while
 * it runs, and rebinds on success. A tap goes to an outside listener when one is set, otherwise to
 * the event page plus an analytics event.
 */
package com.alvevo.international.business.community.widget;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.alvevo.international.AppManager;
import com.alvevo.international.R;
import com.alvevo.international.api.EventApi;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.business.community.ui.EventActivity;
import com.alvevo.international.component.imageloader.ImageOptions;
import com.alvevo.international.component.imageloader.ImageRequest;
import com.alvevo.international.component.imageloader.ImageShape;
import com.alvevo.international.model.bean.EventBean;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.TapThrottle;
import com.alvevo.international.util.analytics.AnalyticsEvents;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.image.AdoreImageView;

@Deprecated
public class EventBannerView extends AbstractBannerView {

    /**
     * Computed once at class load from the app screen width; the cover image is requested at this
     * size.
     */
    public static final int halfWidth = ViewUtils.getAppScreenWidth() / 2;
    public static final int coverHeight = (int) (ViewUtils.getAppScreenWidth() * 0.3F);
    private TextView titleView;
    private TextView describeView;
    private AdoreImageView coverView;
    private View badgeView;

    public EventBannerView(@NonNull Context context) {
        this(context, null);
    }

    public EventBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EventBannerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        titleView = findViewById(R.id.tv_banner_title);
        describeView = findViewById(R.id.tv_banner_describe);
        coverView = findViewById(R.id.iv_banner_cover);

        coverView.setOptionsByName(ImageShape.RECT);
        coverView.getOptions().a(ImageOptions.NO_PLACEHOLDER)
                .b(ImageOptions.NO_PLACEHOLDER);
        coverView.getOptions().a((com.allaren.image.display.ImageDisplayer) null);

        badgeView = findViewById(R.id.view_event_new);

        setOnItemClickListener(v -> {
            ViewUtils.disableClickTemporarily(v);

            if (clickListener != null) {
                clickListener.onClick(v);
            } else {
                openEventPage();
                AnalyticsEvents.trackEvent(AnalyticsEvents.AnalyticsEvent.ACTIVITY_ENTER);
            }
        });
    }

    /**
     * Needs a current activity from AppManager; without one the tap does nothing.
     */
    private void openEventPage() {
        final BaseActivity activity = AppManager.getInstance().getCurrentActivity();
        if (activity != null) {
            final Intent intent = new Intent(activity, EventActivity.class);
            activity.startActivity(intent);
            activity.fadeRightTransition();
        }
    }

    /**
     * A null or empty title falls back to R.string.event_title; returns this for chaining.
     */
    public EventBannerView setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            titleView.setText(R.string.event_title);
        } else {
            titleView.setText(title);
        }

        return this;
    }

    public void requestEvent() {

        final BaseActivity activity = AppManager.getInstance().getCurrentActivity();
        // 3 hours in milliseconds: 3600000 * 3 = 10800000.
        final long delayMills = 3600000 * 3;
        // Skipped when there is no current activity, or when TapThrottle reports a recent check
        // for this view under the checkNewEvent key within those 3 hours.
        if (activity == null || TapThrottle.isRecent(this, delayMills, R.id.checkNewEvent)) {
            return;
        }

        final ApiTask request = new EventApi(activity).createEventDetailRequest();
        request.start(new ToastCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                super.onSuccess(result);
                // The result is not read; bindEvent redraws from EventApi.getCachedEvent.
                bindEvent();
            }

            @Override
            public void onFailure(ApiResult result, boolean showToast) {
                super.onFailure(result, showToast);
                // Writes 0 as the marked time for this view under the same key that isRecent
                // checks.
                TapThrottle.markTime(EventBannerView.this, 0L, R.id.checkNewEvent);
            }

            @Override
            public void onFinish(ApiTask task) {
                super.onFinish(task);
                // Pairs with addRequest below, so the activity holds the request only while it
                // runs.
                activity.removeRequest(task);
            }
        });

        activity.addRequest(request);
    }

    public void bindEvent() {
        int width = EventBannerView.halfWidth;
        int height = EventBannerView.coverHeight;
        coverView.getOptions().b(width, height).c(width, height);
        EventBean event = EventApi.getCachedEvent();

        if (event != null) {
            // Status 1 shows the new badge. Status 2 returns early with the bundled cover and the
            // description hidden, leaving the title as it is. Any other status hides the badge,
            // and the cover and title below are drawn.
            switch (event.getEventStatus()) {
                case 1:
                    badgeView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    badgeView.setVisibility(View.GONE);
                    describeView.setVisibility(View.GONE);
                    coverView.setImageResource(R.drawable.bg_banner_event);
                    return;
                default:
                    badgeView.setVisibility(View.GONE);
                    break;
            }

            final String coverRaw = event.getAdCover();
            if (!TextUtils.isEmpty(coverRaw)) {
                // The raw cover goes through ImageRequest at the banner size, and its final URL is
                // displayed; an empty cover shows the bundled drawable.
                ImageRequest imageRequest = new ImageRequest(coverRaw, width, height);
                coverView.getOptions()
                        .a(new com.allaren.image.state.DrawableStateImage(R.drawable.bg_banner_event))
                        .b(new com.allaren.image.state.DrawableStateImage(R.drawable.bg_banner_event));
                coverView.displayImage(imageRequest.getFinalUrl());
            } else {
                coverView.setImageResource(R.drawable.bg_banner_event);
            }
            describeView.setVisibility(View.VISIBLE);
            describeView.setText(event.getTitle());
        } else {
            // With no cached event, the badge and description are hidden and the bundled cover is
            // shown.
            badgeView.setVisibility(View.GONE);
            describeView.setVisibility(View.GONE);
            coverView.setImageResource(R.drawable.bg_banner_event);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_banner_event;
    }
}
