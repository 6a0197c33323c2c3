/*
 * Extends the shared post list with a timeline-style date column for a user's own posts. The
 * parent binds the post body. This class adds three holder kinds that share day, month and year
 * views and the DateBinder interface. After the parent binds a row, bindItemView compares the
 * row's creation time with the previous post's to decide whether to show the date and the year.
 * The static bindDate then turns that decision into text and visibility.
 */
package com.alvevo.international.business.community.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.alvevo.international.R;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.model.bean.community.PostBean;
import com.alvevo.international.util.DateUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.widget.font.TextView;

import java.util.List;

public class SelfPostAdapter extends PostListAdapter {

    public SelfPostAdapter(BaseActivity pContext, RecyclerView pRecyclerView, List<PostBean> pPostList, String pPageKey) {
        super(pContext, pRecyclerView, pPostList, pPageKey);
    }

    private static void bindDate(final TextView pDayView, final TextView pMonthView, final TextView pYearView, final long pCreateTime, final boolean pShowYear) {
        // A time of zero or less, as passed for same-day rows, hides the day and month with
        // INVISIBLE, keeping the column width, and removes the year with GONE.
        if (pCreateTime > 0) {
            final String date = StringUtils.formatDateParts(pCreateTime);
            // The formatted text is split on "--". Three parts are read as year, month and day in
            // that order, and any part count other than three or one falls through to the hidden
            // state.
            final String[] ymd = date.split("--");
            if (ymd.length == 3) {
                pDayView.setVisibility(View.VISIBLE);
                pMonthView.setVisibility(View.VISIBLE);
                pDayView.setText(ymd[2]);
                // The day uses a larger text size than the month. Sizes are set on every bind
                // because the single-part case below shrinks the day view and holders are
                // recycled.
                pDayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pDayView.getContext().getResources().getDimension(R.dimen.text_size_15));
                pMonthView.setText(ymd[1]);
                pMonthView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pDayView.getContext().getResources().getDimension(R.dimen.text_size_13));
                if (pShowYear) {
                    pYearView.setText(ymd[0]);
                    pYearView.setVisibility(View.VISIBLE);
                } else {
                    pYearView.setVisibility(View.GONE);
                }
                return;
            }else if (ymd.length == 1) {
                pDayView.setVisibility(View.VISIBLE);
                pMonthView.setVisibility(View.INVISIBLE);
                pYearView.setVisibility(View.GONE);
                pDayView.setText(date);
                pDayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pDayView.getContext().getResources().getDimension(R.dimen.text_size_13));
                return;
            }
        }
        pDayView.setVisibility(View.INVISIBLE);
        pMonthView.setVisibility(View.INVISIBLE);
        pYearView.setVisibility(View.GONE);
    }

    @Override
    protected RecyclerView.ViewHolder createItemView(final ViewGroup pParent, final int pViewType) {
        PostViewHolder holder = null;
        View view;
        // Types 0 and 1 use the same layout and differ only in the image holder base; type 1 is
        // sized by the inherited photoSize. Type 2 uses the vote layout, and any other type
        // returns null.
        switch (pViewType) {
            case 0:
                view = inflater.inflate(R.layout.item_self_post_default, pParent, false);
                holder = new DateHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.item_self_post_default, pParent, false);
                holder = new SizedDateHolder(view, photoSize, photoSize);
                break;
            case 2:
                view = inflater.inflate(R.layout.item_self_post_vote, pParent, false);
                holder = new VoteDateHolder(view);
                break;
        }

        return holder;
    }

    @Override
    protected void bindItemView(final RecyclerView.ViewHolder pHolder, final int pPosition) {
        // The parent binds the post content first. The date column is set afterwards, and only for
        // holders that implement DateBinder.
        super.bindItemView(pHolder, pPosition);
        final PostBean post = getPost(pPosition);
        final long createTime = post.getCreateTime();
        if (pHolder instanceof DateBinder) {
            final DateBinder binder = (DateBinder) pHolder;
            // The first row always shows its date, with the year only when that date is not in the
            // current year.
            if (pPosition == 0) {
                binder.bindTime(createTime, !DateUtils.isCurrentYear(createTime));
            } else {
                final PostBean prevPost = getPost(pPosition - 1);
                if (!DateUtils.isSameDay(prevPost.getCreateTime(), post.getCreateTime())) {
                    // Later posts show a date only when the day differs from the previous post.
                    // The year appears only when this post is not in the current year and its year
                    // differs from the previous post's.
                    binder.bindTime(createTime, !DateUtils.isCurrentYear(createTime) && !DateUtils.isSameYear(createTime, prevPost.getCreateTime()));
                } else {
                    // Same-day rows pass -1 so that bindDate hides the date. For three posts on
                    // days D, D and E, the second row shows no date while the first and third do.
                    binder.bindTime(-1, false);
                }
            }
        }
    }

    /**
     * Lets bindItemView set the date on any of the three holders, whose base classes differ.
     */
    private interface DateBinder {

        void bindTime(final long pCreateTime, final boolean pShowYear);

    }

    /**
     * Holder for type 0 rows. The day view is made bold on top of the typeface its layout gives
     * it.
     */
    private static class DateHolder extends SingleImageHolder implements DateBinder {

        private View shareButton;
        private TextView dayView;
        private TextView monthView;
        private TextView yearView;

        public DateHolder(final View pView) {
            super(pView);
            shareButton = pView.findViewById(R.id.btn_share);
            dayView = (TextView) pView.findViewById(R.id.tv_day);
            dayView.setTypeface(dayView.getTypeface(), Typeface.BOLD);
            monthView = (TextView) pView.findViewById(R.id.tv_month);
            yearView = (TextView) pView.findViewById(R.id.tv_year);
        }

        @Override
        public void bindTime(final long pCreateTime, final boolean pShowYear) {
            bindDate(dayView, monthView, yearView, pCreateTime, pShowYear);
        }

    }

    /**
     * Holder for type 1 rows, passing the same width and height to the triple-image base.
     */
    private static class SizedDateHolder extends TripleImageHolder implements DateBinder {

        private View shareButton;
        private TextView dayView;
        private TextView monthView;
        private TextView yearView;

        public SizedDateHolder(final View pView, final int pPhotoWidth, final int pPhotoHeight) {
            super(pView, pPhotoWidth, pPhotoHeight);
            shareButton = pView.findViewById(R.id.btn_share);
            dayView = (TextView) pView.findViewById(R.id.tv_day);
            dayView.setTypeface(dayView.getTypeface(), Typeface.BOLD);
            monthView = (TextView) pView.findViewById(R.id.tv_month);
            yearView = (TextView) pView.findViewById(R.id.tv_year);
        }

        @Override
        public void bindTime(final long pCreateTime, final boolean pShowYear) {
            bindDate(dayView, monthView, yearView, pCreateTime, pShowYear);
        }
    }

    /**
     * Holder for type 2 vote rows, with the same date views as the other two holders.
     */
    private static class VoteDateHolder extends VoteViewHolder implements DateBinder {

        private View shareButton;
        private TextView dayView;
        private TextView monthView;
        private TextView yearView;

        public VoteDateHolder(final View pView) {
            super(pView);
            shareButton = pView.findViewById(R.id.btn_share);
            dayView = (TextView) pView.findViewById(R.id.tv_day);
            dayView.setTypeface(dayView.getTypeface(), Typeface.BOLD);
            monthView = (TextView) pView.findViewById(R.id.tv_month);
            yearView = (TextView) pView.findViewById(R.id.tv_year);
        }

        @Override public void bindTime(long pCreateTime, boolean pShowYear) {
            bindDate(dayView, monthView, yearView, pCreateTime, pShowYear);
        }
    }

}
