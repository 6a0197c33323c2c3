/*
 * Lists the users who gave a particular gift, with a header row for the gift placed ahead of the
 * givers. Position 0 is view type 0, the header showing the received gift's count and icon. Every
 * other position p is type 1 and binds givers.get(p - 1), so the data count is the number of
 * givers plus one. A giver row shows the nick with a member badge, age, timestamp and avatar, and
 * tapping it opens that sender's profile. Rows whose sender is null stay in the list but are
 * hidden with GONE.
 */
package com.alvevo.international.business.msg.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.base.adapter.LoadMoreRecyclerAdapter;
import com.alvevo.international.business.user.ui.OthersCenterActivity;
import com.alvevo.international.component.imageloader.ImageOptions;
import com.alvevo.international.component.imageloader.ImageRequest;
import com.alvevo.international.component.imageloader.ImageShape;
import com.alvevo.international.model.bean.GiverBean;
import com.alvevo.international.model.bean.ReceiverGiftBean;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.image.AdoreImageView;

import java.util.List;

public class GiftGiverAdapter extends LoadMoreRecyclerAdapter {


    private final List<GiverBean> givers;
    /**
     * Must be non-null because the header row reads its count and its gift icon.
     */
    private final ReceiverGiftBean receiverGift;

    public GiftGiverAdapter(Context context, RecyclerView recyclerView, List<GiverBean> givers, @NonNull ReceiverGiftBean receiverGift) {
        super(context, recyclerView);
        this.givers = givers;
        this.receiverGift = receiverGift;
    }

    @Override
    protected RecyclerView.ViewHolder createItemView(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View itemView;
        // The type numbers here match getItemType: 0 for the header layout, anything else for a
        // giver row.
        if (viewType == 0) {
            itemView = inflater.inflate(R.layout.item_center_gift, parent, false);
            holder = new GiftHeaderHolder(itemView);
        } else {
            itemView = inflater.inflate(R.layout.item_gift_giver, parent, false);
            holder = new GiverHolder(itemView);
        }
        return holder;
    }

    @Override
    protected void bindItemView(RecyclerView.ViewHolder holder, int position) {
        int type = holder.getItemViewType();
        if (type == 0) {
            final GiftHeaderHolder headerHolder = (GiftHeaderHolder) holder;
            // The unit_gift format string receives the received gift count.
            headerHolder.title.setText(App.formatString(R.string.unit_gift, receiverGift.getCount()));
            headerHolder.cover.displayImage(receiverGift.getGift().getIconUrl());
        } else {
            final GiverHolder itemHolder = (GiverHolder) holder;
            // Shifted by one for the header, so position 1 maps to givers index 0.
            final GiverBean giver = givers.get(position - 1);
            final User sender = giver.getSender();
            if (sender == null) {
                // A hidden row still takes a position. VISIBLE is set again in the other branch
                // because holders are recycled between rows.
                itemHolder.itemView.setVisibility(View.GONE);
            } else {
                itemHolder.itemView.setVisibility(View.VISIBLE);
                itemHolder.nick.setText(sender.getNick());
                // Leaving the drawable null for non-members clears any badge a recycled row was
                // showing.
                Drawable nickDrawable = null;
                if (sender.isMember()) {
                    nickDrawable = context.getResources().getDrawable(R.drawable.ic_plus_v_new);
                }
                itemHolder.nick.setCompoundDrawablesWithIntrinsicBounds(null,null,nickDrawable,null);
                // The city field is always hidden in this list.
                itemHolder.city.setVisibility(View.GONE);
                itemHolder.age.setText(App.formatString(R.string.unit_age_, sender.getAge()));
                itemHolder.time.setText(StringUtils.formatTimestamp(giver.getTimestamp()));
                if (StringUtils.isNotEmpty(sender.getImgUrl())) {
                    // The avatar is requested at 38dp square through the request's final URL; an
                    // empty image URL falls back to a placeholder resource.
                    final ImageRequest ir = new ImageRequest(sender.getImgUrl(), DensityUtils.dp2px(38f), DensityUtils.dp2px(38f));
                    itemHolder.photo.displayImage(ir.getFinalUrl());
                } else {
                    itemHolder.photo.displayResourceImage(R.drawable.ic_item_head_bg);
                }
                itemHolder.itemView.setOnClickListener(v -> {
                    Intent intent = new Intent(context, OthersCenterActivity.class);
                    intent.putExtra("user", sender);
                    intent.putExtra("isrefresh", true);
                    // SINGLE_TOP reuses a profile screen already at the top of the stack instead
                    // of stacking another one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                    ((BaseActivity) context).fadeRightTransition();
                });
            }
        }
    }

    @Override
    public int getItemType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getDataCount() {
        // The givers list must be non-null. The extra one keeps the header showing even when there
        // are no givers.
        return givers.size() + 1;
    }

    private static class GiverHolder extends RecyclerView.ViewHolder {

        private AdoreImageView photo;
        private TextView nick, city, age, time;

        public GiverHolder(View itemView) {
            super(itemView);
            photo = (AdoreImageView) itemView.findViewById(R.id.iv_photo);
            photo.setOptionsByName(ImageShape.ROUND_MINI_RECT);
            nick = (TextView) itemView.findViewById(R.id.tv_nick);
            city = (TextView) itemView.findViewById(R.id.tv_city);
            age = (TextView) itemView.findViewById(R.id.tv_age);
            time = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    private class GiftHeaderHolder extends RecyclerView.ViewHolder {

        private final TextView title;
        private final AdoreImageView cover;

        public GiftHeaderHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            // getDimension returns pixels, so the size is applied in PX units.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX,title.getContext().getResources().getDimension(R.dimen.text_size_14));
            cover = (AdoreImageView) itemView.findViewById(R.id.iv_cover);
            ViewGroup.LayoutParams lp = cover.getLayoutParams();
            lp.height = DensityUtils.dp2px(120f);
            cover.setLayoutParams(lp);
            // The cover height is fixed at 120dp, and images are decoded at up to twice that in
            // each direction.
            cover.getOptions()
                    .setMaxSize(lp.height * 2, lp.height * 2)
                    .setErrorImage(ImageOptions.NO_PLACEHOLDER);
        }
    }
}
