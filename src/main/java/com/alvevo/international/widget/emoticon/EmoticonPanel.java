/*
 * Shows a keyboard-like panel for an EditText: emoji and downloadable emoticon packs in a
 * ViewPager with one icon tab each, plus a delete button. Construction reads style attributes,
 * inflates the layout and wires the pager and delete button. Categories are built only when the
 * panel first becomes visible, with emoji first and cached packs after. Clicking an emoji inserts
 * its character at the selection, and a long-press starts a floating preview on the activity's
 * decor view. After that, the host must pass touch events to handleTouch so the preview follows
 * the finger and is dismissed on release. bind supplies the edit text and activity that insertion,
 * deletion and preview rely on.
 */
package com.alvevo.international.widget.emoticon;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.Styleables;
import com.alvevo.international.api.UserApi;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.business.msg.adapter.EmoticonPagerAdapter;
import com.alvevo.international.component.audio.SoundPoolPlayer;
import com.alvevo.international.model.bean.emoji.EmoticonPreview;
import com.alvevo.international.util.BitmapLoader;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.RepeatTouchListener;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.AnimatorListenerStub;
import com.alvevo.international.widget.PagerSlidingTab;
import com.alvevo.international.widget.emoticon.model.EmojiBean;
import com.alvevo.international.widget.emoticon.model.EmoticonBean;
import com.alvevo.international.widget.emoticon.model.EmoticonCategoryBean;
import com.alvevo.international.widget.emoticon.model.LargeEmoticonBean;
import com.alvevo.international.widget.image.AdoreImageView;
import com.allaren.image.state.DrawableStateImage;
import com.allaren.image.state.ImageTransformation;

import java.util.ArrayList;
import java.util.List;

