/*
 * Turns a list of User entries into recent-visitor rows for a load-more RecyclerView. When the
 * viewing user is not a member and there are at least two visitors, an upsell tip row is inserted
 * at position 1, and getDataCount, getItemType, getUser and getDataItemId all apply that same
 * index shift. Visitor rows show nick, member badge, age, income, time and photo, and row taps go
 * to the base class's child-click listener with the User and adapter position.
 */
package com.alvevo.international.business.msg.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alvevo.international.R;
import com.alvevo.international.base.adapter.LoadMoreRecyclerAdapter;
import com.alvevo.international.component.imageloader.ImageRequest;
import com.alvevo.international.component.imageloader.ImageShape;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ProfileUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.image.AdoreImageView;

import java.util.List;

/**
 * 
 * 类名称：VisitorAdapter 
 * 类描述：最近访客列表 
 */
public class VisitorAdapter extends LoadMoreRecyclerAdapter {

    /**
     * Held by reference and not copied; a null list, like a null viewer, gives a count of 0.
     */
    private List<User> users = null;
    /**
     * Only this user's membership decides whether the tip row appears.
     */
    private User currentUser;

    public VisitorAdapter(Context context, RecyclerView recyclerView, List<User> users, User self) {
        super(context, recyclerView);
        this.users = users;
        this.currentUser = self;
    }

    @Override
    protected RecyclerView.ViewHolder createItemView(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder;
        // View type 1 is the tip row from getItemType, built in code as a centred 35dp strip with
        // the member icon beside the text.
        if (1 == viewType) {
            LinearLayout layout = new LinearLayout(context);
            layout.setGravity(Gravity.CENTER);
            layout.setBackgroundColor(0xFFECEEF2);
            TextView tipView = new TextView(context);
            tipView.setText(R.string.heart_plus_v_tip);
            tipView.setTextAppearance(context, R.style.font_black_small);
            tipView.setCompoundDrawablePadding(DensityUtils.dpToPx(5.0F));
            tipView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_plus_v_new),
                    null, null, null);
            layout.addView(tipView);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtils.dpToPx(35.0F)));
            holder = new VisitorTipViewHolder(layout);
        }
        else {
            final View view = inflater.inflate(R.layout.item_visitor, parent, false);
            holder = new VisitorViewHolder(view);
        }
        return holder;
    }

    @Override
    protected void bindItemView(RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == 1) {
            // 提示升级会员的 不适用事件
        }
        else {
            final VisitorViewHolder vh = (VisitorViewHolder)holder;
            // getUser returns null for the tip position, so the null check keeps a data holder
            // from being filled when it is asked for position 1.
            final User user = getUser(position);
            if (user != null) {
                vh.nick.setText(user.getNick());
                Drawable plus = null;
                if (user.isMember()) {
                    plus = context.getResources().getDrawable(R.drawable.ic_plus_v_new);
                }
                vh.nick.setCompoundDrawablesWithIntrinsicBounds(null, null, plus, null);
                vh.city.setVisibility(View.GONE);
                vh.age.setText(context.getResources().getString(R.string.unit_age, String.valueOf(user.getAge())));
                vh.income.setText(context.getResources().getString(R.string.prefix_income,
                        ProfileUtils.getIncomeName(user.getIncome())));
                vh.time.setText(StringUtils.formatTime(user.getActionTime()));

                if (StringUtils.isNotEmpty(user.getImgUrl())) {
                    ImageRequest request = new ImageRequest(user.getImgUrl(), DensityUtils.dpToPx(38.0F),
                            DensityUtils.dpToPx(38.0F));
                    // The photo is requested at 38dp square; an empty URL loads the placeholder so
                    // recycled views drop the old photo.
                    vh.photo.loadUrl(request.getFinalUrl());
                }
                else {
                    vh.photo.loadResource(R.drawable.ic_item_head_bg);
                }

                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (childClickListener != null) {
                            // The whole row view is reported as the clicked view, not the view
                            // passed to onClick.
                            childClickListener.onItemChildClick(user, vh.itemView, position);
                        }
                    }
                });
                // Hands the holder to the base class's animateItem only after a visitor row is
                // bound; tip rows and null users skip it.
                animateItem(holder, position);
            }
        }
    }

    @Override
    public int getItemType(int position) {
        // Members and a missing viewer never see the tip row.
        if (currentUser == null || currentUser.isMember()) {
            return 0;
        }
        // For non-members position 1 is always type 1; with a single visitor the count stays 1, so
        // that position is never reached.
        return position == 1 ? 1 : 0;
    }

    @Override
    public long getDataItemId(int position) {
        long id = 0;
        if (getDataCount() == 0) {
            id = super.getDataItemId(position);
        }
        else {
            if (getItemType(position) == 0) {
                id = getUser(position).getRecyclerModelId();
                // A model id of 0 counts as unset and falls back to the base class's id.
                if (id == 0) {
                    id = super.getDataItemId(position);
                }
            }
            else {
                id = super.getDataItemId(position);
            }
        }

        return id;
    }

    public User getUser(int position) {
        if (currentUser == null || users == null) {
            return new User();
        }
        // Example for a non-member with visitors [A, B, C]: positions 0, 1, 2, 3 give A, null, B,
        // C.
        return currentUser.isMember() ? users.get(position) : position == 0 ? users.get(position)
                : position == 1 ? null : users.get(position - 1);
    }

    @Override
    public int getDataCount() {
        int itemCount = 0;

        if (currentUser != null && users != null) {
            itemCount = users.size();

            if (!currentUser.isMember()) {
                // Adding the tip row only for more than one visitor keeps a single visitor at
                // position 0 with no tip after it; three visitors give a count of 4.
                if (itemCount > 1) {
                    itemCount++;
                }
            }
        }

        return itemCount;
    }

    private class VisitorTipViewHolder extends RecyclerView.ViewHolder {
        public VisitorTipViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class VisitorViewHolder extends RecyclerView.ViewHolder {

        private AdoreImageView photo;
        private TextView nick;
        private TextView city;
        private TextView age;
        private TextView income;
        private TextView time;

        /**
         * Finds the row's views once and sets rounded photo options; the city view is looked up
         * but hidden on every bind.
         */
        public VisitorViewHolder(View v) {
            super(v);
            photo = (AdoreImageView)v.findViewById(R.id.iv_photo);
            photo.setOptionsByName(ImageShape.ROUND_MINI_RECT);
            nick = (TextView)v.findViewById(R.id.tv_nick);
            city = (TextView)v.findViewById(R.id.tv_city);
            age = (TextView)v.findViewById(R.id.tv_age);
            income = (TextView)v.findViewById(R.id.tv_income);
            time = (TextView)v.findViewById(R.id.tv_time);
        }
    }
}
