/*
 * Renders a poll as a vertical list of VoteItemView children, one per PostVoteBean, and shows each
 * option's share once a selection exists. setData copies the list; syncItemViews then adds or
 * hides children, recomputes totalVotes and calls bindItemViews to fill titles and bars. Nothing
 * is bound until onFinishInflate sets inflated, so data given earlier is only stored. A tap on an
 * item is passed to the outer listener through onVote. Calling vote() then bumps the count and
 * redraws, either at once or with a 300 ms fill animation.
 */
package com.alvevo.international.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.alvevo.international.R;
import com.alvevo.international.model.bean.community.PostVoteBean;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.common.CrashReporter;

import java.util.ArrayList;
import java.util.List;

public class VoteLayout extends LinearLayout implements VoteItemView.OnVoteListener {
    public interface OnVoteListener {
        void onVote(VoteLayout voteLayout, PostVoteBean voteBean);

    }

    /**
     * The layout's own list; setData clears and refills it, so later changes to the caller's list
     * are not seen, but the bean objects are shared and get their postId set here and their count
     * raised by vote().
     */
    private List<PostVoteBean> votes = new ArrayList<>();
    /**
     * -1 means no choice yet; the bind and animation code treat only values above 0 as a vote.
     */
    private int selectedId = -1;
    /**
     * Sum of all counts, recomputed in syncItemViews and raised by one in vote().
     */
    private int totalVotes;
    private int postId;

    private OnVoteListener listener;
    /**
     * Set in onFinishInflate; until then syncItemViews returns at once, so setData before
     * inflation only stores data.
     */
    private boolean inflated;

    private ValueAnimator animator;

    public VoteLayout(Context context) {
        this(context, null);
    }

    public VoteLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoteLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
    }

    private void syncItemViews() {
        if (!inflated) {
            return;
        }

        int size = votes.size();
        int count = getChildCount();
        // Children are reused: missing ones are inflated straight into this layout, and surplus
        // ones are only hidden, never removed. For example, 3 votes and 5 children leaves children
        // 3 and 4 GONE.
        if (size > count) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            while (count < size) {
                inflater.inflate(R.layout.view_vote_item, this, true);
                count++;
            }
        } else if (count > size) {
            size = size == 0 ? 0 : size;
            for (int i = size; i < count; i++) {
                View childView = getChildAt(i);
                childView.setVisibility(GONE);
            }
        }

        totalVotes = 0;
        for (PostVoteBean voteBean : votes) {
            totalVotes += voteBean.getCount();
        }

        bindItemViews();
    }

    private void bindItemViews() {
        int size = votes.size();
        for (int i = 0; i < size; i++) {
            PostVoteBean voteBean = votes.get(i);
            voteBean.setPostId(postId);

            // The cast assumes the first size children are VoteItemViews; syncItemViews inflates
            // the item layout to supply any that are missing.
            VoteItemView itemView = (VoteItemView) getChildAt(i);
            itemView.setVisibility(VISIBLE);
            itemView.setOnVote(this);
            itemView.setTitle(StringUtils.indexToLabel(i) + ". " + voteBean.getContent());
            itemView.setSelfVote(voteBean.getId() == selectedId);
            // Worked example: counts 3 and 1 give totalVotes 4, so progress is round(75.0)=75 and
            // round(25.0)=25.
            if (selectedId > 0) {
                int progress = Math.round(100f * voteBean.getCount() / totalVotes);

                // Reset first, so when totalVotes is 0 the item keeps an empty bar and a count of
                // 0.
                itemView.setVoteProgress(0, 0);
                if (totalVotes > 0) {
                    itemView.setVoteProgress(progress, voteBean.getCount());
                }

            } else {
                // Before a choice is made, -1 is passed as progress along with the raw count.
                itemView.setVoteProgress(-1, voteBean.getCount());
            }
        }
    }

    private void startAnimation() {
        // Animates only once a vote has been chosen.
        if (selectedId <= 0 || votes == null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                int size = votes.size();
                for (int i = 0; i < size; i++) {
                    VoteItemView itemView = (VoteItemView) getChildAt(i);
                    PostVoteBean voteBean = votes.get(i);
                    itemView.setVisibility(VISIBLE);
                    itemView.setTitle(StringUtils.indexToLabel(i) + ". " + voteBean.getContent());
                    itemView.setSelfVote(voteBean.getId() == selectedId);
                    itemView.setVoteProgress(0, 0);
                }
            }
        });

        // Each frame scales both the percentage and the count by the animated fraction f, which
        // runs from 0 to 1. For example, at f=0.5 an option at 60% with 12 votes shows 30 and 6;
        // the casts truncate.
        animator.addUpdateListener(animation -> {
            Float f = (Float) animation.getAnimatedValue();
            int size = votes.size();
            for (int i = 0; i < size; i++) {
                VoteItemView itemView = (VoteItemView) getChildAt(i);
                PostVoteBean voteBean = votes.get(i);
                int progress = Math.round(100f * voteBean.getCount() / totalVotes);
                progress = (int) (progress * f);
                int voteCount = (int) (voteBean.getCount() * f);
                itemView.setVoteProgress(progress, voteCount);
            }
        });

        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    /**
     * end() rather than cancel() jumps to the final value, so the last update frame paints the
     * full percentages before a new animation or rebind.
     */
    private void cancelAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.end();
        }
    }

    public VoteLayout setOnVoteListener(OnVoteListener listener) {
        this.listener = listener;
        return this;
    }

    public void vote(int id, boolean animate) {
        // 停止上次的动画
        cancelAnimation();

        // Only beans whose id matches get the extra vote, but totalVotes is raised whether or not
        // a match exists.
        for (PostVoteBean item : votes) {
            if (id == item.getId()) {
                item.setCount(item.getCount() + 1);
            }
        }

        totalVotes += 1;
        selectedId = id;

        if (animate) {
            startAnimation();
        } else {
            bindItemViews();
        }
    }

    @Override
    public void onVote(View view) {
        // A child's position is its bean index, since children are bound in list order. Hidden
        // surplus children at index votes.size() or beyond are ignored.
        int index = indexOfChild(view);
        if (index < 0 || index >= votes.size()) {
            return;
        }

        PostVoteBean voteBean = votes.get(index);
        if (listener != null) {
            listener.onVote(this, voteBean);
        }

    }

    public void setData(List<PostVoteBean> votes, int selectedId, int postId) {
        this.votes.clear();
        if (votes != null) {
            this.votes.addAll(votes);
        }
        this.selectedId = selectedId;
        this.postId = postId;

        // Any running animation is ended before the children are rebound with the new data.
        cancelAnimation();
        syncItemViews();
    }

    public int getVoteCount() {
        return totalVotes;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Scans from the last child backwards and removes and reports only the first child found
        // that is not a VoteItemView, then stops.
        if (getChildCount() > 0) {
            for (int i = getChildCount() - 1; i >= 0; --i) {
                if (!(getChildAt(i) instanceof VoteItemView)) {
                    removeViewAt(i);
                    CrashReporter.reportInvalidArgument("布局不要要放其他类型子View");
                    break;
                }
            }
        }

        inflated = true;
        // Binds any data that setData stored before inflation finished.
        syncItemViews();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // The animation stops as soon as the window is no longer visible.
        if (visibility != VISIBLE) {
            cancelAnimation();
        }
    }

}