public class EmoticonPanel extends LinearLayout implements View.OnClickListener,
        EmoticonPagerAdapter.EmoticonClickListener, RepeatTouchListener.RepeatCondition {
    @LayoutRes
    private int layoutRes;

    /**
     * 0 selects the plain layout and light divider colors; any other value selects the red layout
     * and translucent white colors.
     */
    private int panelStyle = 0;

    /**
     * When true, the remote package fetch is skipped and cached packs are left out, leaving only
     * the emoji tab.
     */
    private boolean localOnly;

    private PagerSlidingTab categoryTabs;

    private ViewPager viewPager;
    private EmoticonPagerAdapter adapter;
    private View buttonContainer;
    private EditText editText;
    private View deleteButton;
    private RepeatTouchListener deleteRepeatHelper;

    private BaseActivity hostActivity;
    @DrawableRes
    private int previewBackgroundRes;

    private AdoreImageView previewView;
    private int panelWidth;
    private int panelHeight;

    /**
     * Set by the page listener; indexes categories to pick the preview's category and type.
     */
    private int currentPage;

    private List<EmoticonCategoryBean> categories = new ArrayList<>();

    private OnEmoticonSelectListener listener;

    private EmoticonPreview currentPreview;

    /**
     * The long-click callback carries no coordinates, so the latest event given to handleTouch is
     * used to place the preview when it starts.
     */
    private MotionEvent lastTouchEvent;

    /**
     * Guards loadCategories so categories are added once, however often the panel is shown.
     */
    private boolean dataLoaded;

    public EmoticonPanel(Context context) {
        this(context, null);
    }

    public EmoticonPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmoticonPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Takes raw screen coordinates. isNewPreview is worked out before ensurePreviewView, because
     * that call attaches the view. A new preview slides up from half its height lower, while an
     * existing one animates to the new cell. The image is reloaded only when the cell's resource
     * differs from the tag under R.id.url, so moving inside one cell does no work.
     */
    private void updatePreviewPosition(float touchX, float touchY) {
        currentPreview.updateLocal(touchX, touchY);
        boolean isNewPreview = previewView == null || previewView.getParent() == null;
        ensurePreviewView();
        if (currentPreview.inParent(touchX, touchY)) {
            previewView.setVisibility(View.VISIBLE);
            EmoticonPreview.EmoticonLocal local = currentPreview.getCurrentEmoticonLocal();
            if (local == null) {
                previewView.setVisibility(View.GONE);
            } else if (isNewPreview || !local.getEmoticonBean().getResource().equals(previewView.getTag(R.id.url))){
                ViewGroup.LayoutParams params = previewView.getLayoutParams();
                // Centres the preview above the cell. For example, a cell at x 100 with width 80
                // and a preview 120 wide gives 100 + 40 - 60 = 80, and py puts the preview's
                // bottom at the cell's top.
                int px = local.getX() + local.getWidth() / 2 - params.width / 2;
                int py = local.getY() - params.height;
                // keep the preview horizontally inside the screen
                if (px >= 0) {
                    // Clamps to the right edge: with a screen width of 1080, px 1000 and a preview
                    // width of 120, px becomes 960.
                    px = px + params.width > ViewUtils.getAppScreenWidth() ?
                            ViewUtils.getAppScreenWidth() - params.width : px;
                } else {
                    px = 0;
                }
                if (isNewPreview) {
                    previewView.setTranslationX(px);
                    previewView.setTranslationY(py + params.height / 2);
                    ViewUtils.animateTranslationTo(previewView, px, py, true);
                } else {
                    ViewUtils.animateTranslationXY(previewView, px, py);
                }

                // Type 0 is the emoji category, whose bitmap comes from EmojiHelper at the cell's
                // smaller side minus 22dp. Pack cells load their resource as an image with a
                // default placeholder.
                if (categories.get(currentPage).getType() == 0) {
                    int iconSize = Math.min(local.getWidth(), local.getHeight()) - DensityUtils.dpToPx(22.0F);
                    Bitmap bitmap = EmojiHelper.getInstance(App.appContext).getEmojiBitmap(App.appContext, (EmojiBean) local.getEmoticonBean(), iconSize);
                    if (bitmap != null) {
                        previewView.setImageBitmap(bitmap);
                    } else {
                        previewView.setImageDrawable(null);
                    }
                } else {
                    previewView.getOptions().setLoadingImage(new ImageTransformation(new DrawableStateImage(R.drawable.ic_emoticon_default))).setAnimated(true);

                    previewView.displayImage(local.getEmoticonBean().getResource());
                }
                previewView.setTag(R.id.url, local.getEmoticonBean().getResource());
            }
        } else {
            previewView.setVisibility(View.GONE);
        }
    }

    private void selectCategory(int position) {
        // Tab views are counted from the tab strip's first child.
        int count = ((ViewGroup) categoryTabs.getChildAt(0)).getChildCount();
        if (position < 0 || count < position) {
            return;
        }
        for (int i = 0; i < count; i++) {
            categoryTabs.getTabView(i).setSelected(position == i);
        }

        // The emoji category reserves right padding as wide as the delete button and slides the
        // button container in; pack categories drop that padding and slide it out.
        if (categories.get(position).getType() == 0) {
            categoryTabs.setPadding(categoryTabs.getPaddingLeft(),
                    categoryTabs.getPaddingTop(), deleteButton.getWidth(),
                    categoryTabs.getPaddingBottom());
            ViewUtils.slideIn(buttonContainer, 200);
        } else {
            categoryTabs.setPadding(categoryTabs.getPaddingLeft(),
                    categoryTabs.getPaddingTop(), 0,
                    categoryTabs.getPaddingBottom());
            ViewUtils.slideOut(buttonContainer, 300);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        if (attrs != null) {
            // Attribute index 1 is the panel style and index 0 is localOnly.
            TypedArray array = context.obtainStyledAttributes(attrs, Styleables.ComponentStyleables.EmoticonPanel);
            panelStyle = array.getInt(1, 0);
            localOnly = array.getBoolean(0, false);
            array.recycle();
        }
        // Must run before initViews, which sizes the pager from panelWidth and panelHeight.
        initSizes();
        if (panelStyle == 0) {
            layoutRes = R.layout.view_emoji_panel;
        } else {
            layoutRes = R.layout.view_emoji_panel_red;
        }

        initViews();
        // Syncs the downloadable packages; the ones ready on disk show as tabs from the next build on.
        if (!localOnly && !isInEditMode()) {
            new UserApi(getContext()).fetchEmojiPackages(false).start();
        }
    }

    private void initSizes() {
        panelWidth = ViewUtils.getScreenWidth(getContext());
        // The height is width / 8 (integer division) * 3.6 plus 46dp. For example, a width of 1080
        // gives 135 * 3.6 = 486, plus 138 px at 3x density, for a total of 624.
        panelHeight = (int) (panelWidth / 8 * 3.6 +
                DensityUtils.dpToPx(getContext(), 46));
    }

    private void initViews() {
        inflate(getContext(), layoutRes, this);
        categoryTabs = findViewById(R.id.emoticon_category);
        viewPager = findViewById(R.id.viewpager);
        // The pager gets the panel height minus the 40dp that setupTabs uses for the tab row.
        viewPager.setLayoutParams(new LayoutParams(panelWidth, panelHeight - DensityUtils.dpToPx(getContext(), 40)));
        viewPager.setPageMargin(DensityUtils.dpToPx(getContext(), 5));
        buttonContainer = findViewById(R.id.btn_layout);
        deleteButton = buttonContainer.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        // The platform click sound is turned off when SoundPoolPlayer can play, since
        // deleteCharacter plays its own sound.
        if (SoundPoolPlayer.canPlay()) {
            deleteButton.setSoundEffectsEnabled(false);
        }
        // The repeat helper asks shouldRepeat, which deletes one character per call and reports
        // whether there was text.
        deleteRepeatHelper = new RepeatTouchListener(deleteButton);
        deleteRepeatHelper.setCondition(this);

        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPage = position;
                selectCategory(position);
            }
        });
    }

    /**
     * Skipped in the layout editor. Until this runs, the pager has no adapter and categories is
     * empty.
     */
    private void loadCategories() {
        if (isInEditMode()) {
            return;
        }

        if (dataLoaded) {
            return;
        }

        dataLoaded = true;

        // Emoji always take index 0, which matches the selected first tab and setCurrentItem(0) in
        // setupTabs.
        EmoticonCategoryBean defaultCategory = new EmoticonCategoryBean(0,
                EmojiHelper.getInstance(App.appContext).getEmojiList());
        categories.add(defaultCategory);

        if (!localOnly) {
            List<EmoticonCategoryBean> cachedCategories = EmoticonPackageCache.getInstance().getCategories();
            if (cachedCategories != null && cachedCategories.size() > 0) {
                categories.addAll(cachedCategories);
            }
        }

        adapter = new EmoticonPagerAdapter(getContext(), viewPager, categories,
                panelHeight - DensityUtils.dpToPx(getContext(), 40));
        adapter.setItemClickListener(this);
        viewPager.setAdapter(adapter);
        setupTabs();
    }

    /**
     * Builds one ImageView tab per category in page order, each 60dp wide and 40dp high with 10dp
     * vertical padding. Pack icons are decoded from disk at 40dp square and fall back to the
     * default icon.
     */
    private void setupTabs() {
        int height = DensityUtils.dpToPx(getContext(), 40);
        int defaultBMPHeight = DensityUtils.dpToPx(getContext(), 60);
        int padding = DensityUtils.dpToPx(getContext(), 10);
        LayoutParams layoutParams = new LayoutParams(defaultBMPHeight, height);
        ImageView imageView;
        List<android.view.View> tabs = new ArrayList<>(categories.size());
        for (EmoticonCategoryBean category : categories) {
            imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setLayoutParams(layoutParams);
            imageView.setPadding(0, padding, 0, padding);
            imageView.setSelected(category.getType() == 0);
            tabs.add(imageView);
            if (category.getType() == 0) {
                imageView.setImageResource(R.drawable.ic_emoji_category);
            } else {
                Bitmap bitmap = BitmapLoader.loadFromPath(category.getCategoryIconPath(), height, height);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setImageResource(R.drawable.ic_emoji_category);
                }
            }
        }
        categoryTabs.setDividerColor(panelStyle == 0 ? 0xffecedf2 : 0x20FFFFFF);
        categoryTabs.setUnderlineHeight(0);
        categoryTabs.setIndicatorHeight(height);
        categoryTabs.setIndicatorColor(panelStyle == 0 ? 0xffecedf2 : 0x20FFFFFF);
        categoryTabs.setViewPager(viewPager, tabs);

        viewPager.setCurrentItem(0, false);
    }

    /**
     * Returns without changes when there is no active preview, no host activity or no current
     * cell. The view is created once and sized to the cell's larger side plus padding on both
     * sides, with the padding subtracted first for type 0. For example, with a 100x120 cell and 54
     * px padding, an emoji gives 66 + 108 = 174 and a pack gives 228. The view is then attached to
     * the decor view if it is detached.
     */
    private void ensurePreviewView() {
        if (currentPreview == null) {
            return;
        }
        ViewGroup root = hostActivity != null ? (ViewGroup) hostActivity.getWindow().getDecorView() : null;
        if (root == null) {
            return;
        }
        final EmoticonPreview.EmoticonLocal emoticonLocal = currentPreview.getCurrentEmoticonLocal();
        if (emoticonLocal == null) {
            return;
        }

        int width = emoticonLocal.getWidth();
        int height = emoticonLocal.getHeight();
        int padding = DensityUtils.dpToPx(18);
        int imageSize = emoticonLocal.getEmoticonBean().getType() == 0 ? Math.max(width, height) - padding : Math.max(width, height);

        if (previewView == null) {
            previewView = new AdoreImageView(hostActivity);
            previewView.setScaleType(ImageView.ScaleType.FIT_XY);
            previewView.setPadding(padding, padding, padding, padding);
            previewView.setBackgroundResource(previewBackgroundRes == 0 ? R.drawable.bg_emoticon_preview :
                    previewBackgroundRes);
        }
        ViewGroup.LayoutParams params = previewView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(imageSize + padding * 2, imageSize + padding * 2);
            previewView.setLayoutParams(params);
        } else if (params.width != imageSize + padding * 2 && params.height != imageSize + padding * 2) {
            params.width = imageSize + padding * 2;
            params.height = imageSize + padding * 2;
            previewView.setLayoutParams(params);
        }
        if (previewView.getParent() == null) {
            root.addView(previewView);
        }
    }

    /**
     * Redraws the preview at the most recent touch recorded by handleTouch.
     */
    private void updatePreviewFromLastTouch() {
        if (lastTouchEvent != null && currentPreview != null) {
            updatePreviewPosition(lastTouchEvent.getRawX(), lastTouchEvent.getRawY());
        }
    }

    /**
     * Slides the preview down half its height and removes it from the decor view when the
     * animation ends. Clearing the pressed state and currentPreview makes handleTouch stop
     * consuming events.
     */
    private void dismissPreview() {
        ViewGroup root = hostActivity != null ? (ViewGroup) hostActivity.getWindow().getDecorView() : null;
        if (previewView != null && previewView.getParent() != null && root != null) {
            ViewUtils.animateTranslationTo(previewView, previewView.getTranslationX(),
                    previewView.getTranslationY() + previewView.getLayoutParams().height / 2, false,
                    new AnimatorListenerStub() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (previewView.getParent() != null) {
                                root.removeView(previewView);
                            }
                        }
                    });
        }

        if (currentPreview != null) {
            View targetView = currentPreview.getCurrentEmoticonLocal().getTargetView();
            if (targetView != null) {
                targetView.setPressed(false);
            }
            currentPreview = null;
        }
    }

    /**
     * Sends a delete key press to the bound edit text.
     *
     * @return true if there was text to delete
     */
    private boolean deleteCharacter() {
        if (editText == null || editText.getText().length() == 0) {
            return false;
        }
        int action = KeyEvent.ACTION_DOWN;
        int code = KeyEvent.KEYCODE_DEL;
        KeyEvent event = new KeyEvent(action, code);
        // The delete goes through the edit text's own key handling rather than changing the text
        // directly.
        editText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
        SoundPoolPlayer.getInstance(getContext()).play(SoundPoolPlayer.UiSound.KEYBOARD_VOICE, 0.2f);
        return true;
    }

    /**
     * Returns this so calls can be chained.
     */
    public EmoticonPanel bind(BaseActivity activity, @NonNull EditText et) {
        editText = et;
        hostActivity = activity;
        return this;
    }

    @Override
    public void onEmoticonClick(EmoticonBean bean) {
        // Type 0 replaces the current selection with the emoji's character. When no edit text is
        // bound, the method returns before notifying the listener or playing the sound.
        if (bean.getType() == 0) {
            if (editText == null) {
                return;
            }

            editText.getText().replace(editText.getSelectionStart(), editText.getSelectionEnd(),
                    EmojiHelper.getInstance(App.appContext).hexToString(bean.getResource()));
        } else if (bean.getType() == 1) {
            ((LargeEmoticonBean) bean).getUrl();
        }
        if (listener != null) {
            listener.onEmoticonSelected(bean.getType(), bean);
        }

        SoundPoolPlayer.getInstance(getContext()).play(SoundPoolPlayer.UiSound.KEYBOARD_VOICE, 0.2f);
    }

    @Override
    public boolean shouldRepeat() {
        return deleteCharacter();
    }

    /**
     * The host forwards touch events here. While the panel is visible, each event is recorded so a
     * later long-press can place the preview. Events are consumed only while a preview is active
     * and the host activity is not destroyed.
     */
    public boolean handleTouch(MotionEvent event) {
        if (getVisibility() != View.VISIBLE) {
            return false;
        }

        lastTouchEvent = event;

        if (currentPreview != null && hostActivity != null && !hostActivity.isDestroyed()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    updatePreviewFromLastTouch();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dismissPreview();
                    break;
            }

            return true;
        }

        return false;
    }

    @Override
    public boolean onEmoticonLongClick(EmoticonBean bean, View view, int position) {
        ViewParent parent = view.getParent();
        if (parent == null || !(parent instanceof RecyclerView) || categories.size() == 0) {
            return false;
        }
        if (listener != null) {
            currentPreview = new EmoticonPreview((RecyclerView) parent, position, categories.get(currentPage));
            listener.onPreviewChanged(currentPreview);
            if (view instanceof ImageView) {
                updatePreviewFromLastTouch();
            }
        }
        return true;
    }

    public int getPanelHelght() {
        return panelHeight;
    }

    public int getPanelWidth() {
        return panelWidth;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete:
                deleteCharacter();
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only the panel's own visibility change triggers loading; changes on its ancestors are
        // ignored.
        if (changedView == this && visibility == VISIBLE) {
            loadCategories();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Removes the preview when the window is hidden so it does not stay on the decor view.
        if (visibility != VISIBLE) {
            dismissPreview();
        }
    }

    public void setOnSelectEmoticon(OnEmoticonSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Stored for previews created later and applied to any existing one; 0 makes ensurePreviewView
     * use the default background.
     */
    public void setPreviewBgRes(@DrawableRes int resId) {
        previewBackgroundRes = resId;
        if (previewView != null) {
            previewView.setBackgroundResource(resId);
        }
    }

    /**
     * Receives selected emoticons with their type, and each new preview when a long-press starts
     * one.
     */
    public interface OnEmoticonSelectListener {
        void onEmoticonSelected(int type, EmoticonBean bean);

        void onPreviewChanged(EmoticonPreview preview);
    }
}
