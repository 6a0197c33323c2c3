/*
 * A vote row inflated from XML, whose child views are looked up by id in onFinishInflate; setters
 * that touch children need inflation to have finished. setVoteProgress switches between showing
 * the vote button and showing a percentage with a progress bar. It also shows a tick if
 * setSelfVote was set true beforehand. Tapping the vote button briefly disables it through
 * ViewUtils and passes this item to the OnVoteListener.
 */
package com.alvevo.international.widget;

import android.content.Context;
import android.support.annotation.IntRange;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alvevo.international.R;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.font.TextView;

public class VoteItemView extends RelativeLayout implements View.OnClickListener {
    private TextView titleView;
    private View voteButton;
    private TextView percentView;
    private ProgressBar progressBar;
    private ImageView tickView;
    private OnVoteListener onVoteListener;
    private String title;
    /**
     * Set true once the children have been found.
     */
    private boolean ready;
    private boolean selfVote;

    public VoteItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoteItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void checkState() {
        if (!ready || title == null)
            return;
    }

    /**
     * @param percent -1-100，小于0时显示投票按钮
     */
    public void setVoteProgress(@IntRange(from = -1, to = 100) int percent, int count) {
        // A negative percent resets the row to its unvoted look: button visible, percentage hidden
        // and reset to 0, bar empty, no tick.
        if (percent < 0) {
            voteButton.setVisibility(VISIBLE);
            percentView.setVisibility(INVISIBLE);
            percentView.setText("0");
            progressBar.setProgress(0);
            tickView.setVisibility(INVISIBLE);
        } else {
            if (percent >= 0) {
                voteButton.setVisibility(INVISIBLE);
                percentView.setVisibility(VISIBLE);
                // selfVote is read only here, so it must be set before this call to affect the
                // tick.
                if (selfVote)
                    tickView.setVisibility(VISIBLE);
                else
                    tickView.setVisibility(INVISIBLE);
            }
            // For percent 42, the bar shows 42 and the text reads 42%.
            progressBar.setProgress(percent);
            percentView.setText(percent + "%");
        }
    }

    @Override
    public void onClick(View view) {
        ViewUtils.disableClickTemporarily(view);
        // Only the vote button registers this listener. The id and null checks stop other clicks,
        // or a missing listener, from reaching onVote.
        if (onVoteListener != null && view.getId() == R.id.btn_vote) {
            onVoteListener.onVote(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        voteButton = findViewById(R.id.btn_vote);
        percentView = findViewById(R.id.tv_percent);
        titleView = findViewById(R.id.tv_title);
        tickView = findViewById(R.id.iv_tick);
        progressBar = findViewById(R.id.progress);
        ready = true;
        voteButton.setOnClickListener(this);
        checkState();
    }

    public void setOnVote(OnVoteListener onVoteListener) {
        this.onVoteListener = onVoteListener;
    }

    public void setSelfVote(boolean selfVote) {
        this.selfVote = selfVote;
    }

    public void setTitle(String title) {
        this.title = title;
        // titleView is null before onFinishInflate, so calling this earlier throws.
        titleView.setText(title);
    }

    /**
     * Receives the item view itself, so one listener can serve several rows.
     */
    interface OnVoteListener {
        void onVote(View v);
    }
}
