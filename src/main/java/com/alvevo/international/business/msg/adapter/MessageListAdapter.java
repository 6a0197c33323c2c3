package com.alvevo.international.business.msg.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.base.adapter.HeaderFooterRecyclerAdapter;
import com.alvevo.international.business.msg.ui.ChatActivity;
import com.alvevo.international.component.imageloader.ImageRequest;
import com.alvevo.international.component.imageloader.ImageShape;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.message.MessageListItem;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.font.EmojiTextView;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.image.AdoreImageView;

import java.util.List;

/**
 * 
 * 类名称：MessageListAdapter 类描述：聊天列表adapter
 */
public class MessageListAdapter extends HeaderFooterRecyclerAdapter {

    /**
     * Kept by reference. A null list counts as empty.
     */
    private List<MessageListItem> items = null;
    private int summaryWidth = -1;

    public MessageListAdapter(Context context, RecyclerView recyclerView, List<MessageListItem> items) {
        super(context, recyclerView);
        this.items = items;
        // Width available to the summary is the screen width minus 140dp. For example, a 1080px
        // screen at 3x density gives 1080 − 420 = 660px. It is computed once at construction.
        this.summaryWidth = ViewUtils.getAppScreenWidth() - DensityUtils.dpToPx(140.0F);
    }

    /**
     * Shows the state prefix followed by the content, with the span covering only the prefix.
     * States other than 1, 2 and 3 get an empty prefix.
     */
    private void bindSummary(TextView summary, MessageListItem item) {
        String prefix = "";
        // 1: draft, 2: sending, 3: send failed
        switch (item.getState()) {
            case 1:
                prefix = App.getResString(R.string.str_chat_state_draft);
                break;
            case 2:
                prefix = App.getResString(R.string.str_chat_state_send_ing);
                break;
            case 3:
                prefix = App.getResString(R.string.str_chat_state_send_error);
                break;
            default:
                break;
        }

        String orginalSummary = item.getContent();
        SpannableString ss = new SpannableString(prefix + orginalSummary);
        ForegroundColorSpan blue = new ForegroundColorSpan(0xFFFB5233);
        ss.setSpan(blue, 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // EmojiTextView is handed the precomputed width together with the text. Other TextViews
        // just get the text.
        if (summary instanceof EmojiTextView) {
            ((EmojiTextView)summary).setEllipsizedText(ss, summaryWidth);
        }
        else {
            summary.setText(ss);
        }
    }

    @Override
    protected RecyclerView.ViewHolder createItemView(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.item_msg, parent, false);

        return new MessageViewHolder(view);
    }

    @Override
    protected void bindItemView(RecyclerView.ViewHolder holder, final int position) {
        final MessageViewHolder vh = (MessageViewHolder)holder;
        final MessageListItem item = items.get(position);
        // A null entry leaves the recycled holder as it was.
        if (item != null) {
            final User user = item.getUser();
            String nick = user.getNick();
            // Customer service falls back to the fixed label only when its nick is empty.
            if (TextUtils.isEmpty(nick) && ChatActivity.isCustomerService(user)) {
                vh.nick.setText(R.string.str_service);
            }
            else {
                vh.nick.setText(nick);
            }
            bindSummary(vh.summary, item);
            vh.time.setText(StringUtils.formatMessageTime(item.getCreateTime()));
            vh.count.setText(StringUtils.formatCount(item.getUnreadCount()));
            // INVISIBLE rather than GONE keeps the badge space, so rows line up whether or not
            // there are unread messages. The gift marker works the same way.
            vh.count.setVisibility(item.getUnreadCount() > 0 ? View.VISIBLE : View.INVISIBLE);
            vh.giftNotify.setVisibility(item.getGiftUnreadCount() > 0 ? View.VISIBLE : View.INVISIBLE);

            // Customer service always uses the bundled icon, even if it has an image URL.
            if (ChatActivity.isCustomerService(user)) {
                vh.photo.loadResource(R.drawable.ic_msg_customer_service);
            }
            else if (StringUtils.isNotEmpty(user.getImgUrl())) {
                ImageRequest request = new ImageRequest(user.getImgUrl(), DensityUtils.dpToPx(38.0F),
                        DensityUtils.dpToPx(38.0F));
                vh.photo.loadUrl(request.getFinalUrl());
            }
            else {
                vh.photo.loadResource(R.drawable.ic_item_head_bg);
            }
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (childClickListener != null) {
                        childClickListener.onItemChildClick(item, vh.itemView, position);
                    }
                }
            });
            // With a listener the long press is consumed, so the row click does not also fire.
            vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (longClickListener != null) {
                        longClickListener.onItemLongClick(item, vh.itemView, position);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public long getDataItemId(int position) {
        long id = 0;
        if (getDataCount() == 0) {
            id = super.getDataItemId(position);
        }
        else {
            id = items.get(position).getRecyclerModelId();
            // A model id of 0 falls back to the base id.
            if (id == 0) {
                id = super.getDataItemId(position);
            }
        }

        return id;
    }

    @Override
    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    private static class MessageViewHolder extends RecyclerView.ViewHolder {

        private AdoreImageView photo;
        private TextView nick;
        private TextView summary;
        private TextView time;
        private TextView count;
        private View giftNotify;

        public MessageViewHolder(View v) {
            super(v);
            photo = (AdoreImageView)v.findViewById(R.id.iv_photo);
            photo.setOptionsByName(ImageShape.ROUND_MINI_RECT);
            nick = (TextView)v.findViewById(R.id.tv_nick);
            summary = (TextView)v.findViewById(R.id.tv_summary);
            time = (TextView)v.findViewById(R.id.tv_time);
            count = (TextView)v.findViewById(R.id.tv_count);
            giftNotify = v.findViewById(R.id.iv_notify_gift);
        }
    }
}
