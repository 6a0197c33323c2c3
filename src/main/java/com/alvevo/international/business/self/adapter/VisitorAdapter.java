/*
 * Binds visitor users into item_visitor rows for a LoadMoreRecyclerAdapter, which asks this class
 * for the data count, data item ids and item views. Each row shows nick, age, income, time and an
 * avatar sized to 38 dp, with the city view hidden. Taps and long presses pass the User and its
 * bind-time position to the listeners inherited from the base adapter.
 */
package com.alvevo.international.business.self.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alvevo.international.R;
import com.alvevo.international.base.adapter.LoadMoreRecyclerAdapter;
import com.alvevo.international.component.imageloader.ImageRequest;
import com.alvevo.international.component.imageloader.ImageShape;
import com.alvevo.international.global.GlobalState;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ProfileUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.image.AdoreImageView;

import java.util.List;

public class VisitorAdapter extends LoadMoreRecyclerAdapter{
    /**
     * The caller's list is stored as given, so items the caller adds to that list are the ones
     * bound and counted.
     */
    private  List<User> users = null;
    private GlobalState globalState;

    public VisitorAdapter(Context context, RecyclerView recyclerView,List<User> users){
        super(context,recyclerView);
        this.users = users;
    }

    public void setGlobalState(GlobalState globalState) {
        this.globalState = globalState;
    }

    @Override
    protected RecyclerView.ViewHolder createItemView(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_visitor, parent, false);
        return new VisitorViewHolder(view);
    }

    @Override
    protected void bindItemView(RecyclerView.ViewHolder holder, int position) {
        VisitorViewHolder viewHolder = (VisitorViewHolder) holder;
        User user = users.get(position);
        viewHolder.nickView.setText(user.getNick());
        // The city view is hidden on every bind, whatever the user holds.
        viewHolder.cityView.setVisibility(View.GONE);
        // The age goes into the unit_age string as text; age 25 is passed as "25".
        viewHolder.ageView.setText(context.getResources().getString(R.string.unit_age, String.valueOf(user.getAge())));
        viewHolder.incomeView.setText(context.getResources().getString(R.string.prefix_income,ProfileUtils.getIncomeName(user.getIncome())));
        viewHolder.timeView.setText(StringUtils.formatTime(user.getActionTime()));
        // A non-empty URL is wrapped in an ImageRequest for a 38 x 38 dp image and its final URL
        // is loaded. An empty URL shows the default head drawable, so a recycled row never keeps
        // the previous user's avatar.
        if(StringUtils.isNotEmpty((CharSequence) user.getImgUrl())){
            ImageRequest imageRequest = new ImageRequest(user.getImgUrl(), DensityUtils.dp(38.0F), DensityUtils.dp(38.0F));
            viewHolder.avatarView.loadImage(imageRequest.getFinalUrl());
        }else{
            viewHolder.avatarView.loadImageResource(R.drawable.ic_item_head_bg);
        }
        viewHolder.itemView.setOnClickListener(v -> {
            if(childClickListener != null){
                // position is the one captured when this row was bound, not a value read at tap
                // time.
                childClickListener.onItemChildClick(user,viewHolder.itemView,position);
            }
        });
        viewHolder.itemView.setOnLongClickListener(v -> {
            if(longClickListener != null){
                longClickListener.onItemLongClick(user,viewHolder.itemView,position);
                // The long press is consumed, so the normal click does not also fire on release.
                return true;
            }
            // With no long-click listener the press stays unconsumed, so the normal click fires on
            // release.
            return false;
        });
    }

    @Override
    public long getDataItemId(int position) {
        // With no data, the base class supplies the id. Otherwise the user's own model id is used,
        // e.g. position 3 gives users.get(3).getRecyclerModelId().
        if(getDataCount() == 0){
            return super.getDataItemId(position);
        }
        return users.get(position).getRecyclerModelId();
    }

    @Override
    public int getDataCount() {
        // A null list counts as empty, so the base adapter sees 0 data items instead of failing.
        return users == null ? 0 : users.size();
    }

    private static class VisitorViewHolder extends RecyclerView.ViewHolder{
        private AdoreImageView avatarView;
        private TextView nickView;
        private TextView cityView;
        private TextView ageView;
        private TextView incomeView;
        private TextView timeView;
        public VisitorViewHolder(View view){
            super(view);
            avatarView = (AdoreImageView) view.findViewById(R.id.iv_photo);
            // The rounded shape is set once per holder, so binding only has to load the image.
            avatarView.setOptionsByName(ImageShape.ROUND_MINI_RECT);
            nickView = (TextView) view.findViewById(R.id.tv_nick);
            cityView = (TextView) view.findViewById(R.id.tv_city);
            ageView = (TextView) view.findViewById(R.id.tv_age);
            incomeView = (TextView) view.findViewById(R.id.tv_income);
            timeView = (TextView) view.findViewById(R.id.tv_time);

        }
    }
}
