/*
 * Shows media full screen in a ViewPager and lets the user add or remove each item from
 * selectedMedia. initViews picks the list, either the selection itself or the current folder's
 * media, clamps the start position and calls setupPager. Page changes and the check box keep the
 * check state, the optional number badge and the confirm button in step with selectedMedia. Each
 * toggle also posts the selection on EventBus after a short delay. A tap on a page slides the
 * title and select bars in or out.
 */
package com.alvevo.international.component.picture.ui;

import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.alvevo.international.R;
import com.alvevo.international.component.picture.adapter.PicturePreviewAdapter;
import com.alvevo.international.component.picture.folder.PictureFolderHolder;
import com.alvevo.international.component.picture.model.PictureMedia;
import com.alvevo.international.component.picture.model.PictureMediaFolder;
import com.alvevo.international.model.event.KeyValueEvent;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.StatusBarUtils;
import com.alvevo.international.util.common.AnimationLoader;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.toast.ToastHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class PicturePreviewActivity extends PictureBaseActivity implements View.OnClickListener {
    private int position;
    private TextView titleText;
    private TextView imageNumText;
    private List<PictureMedia> images = new ArrayList<>();
    private ViewPager viewPager;
    private TextView checkText;
    private View selectBar;
    private View titleBar;
    private PicturePreviewAdapter previewAdapter;
    private View okButtonLayout;
    private TextView okText;

    /**
     * On KitKat and later, makes the status bar translucent and pads the title bar under it;
     * returning false tells the base class not to add its own title bar.
     */
    @Override
    protected boolean isTitleBarEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtils.setTranslucentStatusBar(this);
            StatusBarUtils.addStatusBarPadding(this, findViewById(R.id.title_bar));
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picture_image_preview;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        titleBar = findViewById(R.id.title_bar);
        selectBar = findViewById(R.id.select_bar_layout);
        viewPager = (ViewPager) findViewById(R.id.preview_pager);
        checkText = (TextView) findViewById(R.id.check);
        okText = (TextView) findViewById(R.id.tv_ok);
        okButtonLayout = findViewById(R.id.id_ll_ok);
        okButtonLayout.setOnClickListener(this);
        imageNumText = (TextView) findViewById(R.id.tv_img_num);
        titleText = (TextView) findViewById(R.id.tv_title);
        position = getIntent().getIntExtra("position", 0);
        PictureMediaFolder folder = PictureFolderHolder.getInstance().getCurrentFolder();
        // The selection is previewed when there is no current folder or the caller passed
        // preview_select; otherwise the whole folder is shown.
        if (folder == null || getIntent().getBooleanExtra("preview_select", false)) {
            images.addAll(selectedMedia);
        } else {
            images.addAll(folder.getImages());
        }
        // With no media the method returns before the pager and click listeners are set, so the
        // screen stays inert.
        if (images == null || images.isEmpty()) {
            return;
        }
        // Out-of-range positions fall back to the first page; for example, position 7 with 5
        // images opens page 0.
        if (position < 0 || position >= images.size()) {
            position = 0;
        }
        setupPager();
        findViewById(R.id.ll_check).setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pages are 1-based in the title, so index 2 of 5 shows "3/5".
                titleText.setText((position + 1) + "/" + images.size());
                if (pictureConfig.isCheckNumMode()) {
                    PictureMedia item = images.get(position);
                    checkText.setText(String.format(Locale.getDefault(), "(%d)", item.getNum()));
                    syncCheckNum(item);
                }
                updateCheckState(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Clears the badge first, then copies the selection's number onto the previewed item, so an
     * item that is not selected shows an empty badge.
     */
    private void syncCheckNum(PictureMedia item) {
        if (pictureConfig.isCheckNumMode()) {
            checkText.setText("");
            for (PictureMedia media : selectedMedia) {
                if (media.getPath().equals(item.getPath())) {
                    item.setNum(media.getNum());
                    checkText.setText(String.valueOf(item.getNum()));
                }
            }
        }
    }

    private void setupPager() {
        titleText.setText((position + 1) + "/" + images.size());
        previewAdapter = new PicturePreviewAdapter(viewPager, this, images);
        previewAdapter.setCurrentPosition(position);
        viewPager.setAdapter(previewAdapter);
        viewPager.setCurrentItem(position);
        viewPager.setPageMargin(DensityUtils.dp2px(20.0F));
        // checkIconRes is 0 unless number mode set a drawable in the base class.
        checkText.setBackgroundResource(checkIconRes);
        updateSelectionUi(false);
        updateCheckState(position);
        if (pictureConfig.isCheckNumMode()) {
            PictureMedia item = images.get(position);
            checkText.setText(String.format(Locale.getDefault(), "%d", item.getNum()));
            syncCheckNum(item);
        }
        previewAdapter.setTapListener((view, x, y) -> toggleBars());
    }

    /**
     * Keeps numbers at 1..n in list order; after removing #2 of three, the old #3 becomes #2.
     */
    private void renumberSelected() {
        int size = selectedMedia.size();
        for (int i = 0; i < size; i++) {
            selectedMedia.get(i).setNum(i + 1);
        }
    }

    /**
     * The check box flips first and is then reverted if the limit is hit; for example, with a
     * maximum of 9 and 9 already selected, checking a tenth shows the error and leaves it
     * unchecked.
     */
    private void toggleSelect() {
        boolean isChecked;
        if (!checkText.isSelected()) {
            checkText.setSelected(true);
            Animation animation = AnimationLoader.loadAnimation(activity, R.anim.modal_in);
            if (animation != null) {
                checkText.startAnimation(animation);
            }
            isChecked = true;
        } else {
            checkText.setSelected(false);
            isChecked = false;
        }
        if (selectedMedia.size() >= pictureConfig.getMaxSelectNum() && isChecked) {
            ToastHelper.showError(getString(R.string.picture_message_max_num, pictureConfig.getMaxSelectNum()));
            checkText.setSelected(false);
            return;
        }

        PictureMedia image = images.get(viewPager.getCurrentItem());
        // Removes the first entry with the same path, then stops at once, so the iterator is not
        // advanced after the list changes. The removed entry is no longer in the selection, so
        // syncCheckNum leaves the badge empty.
        if (!isChecked) {
            Iterator iterator = selectedMedia.iterator();
            while (true) {

                if (iterator.hasNext()) {
                    PictureMedia media = (PictureMedia) iterator.next();
                    if (!media.getPath().equals(image.getPath())) {
                        continue;
                    }
                    selectedMedia.remove(media);
                    renumberSelected();
                    syncCheckNum(media);
                    break;
                }
                break;
            }
        } else {
            selectedMedia.add(image);
            // A new item takes the next number, so the third pick gets 3.
            image.setNum(selectedMedia.size());
            if (pictureConfig.isCheckNumMode()) {
                checkText.setText(selectedMedia.size() + "");
            }
        }
        updateSelectionUi(true);
    }

    public boolean containsMedia(PictureMedia image) {
        for (PictureMedia media : selectedMedia) {
            if (media.getPath().equals(image.getPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares by path through containsMedia, so the check box is right even when the pager's
     * items are other objects than those in selectedMedia.
     */
    public void updateCheckState(int position) {
        checkText.setSelected(containsMedia(images.get(position)));
    }

    /**
     * Enables the confirm button and shows the count only when something is selected. Only toggles
     * pass true; this posts the selection 100 ms later on EventBus under
     * "picture.app.action.refresh.data".
     */
    public void updateSelectionUi(boolean animate) {
        int selectedCount = selectedMedia.size();
        boolean noneSelected = selectedCount == 0;
        if (!noneSelected) {
            okText.setEnabled(true);
            okButtonLayout.setEnabled(true);
            okText.setAlpha(1F);
            imageNumText.setVisibility(View.VISIBLE);
            imageNumText.setText(String.format(Locale.getDefault(), "(%d)", selectedCount));
            okText.setText(pictureConfig.getBtnText());
        } else {
            okText.setEnabled(false);
            okButtonLayout.setEnabled(false);
            okText.setAlpha(0.5F);
            imageNumText.setVisibility(View.GONE);
            okText.setText(R.string.picture_please_select);
        }
        if (animate) {
            ThreadUtils.postToMainThreadDelayed(() -> EventBus.getDefault().post(new KeyValueEvent("picture.app.action.refresh.data", selectedMedia)), 100);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_check:
                toggleSelect();
                break;
            case R.id.id_ll_ok:
                // Confirming needs at least one selection.
                if (selectedMedia.size() > 0) {
                    setResult(RESULT_OK);
                    onBackPressed();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        fadeAlphaOutTransition();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ending, rather than cancelling, jumps the bars to the animation's final position before
        // the activity pauses.
        if (animator != null && animator.isRunning()) {
            animator.end();
        }
    }

    ValueAnimator animator;

    // 0 means the bars are shown, 1 means they are slid out of view
    protected void toggleBars() {
        float toTranslationY;
        // Bars count as shown only when the title bar sits exactly at 0. Any other offset,
        // including a partial one mid-animation, counts as hidden, so the target becomes 0.
        float fromTranslationY = titleBar.getTranslationY() == 0 ? 0F : 1F;
        toTranslationY = 1F - fromTranslationY;
        if (animator != null && animator.isRunning()) {
            // Restarting from the current animated value avoids a jump when the user taps during
            // an animation.
            fromTranslationY = (float) animator.getAnimatedValue();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(fromTranslationY, toTranslationY);
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            // The title bar slides up and the select bar slides down, each by its own height times
            // the value.
            titleBar.setTranslationY(-value * titleBar.getHeight());
            selectBar.setTranslationY(value * selectBar.getHeight());
        });
        animator.setDuration(200);
        animator.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A RuntimeException thrown while dispatching is logged and the event is reported as
        // consumed, so it does not crash the activity.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (RuntimeException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return true;
    }
}
