/*
 * Shows a divination banner whose title, description and cover are filled by setBannerData from a
 * BannerBean, and opens a detail screen when tapped. The base class constructor inflates the
 * layout, so the child views can be looked up right after super. A tap goes to an outside listener
 * set through setOnClickListener if there is one. Otherwise it goes to openDetail, which hands the
 * whole bean to DivinationDetailActivity. BannerBean is built through a builder and is Parcelable
 * for that hand-off.
 */
package com.alvevo.international.business.community.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alvevo.international.AppManager;
import com.alvevo.international.R;
import com.alvevo.international.business.thirdparty.DivinationDetailActivity;
import com.alvevo.international.component.imageloader.ImageOptions;
import com.alvevo.international.component.imageloader.ImageShape;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.image.AdoreImageView;

@Deprecated
public class DivinationBannerView extends AbstractBannerView {
    /**
     * Computed once at class load from the app screen width; for example, 1080 px gives 540 x 324.
     */
    private static final int halfWidth = ViewUtils.getAppScreenWidth() / 2;
    private static final int coverHeight = (int) (ViewUtils.getAppScreenWidth() * 0.3F);
    private TextView titleView;
    private TextView describeView;
    private AdoreImageView coverView;

    private BannerBean bannerBean;

    public DivinationBannerView(@NonNull Context context) {
        this(context, null);
    }

    public DivinationBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DivinationBannerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        titleView = findViewById(R.id.tv_banner_title);
        describeView = findViewById(R.id.tv_banner_describe);
        coverView = findViewById(R.id.iv_banner_cover);

        coverView.setOptionsByName(ImageShape.RECT);
        coverView.getOptions().a(ImageOptions.NO_PLACEHOLDER)
                .b(ImageOptions.NO_PLACEHOLDER);

        coverView.getOptions().a((com.allaren.image.display.ImageDisplayer) null);

        // Repeat taps are absorbed before either branch runs.
        setOnItemClickListener(v -> {
            ViewUtils.disableClickTemporarily(v);

            if (clickListener != null) {
                clickListener.onClick(v);
            } else {
                openDetail();
            }
        });
    }

    private void updateViews() {
        // There is nothing to show until setBannerData supplies a bean.
        if (bannerBean == null) {
            return;
        }

        if (TextUtils.isEmpty(bannerBean.title)) {
            // INVISIBLE keeps the title's space in the layout, while an empty description is
            // removed with GONE. Each view is made visible again when its text is present.
            titleView.setVisibility(View.INVISIBLE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(bannerBean.title);
        }

        if (TextUtils.isEmpty(bannerBean.describe)) {
            describeView.setVisibility(View.GONE);
        } else {
            describeView.setVisibility(View.VISIBLE);
            describeView.setText(bannerBean.describe);
        }

        int width = DivinationBannerView.halfWidth;
        int height = DivinationBannerView.coverHeight;
        coverView.getOptions().b(width, height).c(width, height);

        // An empty cover URL shows the bundled drawable. Beans from BannerBeanBuilder always take
        // this path, since the builder has no cover setter; only beans read from a Parcel can
        // carry a cover URL.
        if (TextUtils.isEmpty(bannerBean.coverUrl)) {
            coverView.setImageResource(R.drawable.bg_banner_divination);
        } else {
            coverView.getOptions()
                    .a(new com.allaren.image.state.DrawableStateImage(R.drawable.bg_banner_divination))
                    .b(new com.allaren.image.state.DrawableStateImage(R.drawable.bg_banner_divination));
            coverView.displayImage(bannerBean.coverUrl);
        }

    }

    /**
     * Does nothing without a bean or with an empty or invalid detail URL. The starting activity is
     * AppManager's current one.
     */
    private void openDetail() {
        if (bannerBean == null
                || TextUtils.isEmpty(bannerBean.detailUrl) || !StringUtils.isValidUrl(bannerBean.detailUrl)) {
            return;
        }

        DivinationDetailActivity.start(AppManager.getInstance().getCurrentActivity(), bannerBean);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_banner_other;
    }

    /**
     * Replaces the bean and redraws at once; a null bean leaves the views unchanged.
     */
    public void setBannerData(BannerBean bannerBean) {
        this.bannerBean = bannerBean;
        updateViews();
    }

    /**
     * The fields are package-private, so updateViews and openDetail read them directly.
     */
    public static class BannerBean implements Parcelable {
        String title;
        String describe;
        String coverUrl;
        String detailUrl;
        String reportUrl;


        public String getDetailUrl() {
            return detailUrl;
        }


        /**
         * Reads fields in the order writeToParcel writes them: title, describe, coverUrl,
         * detailUrl, reportUrl.
         */
        protected BannerBean(Parcel in) {
            this.title = in.readString();
            this.describe = in.readString();
            this.coverUrl = in.readString();
            this.detailUrl = in.readString();
            this.reportUrl = in.readString();
        }


        private BannerBean(BannerBeanBuilder builder) {
            this.title = builder.title;
            this.describe = builder.describe;
            this.coverUrl = builder.coverUrl;
            this.detailUrl = builder.detailUrl;
            this.reportUrl = builder.reportUrl;
        }

        public static final Creator<BannerBean> CREATOR = new Creator<BannerBean>() {
            @Override
            public BannerBean createFromParcel(Parcel in) {
                return new BannerBean(in);
            }

            @Override
            public BannerBean[] newArray(int size) {
                return new BannerBean[size];
            }
        };

        public String getReportUrl() {
            return reportUrl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(describe);
            dest.writeString(coverUrl);
            dest.writeString(detailUrl);
            dest.writeString(reportUrl);

        }

        /**
         * Collects values and copies them into a new BannerBean on build. Unset fields stay null,
         * and coverUrl has no setter.
         */
        public static final class BannerBeanBuilder {
            private String title;
            private String describe;
            private String coverUrl;
            private String detailUrl;
            private String reportUrl;

            public BannerBeanBuilder() {
            }

            public BannerBeanBuilder title(String val) {
                title = val;
                return this;
            }

            public BannerBean build() {
                return new BannerBean(this);
            }

            public BannerBeanBuilder describe(String val) {
                describe = val;
                return this;
            }


            public BannerBeanBuilder detailUrl(String val) {
                detailUrl = val;
                return this;
            }

            public BannerBeanBuilder reportUrl(String val) {
                reportUrl = val;
                return this;
            }
        }
    }

}
