/*
 * Feeds a load-more list of events into rows that each show a rounded cover image, a date caption
 * in bold italic Baskerville and an optional status badge. The list passed to the constructor is
 * held by reference and read on every bind, count and id lookup, so callers change that list and
 * then notify the adapter. createItemView builds an EventHolder whose image options are fixed once
 * to the cover size. bindItemView then fills the holder for each position and forwards row clicks
 * to the inherited click listener.
 */
package com.alvevo.international.business.community.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.base.adapter.LoadMoreRecyclerAdapter;
import com.alvevo.international.component.imageloader.ImageOptions;
import com.alvevo.international.component.imageloader.ImageRequest;
import com.alvevo.international.component.imageloader.ImageShape;
import com.alvevo.international.model.bean.EventBean;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.image.AdoreImageView;

import java.util.List;

public class EventAdapter extends LoadMoreRecyclerAdapter {

    private List<EventBean> events = null;

    /**
     * Both sizes are computed once, when the class loads, from the screen width at that moment.
     * Covers fill the screen width and are 0.5777 of it high, truncated by the int cast: a 1080 px
     * wide screen gives 1080 × 0.5777 = 623.9, so 623 px.
     */
    public static final int coverWidth = ViewUtils.getAppScreenWidth();
    public static final int coverHeight = (int) (ViewUtils.getAppScreenWidth() * 0.5777);
    private final Typeface baskervilleFont;

    public EventAdapter(Context pContext, RecyclerView pRecyclerView, List<EventBean> pEvents) {
        super(pContext, pRecyclerView);
        events = pEvents;
        baskervilleFont = ViewUtils.getFontBaskerville(App.instance);
    }

    @Override
    protected RecyclerView.ViewHolder createItemView(final ViewGroup pParent, final int pViewType) {
        View _EventView = inflater.inflate(R.layout.item_event, pParent, false);
        EventHolder _EventHolder = new EventHolder(_EventView);

        return _EventHolder;
    }

    @Override protected void bindItemView(final RecyclerView.ViewHolder pHolder, final int pPosition) {

        EventHolder _Holder = (EventHolder) pHolder;

        final EventBean _EventBean = events.get(pPosition);

        // The caption is the event's creation time, formatted with the year.month.day pattern
        // between dashes, not a title text.
        _Holder.titleView.setText(StringUtils.formatTime(_EventBean.getCreateTime(), "- yyyy.MM.dd -"));

        _Holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(_EventBean, _Holder.itemView, pPosition);
                }
            }
        });

        int _EventStatus = _EventBean.getEventStatus();

        // Status 1 shows the new badge and status 2 the deprecated one. Any other value hides the
        // badge with INVISIBLE, which keeps its space. Each branch sets visibility because holders
        // are recycled between events.
        if (_EventStatus == 1) {
            _Holder.statusView.setVisibility(View.VISIBLE);
            _Holder.statusView.setImageResource(R.drawable.ic_event_new);
        } else if (_EventStatus == 2) {
            _Holder.statusView.setVisibility(View.VISIBLE);
            _Holder.statusView.setImageResource(R.drawable.ic_event_deprecated);
        } else {
            _Holder.statusView.setVisibility(View.INVISIBLE);
        }

        // The cover URL is built for the cover width and height, which match the resize set on the
        // holder's image options.
        ImageRequest _EventCoverRequest = new ImageRequest(_EventBean.getCover(), coverWidth, coverHeight);
        _Holder.photoView.load(_EventCoverRequest.getFinalUrl());
    }


    @Override
    public long getDataItemId(final int position) {
        // With no data the base id is used, so an empty or null list is never read.
        if (getDataCount() == 0) {
            return super.getDataItemId(position);
        }

        // The creation time doubles as the stable item id. A zero time falls back to the base id,
        // and two events with the same creation time get the same id.
        long itemId = events.get(position).getCreateTime();

        if (itemId == 0) {
            return super.getDataItemId(position);
        }

        return itemId;
    }

    @Override
    public int getDataCount() {
        return events == null ? 0 : events.size();
    }

    private class EventHolder extends RecyclerView.ViewHolder {
        private AdoreImageView photoView;
        private ImageView statusView;
        private TextView titleView;

        public EventHolder(View pItemView) {
            super(pItemView);

            // Image options are set once per holder, not on each bind: rounded corners, the
            // loading drawable as both placeholder and failure image, and decode and view size
            // equal to the cover size.
            photoView = (AdoreImageView) pItemView.findViewById(R.id.iv_event_photo);
            photoView.setOptionsByName(ImageShape.ROUND_RECT);
            photoView.getOptions()
                    .setPlaceholder(ImageOptions.LOADING_DRAWABLE)
                    .setFailureImage(ImageOptions.LOADING_DRAWABLE)
                    .setResize(coverWidth, coverHeight)
                    .setViewSize(coverWidth, coverHeight);
            statusView = (ImageView) pItemView.findViewById(R.id.iv_event_status);
            titleView = (TextView) pItemView.findViewById(R.id.tv_banner_title);
            titleView.setTypeface(baskervilleFont, Typeface.BOLD_ITALIC);
        }
    }
}
