/*
 * Drives a bottom comment input bar through three modes: closed, soft keyboard and emoticon panel.
 * Keyboard callbacks from SoftKeyboardObserver and button clicks move between the modes by
 * animating translationY. The input layout rises by the keyboard height or by the panel height,
 * and the emoticon panel slides from below its own height up to 0. panelMode and keyboardShown are
 * shared by every path and decide what onKeyboardHidden and reset do. It also tracks the comment
 * being replied to, the anonymous toggle and whether send is enabled.
 */
package com.alvevo.international.business.community.widget;

import android.animation.ValueAnimator;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvevo.international.R;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.model.bean.community.PostCommentBean;
import com.alvevo.international.util.ProfileUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.KeyboardUtils;
import com.alvevo.international.util.common.SimpleTextWatcher;
import com.alvevo.international.util.common.SoftKeyboardObserver;
import com.alvevo.international.widget.emoticon.EmoticonPanel;
import com.alvevo.international.widget.filter.EmoticonWatcher;
import com.alvevo.international.widget.filter.WidthLimitFilter;
import com.alvevo.international.widget.font.EmoticonEditText;

public class CommentInputController implements View.OnClickListener, SoftKeyboardObserver.KeyboardCallback {
    /**
     * Resting translationY of the input layout, captured before any animation and restored when
     * input closes.
     */
    protected float savedTranslationY;
    private EmoticonEditText contentEdit;
    @Nullable
    private ImageView anonymousBottomButton;
    private ImageView anonymousButton;
    private ImageView expressionButton;
    private View sendButton;
    private View closeButton;
    private ViewGroup inputLayout;
    private ViewGroup bottomPanel;
    private EmoticonPanel emoticonPanel;

    private PostCommentBean replyTarget;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    /**
     * Height of the emoticon panel, which is also the distance the panel is pushed down while
     * hidden and the input is lifted while it shows.
     */
    protected int panelHeight = 0;
    // -1: closed, 0: keyboard input, 2: emoticon panel
    protected int panelMode = -1;
    private boolean keyboardShown;
    private View rootView;

    /**
     * A null rootView falls back to the activity's decor view for lookups. initViews must run
     * before initPosition, which reads the views initViews finds.
     */
    public CommentInputController(BaseActivity activity, View rootView) {
        if (rootView == null) {
            this.rootView = activity.getWindow().getDecorView();
        } else {
            this.rootView = rootView;
        }
        SoftKeyboardObserver.attach(activity, this);

        initViews();
        initPosition(activity);
    }

    /**
     * Sizes the bottom panel to the emoticon panel height and shifts it down by that same height,
     * so it starts fully below its resting place.
     */
    private void initPosition(BaseActivity activity) {
        savedTranslationY = inputLayout.getTranslationY();

        panelHeight = emoticonPanel.getPanelHelght();
        bottomPanel.getLayoutParams().height = panelHeight;

        bottomPanel.setTranslationY(panelHeight);

        emoticonPanel.bind(activity, contentEdit);
    }

    /**
     * true animates both the input and the panel back to rest over 300 ms. false only snaps the
     * panel down, without animation; onKeyboardChanged uses this when the keyboard replaces the
     * panel.
     */
    private void animatePanel(boolean showInput) {
        if (showInput) {
            // 切換抵消本身的偏移量
            ViewUtils.animateTranslationAxis(inputLayout, 1, inputLayout.getTranslationY(),
                    savedTranslationY, 300);
            // 把自身放下去，不用之前已經顯示，或者放下去的狀態
            ViewUtils.animateTranslationAxis(bottomPanel, 1, bottomPanel.getTranslationY(),
                    panelHeight, 300);
        } else {
            bottomPanel.setTranslationY(panelHeight);
        }
    }

    private void setAnonymousSelected(Boolean value) {
        anonymousButton.setSelected(value);
        if (anonymousBottomButton != null) {
            anonymousBottomButton.setSelected(value);
        }
    }

    /**
     * Expression is selected only in mode 2, and send is enabled only when getInputText, after
     * StringUtils.trim, is non-empty.
     */
    private void refreshButtons() {
        boolean selected = panelMode == 2;
        if (expressionButton.isSelected() != selected) {
            expressionButton.setSelected(selected);
        }
        sendButton.setEnabled(getInputText().length() > 0);
    }


    private void showKeyboard() {
        contentEdit.requestFocus();
        KeyboardUtils.showSoftInput(contentEdit.getContext(), contentEdit);
    }

    private void hideKeyboard() {
        KeyboardUtils.hideSoftInput(contentEdit.getContext(), contentEdit);
    }

