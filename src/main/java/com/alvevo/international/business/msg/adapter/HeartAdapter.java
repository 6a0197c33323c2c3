/*
 * Turns a list of User entries into heart rows for a load-more RecyclerView. A heart type chosen
 * at construction decides whether the heart toggle shows, which icon it uses and which heartState
 * values count as checked. When the type is 0, the viewing user is not a member and there are at
 * least two users, an upsell tip row is inserted at position 1. getDataCount, getItemType, getUser
 * and getDataItemId all apply the same index shift, so a change to one must be matched in the
 * others. Taps on a row go to the base class's child-click listener and taps on the toggle go to
 * its item-click listener, each with the User and the adapter position.
 */
package com.alvevo.international.business.msg.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.base.adapter.LoadMoreRecyclerAdapter;
import com.alvevo.international.component.imageloader.ImageRequest;
import com.alvevo.international.component.imageloader.ImageShape;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ProfileUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.widget.check.CheckedTextView;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.image.AdoreImageView;

import java.util.List;

/**
 * 
 * 类名称：HeartAdapter 
 * 类描述：收到的心 和 发出的心adapter 
 */
public class HeartAdapter extends LoadMoreRecyclerAdapter {
    /**
     * Held by reference, not copied, so changes the caller makes to the list show up on the next
     * count or bind; a null list makes getDataCount return 0.
     */
    private List<User> users = null;
    /**
     * Type 0 hides the toggle and allows the tip row, type 1 uses the both-hearts icon and type 2
     * uses the from-me icon.
     */
    private int type;
    /**
     * The viewing user; a null value empties the list, and a non-member with heart type 0 gets the
     * tip row.
     */
    private User currentUser;

    public HeartAdapter(Context context, RecyclerView recyclerView, List<User> users, int heartType, User self) {
        super(context, recyclerView);
        this.users = users;
        this.type = heartType;
        this.currentUser = self;
    }

    @Override
    protected RecyclerView.ViewHolder createItemView(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // View type 1 comes from getItemType and is the tip row, built in code as a centred 35dp
        // strip with the member icon placed left of the text.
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

            holder = new HeartTipViewHolder(layout);
        }
        else {
            View view = inflater.inflate(R.layout.item_heart, parent, false);
            // The heart type is passed to the holder so toggle visibility and icon are set once,
            // when the view is created, not on every bind.
            holder = new HeartViewHolder(view, type);
        }

        return holder;
    }

    @Override
    protected void bindItemView(RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == 1) {
            // 提示升级会员的 不适用事件
        }
        else {
            final HeartViewHolder vh = (HeartViewHolder)holder;
            // getUser accounts for the tip row, so for non-member type-0 lists the user at
            // position 2 is the list's second entry.
            final User user = getUser(position);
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
            // Type 1 counts only heartState 3 as checked, while type 2 counts 1 or 3; type 0
            // leaves the toggle alone because its holder hides it.
            if (type == 1) {
                vh.heartCheck.setChecked(user.getHeartState() == 3);
            }
            else if (type == 2) {
                vh.heartCheck.setChecked(user.getHeartState() == 1
                        || user.getHeartState() == 3);
            }

            // A fresh listener is set on every bind, so a recycled holder reports the user and
            // position it currently shows.
            vh.heartCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(user, v, position);
                    }
                }

            });

            // A non-empty image URL is loaded at 38dp square through ImageRequest; otherwise the
            // placeholder is loaded so a recycled view does not keep the previous user's photo.
            if (StringUtils.isNotEmpty(user.getImgUrl())) {
                ImageRequest request = new ImageRequest(user.getImgUrl(), DensityUtils.dpToPx(38.0F),
                        DensityUtils.dpToPx(38.0F));

                ((HeartViewHolder)vh).photo.loadUrl(request.getFinalUrl());
            }
            else {
                ((HeartViewHolder)vh).photo.loadResource(R.drawable.ic_item_head_bg);
            }

            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (childClickListener != null) {
                        childClickListener.onItemChildClick(user, v, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemType(int position) {
        // Example: type 0, a non-member viewer and position 1 return 1 (the tip row); every other
        // combination returns 0.
        if (type == 0) {
            if (currentUser != null && !currentUser.isMember()) {
                if (position == 1) {
                    // 老虎心 的默认CELL
                    return 1;
                }
            }
        }

        return 0;
    }

    @Override
    public long getDataItemId(int position) {
        long id = 0;
        // With no data the base class supplies the id; data rows use the user's recycler model id
        // and the tip row falls back to the base id.
        if (getDataCount() == 0) {
            id = super.getDataItemId(position);
        }
        else {
            if (getItemType(position) == 0) {
                id = getUser(position).getRecyclerModelId();
            }
            else {
                id = super.getDataItemId(position);
            }

        }

        return id;
    }

    public User getUser(int position) {
        // Without a viewer or list, a blank User is returned so callers reading its fields do not
        // get null.
        if (currentUser == null || users == null) {
            return new User();
        }
        // Example with users [A, B] and a non-member viewer: position 0 gives A, position 1 gives
        // null for the tip row, and position 2 gives B.
        if (type == 0 && !currentUser.isMember()) {
            // 老虎心 的默认CELL
            return position == 0 ? users.get(position) : position == 1 ? null : users.get(position - 1);
        }

        // With no tip row, adapter positions match list indices one to one.
        return currentUser.isMember() ? users.get(position) : users.get(position);
    }

    @Override
    public int getDataCount() {
        int itemCount = 0;

        if (currentUser != null && users != null) {
            itemCount = users.size();

            // The tip row is added only when there are more than one user: one user gives a count
            // of 1, so position 1 is never asked for, while two users give 3.
            if (type == 0 && !currentUser.isMember()) {
                if (itemCount > 1) {
                    // 老虎心 的默认CELL
                    itemCount++;
                }
            }
        }

        return itemCount;
    }

    private static class HeartTipViewHolder extends RecyclerView.ViewHolder {
        public HeartTipViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class HeartViewHolder extends RecyclerView.ViewHolder {

        private AdoreImageView photo;
        private TextView nick;
        private TextView city;
        private TextView age;
        private TextView income;
        private TextView time;
        private CheckedTextView heartCheck;
        private int relation;

        /**
         * Looks up the row's views once and fixes the toggle's look by heart type; rounded photo
         * options and a placeholder image are set before any bind.
         */
        public HeartViewHolder(View v, int heartType) {
            super(v);
            relation = heartType;
            photo = (AdoreImageView)v.findViewById(R.id.iv_photo);
            photo.setOptionsByName(ImageShape.ROUND_MINI_RECT);
            nick = (TextView)v.findViewById(R.id.tv_nick);
            city = (TextView)v.findViewById(R.id.tv_city);
            age = (TextView)v.findViewById(R.id.tv_age);
            income = (TextView)v.findViewById(R.id.tv_income);
            time = (TextView)v.findViewById(R.id.tv_time);
            heartCheck = (CheckedTextView)v.findViewById(R.id.check_heart);
            photo.setImageResource(R.drawable.ic_item_head_bg);

            if (heartType == 0) {
                heartCheck.setVisibility(View.GONE);
            }
            else {
                heartCheck.setVisibility(View.VISIBLE);
                // Any type other than 1 here, such as 2, gets the from-me icon, drawn below the
                // toggle text.
                int drawableId = (heartType == 1 ? R.drawable.ic_heart_both : R.drawable.ic_heart_from_me);
                heartCheck.setCompoundDrawablesWithIntrinsicBounds(null, null, null, App.context.getResources().getDrawable(
                        drawableId));
            }
        }

    }
}
