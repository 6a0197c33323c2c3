package com.alvevo.international;

/**
 * The styleable arrays the custom views read, by component (the attrs are declared in res/values).
 */
public final class Styleables {

    private Styleables() {
    }

    public static final class ComponentStyleables {

        private ComponentStyleables() {
        }

        public static final int[] CenterFlowInfoEditItem = R.styleable.CenterFlowInfoEditItem;
        public static final int[] CenterTextInfoEditItem = R.styleable.CenterTextInfoEditItem;
        public static final int[] CenterTitleItem = R.styleable.CenterTitleItem;
        public static final int[] CommonStatusView = R.styleable.CommonStatusView;
        public static final int[] EmojiTextView = R.styleable.EmojiTextView;
        public static final int[] EmoticonPanel = R.styleable.EmoticonPanel;
        public static final int[] FlowLayout = R.styleable.FlowLayout;
        public static final int[] GiftPanel = R.styleable.GiftPanel;
        public static final int[] RectangleFrameLayout = R.styleable.RectangleFrameLayout;
        public static final int[] RectangleRelativeLayout = R.styleable.RectangleRelativeLayout;
        public static final int[] ScrollNumberView = R.styleable.ScrollNumberView;
        public static final int[] SettingBaseItem = R.styleable.SettingBaseItem;
        public static final int[] ShapedImageView = R.styleable.ShapedImageView;
        public static final int[] SmoothCheckBox = R.styleable.SmoothCheckBox;
        public static final int[] SwipeRefreshLayout = R.styleable.SwipeRefreshLayout;
        public static final int[] myCheckTextView = R.styleable.myCheckTextView;
    }
}