    /**
     * Cancels running animators first so two animators never drive the same views, then lifts the
     * input by panelHeight and slides the panel to 0.
     */
    private void showExpressionPanel() {
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }

        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }

        emoticonPanel.setVisibility(View.VISIBLE);
        hideAnimator = ViewUtils.animateTranslationAxis(inputLayout, 1, inputLayout.getTranslationY(), -panelHeight, 300);
        showAnimator = ViewUtils.animateTranslationAxis(bottomPanel, 1, bottomPanel.getTranslationY(), 0, 300);
    }

    /**
     * From mode 0, the mode becomes 2; with the keyboard down the panel shows here, otherwise
     * onKeyboardHidden shows it once the keyboard goes. From mode 2, only the keyboard is
     * requested, and onKeyboardChanged sets mode 0. Mode -1 changes nothing.
     */
    private void toggleExpression() {
        if (panelMode == 0) {
            panelMode = 2;

            if (!keyboardShown) {
                showExpressionPanel();
            }

            hideKeyboard();

            contentEdit.requestFocus();
        } else if (panelMode == 2) {
            showKeyboard();
        }

        refreshButtons();
    }

    /**
     * Unchecked generic return: if the found view's type differs from the target variable, a
     * ClassCastException is thrown at the assignment.
     */
    protected <T extends View> T findViewOf(@IdRes int id) {
        return rootView.findViewById(id);
    }

    public void initViews() {
        closeButton = findViewOf(R.id.btn_close);
        closeButton.setOnClickListener(this);
        anonymousButton = findViewOf(R.id.btn_anonymous);
        anonymousButton.setOnClickListener(this);
        // May be null when the layout has no bottom anonymous button; every use checks for this.
        anonymousBottomButton = findViewOf(R.id.btn_anonymous_bottom);
        if (anonymousBottomButton != null) {
            anonymousBottomButton.setOnClickListener(this);
        }
        expressionButton = findViewOf(R.id.btn_expression);
        expressionButton.setOnClickListener(this);

        contentEdit = findViewOf(R.id.et_content);
        contentEdit.addTextChangeListener(new EmoticonWatcher());
        contentEdit.addFilter(new WidthLimitFilter(500));
        contentEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshButtons();
                super.onTextChanged(s, start, before, count);
            }
        });

        inputLayout = findViewOf(R.id.layout_bottom);

        emoticonPanel = findViewOf(R.id.layout_expression);

        bottomPanel = findViewOf(R.id.bottom_panel);

        sendButton = findViewOf(R.id.btn_send);
    }

    /**
     * A target without a user is ignored entirely, and a null anonymous leaves the toggle as it
     * is. Otherwise this forces keyboard mode, clears the text only when the target object differs
     * by identity, and sets the hint; a null target means a plain comment.
     */
    public void setReplyTarget(PostCommentBean replyTarget, Boolean anonymous) {
        if (replyTarget != null && replyTarget.getUser() == null) {
            return;
        }

        if (anonymous != null) {
            setAnonymousSelected(anonymous);
        }

        if (panelMode != 0) {
            panelMode = 0;
            refreshButtons();
        }

        showKeyboard();
        closeButton.setVisibility(View.VISIBLE);

        if (this.replyTarget != replyTarget) {
            contentEdit.setText("");
        }

        this.replyTarget = replyTarget;

        if (this.replyTarget == null) {
            contentEdit.setHint(R.string.str_input_hint);
        } else {
            contentEdit.setHint(contentEdit.getContext().getString(R.string.community_reply_comment,
                    ProfileUtils.getDisplayName(replyTarget.getUser(),
                            replyTarget.getPostId(),
                            replyTarget.getAnonymous() == 1)));
        }
    }

    public void setAnonymous(Boolean anonymous) {
        this.setReplyTarget(null, anonymous);
    }

    public void setInputText(String text, String hint) {
        contentEdit.setText(text);
        contentEdit.setHint(hint);
    }

    @Override
    public void onKeyboardChanged(int squareHeight) {
        // A value of -panelHeight means the input sits above an open emoticon panel, which is
        // snapped away first. Example: squareHeight 800 animates translationY to -800.
        boolean inputShown = inputLayout.getTranslationY() == -panelHeight;

        if (inputShown) {
            animatePanel(false);
        }

        // 键盘弹出的时候也弹出 inputLayout
        keyboardShown = true;
        ViewUtils.animateTranslationAxis(inputLayout, 1,
                inputLayout.getTranslationY(), -squareHeight, 300);
        // 已经一定是 input 模式
        panelMode = 0;
        refreshButtons();
    }

    public boolean isAnonymous() {
        return anonymousButton.isSelected();
    }

    public String getInputText() {
        String content = contentEdit.getText().toString();
        return StringUtils.trim(content);
    }

    /**
     * In mode 0 the keyboard is hidden, and the later onKeyboardHidden, now seeing mode -1,
     * returns the input to rest. Mode 2 animates input and panel back, and the mode always ends at
     * -1.
     */
    public void reset() {
        // 如果是键盘模式，隐藏键盘，反之动画放下 bottomPanel
        if (panelMode == 0) {
            hideKeyboard();
            contentEdit.clearFocus();
            refreshButtons();
        } else if (panelMode == 2) {
            animatePanel(true);
            refreshButtons();
        }

        panelMode = -1;
        closeButton.setVisibility(View.INVISIBLE);
    }

    public PostCommentBean getReplyTarget() {
        return replyTarget;
    }

    public int getPanelMode() {
        return panelMode;
    }

    public void cancelAnimations() {
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }
        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }
    }

    /**
     * In mode 2 the keyboard going away is the cue to show the emoticon panel. Otherwise the input
     * returns to rest and the close button hides.
     */
    @Override
    public void onKeyboardHidden() {
        keyboardShown = false;
        if (panelMode != 2) {
            ViewUtils.animateTranslationAxis(inputLayout, 1,
                    inputLayout.getTranslationY(), savedTranslationY, 300);
            closeButton.setVisibility(View.INVISIBLE);
        } else {
            showExpressionPanel();
        }
    }

    @Override
    public void onClick(View v) {
        // Disables the tapped view for a while so repeat taps are absorbed.
        ViewUtils.disableClickTemporarily(v);
        switch (v.getId()) {
            case R.id.btn_anonymous:
                setAnonymousSelected(!anonymousButton.isSelected());
                break;
            case R.id.btn_anonymous_bottom:
                // Goes through setReplyTarget, so it also drops any reply target, clears the text
                // if there was one, and opens the keyboard.
                setReplyTarget(null, !anonymousBottomButton.isSelected());
                break;
            case R.id.btn_expression:
                toggleExpression();
                break;
            case R.id.btn_close:
                reset();
                break;
        }
    }

}
