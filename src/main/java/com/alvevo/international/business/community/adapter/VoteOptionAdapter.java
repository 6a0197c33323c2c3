/*
 * Edits the options of a vote. Each option row has a letter title, a text field and a drag handle,
 * and a final add row appears while fewer than four options exist. The adapter owns the option
 * list, starts it with two empty entries and keeps it in sync through a text watcher on each row,
 * so getOptions and getNonEmptyOptions return what the user typed. Dragging needs an
 * ItemTouchHelper stored as a tag on the RecyclerView under touch_helper; this class starts the
 * drag but does not attach the helper.
 */
package com.alvevo.international.business.community.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alvevo.international.R;
import com.alvevo.international.base.adapter.BaseRecyclerAdapter;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.SimpleTextWatcher;
import com.alvevo.international.widget.filter.NormalizeSpannedTextFilter;
import com.alvevo.international.widget.filter.WidthLimitFilter;
import com.alvevo.international.widget.font.EditText;
import com.alvevo.international.widget.font.TextView;

import java.util.ArrayList;
import java.util.List;

public class VoteOptionAdapter extends BaseRecyclerAdapter implements View.OnClickListener {

    private List<String> options = new ArrayList<String>();

    public VoteOptionAdapter(Context pContext, RecyclerView pRecyclerView) {
        super(pContext, pRecyclerView);
        for (int i = 0; i < 2; i++) {
            options.add("");
        }
        // Lets child views draw outside their own bounds instead of being clipped by the list.
        pRecyclerView.setClipChildren(false);

    }

    @Override
    public int getItemCount() {
        int count = options.size();

        // The count is the options plus an add row while there are fewer than four: 2 options give
        // 3 rows, and 4 options give 4 rows with no add row.
        return count < 4 ? count + 1 : count;
    }

    @Override
    public int getItemViewType(final int position) {
        return position >= options.size() ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup pParent, int pViewType) {

        RecyclerView.ViewHolder _ViewHolder;

        if (pViewType == 1) {
            View _OptionView = inflater.inflate(R.layout.item_vote, pParent, false);
            _ViewHolder = new OptionHolder(_OptionView) {
            };
        } else {

            // The add row is built in code, full width and 45 dp high, with an add icon and
            // padding. Its click is wired to this adapter at bind time.
            TextView _AddTextView = new TextView(context);
            _AddTextView.setBackgroundResource(R.drawable.btn_bg_white_light_gray);
            _AddTextView.setTextAppearance(context, R.style.font_gray_middle);
            _AddTextView.setGravity(Gravity.CENTER_VERTICAL);
            _AddTextView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_vote_add), null, null, null);
            _AddTextView.setCompoundDrawablePadding(DensityUtils.dp2px(10.0F));
            _AddTextView.setPadding(DensityUtils.dp2px(15.0F), DensityUtils.dp2px(10.0F), DensityUtils.dp2px(15.0F), DensityUtils.dp2px(10.0F));
            _AddTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(45.0F)));
            _AddTextView.setText(R.string.str_add_vote);

            _ViewHolder = new RecyclerView.ViewHolder(_AddTextView) {

            };
        }

        return _ViewHolder;

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder pHolder, final int pPosition) {

        final int viewType = getItemViewType(pPosition);
        if (viewType == 0) {

            // Clicking the add row runs onClick, which appends an empty option.
            pHolder.itemView.setOnClickListener(this);

        } else {
            final OptionHolder holder = (OptionHolder) pHolder;
            setTitle(holder, pPosition);

            final String option = options.get(pPosition);
            // setText fires the holder's text watcher, which writes the same text back into
            // options at this position.
            holder.contentEdit.setText(option);

            holder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // On touch down, the drag starts through the ItemTouchHelper found in the tag.
                    // Returning false leaves the event unconsumed for other handlers.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        final Object object = recyclerView.getTag(R.id.touch_helper);
                        if (object != null && object instanceof ItemTouchHelper) {
                            final ItemTouchHelper itemTouchHelper = (ItemTouchHelper) object;
                            itemTouchHelper.startDrag(pHolder);
                        }
                    }
                    return false;
                }
            });
        }
    }

    public void addOption(String option) {
        if (option == null) {
            option = "";
        }
        // Options past four are dropped, but the list is refreshed either way. A full refresh also
        // removes the add row when the fourth option arrives and updates every title.
        if (options.size() < 4) {
            options.add(option);
        }
        notifyDataSetChanged();
    }

    public void setTitle(RecyclerView.ViewHolder pHolder, int pPosition) {
        if (pHolder instanceof OptionHolder) {
            ((OptionHolder) pHolder).titleView.setText(context.getString(R.string.community_vote_title, StringUtils.indexToLetter(pPosition)));
        }
    }

    public List<String> getOptions() {
        // The live list is returned, not a copy, so changes made by callers act on the adapter's
        // data.
        return options;
    }

    /**
     * TextUtils.isEmpty skips only null and zero-length entries, so whitespace-only text is kept.
     * For example, ["A", "", "C"] gives ["A", "C"].
     */
    public List<String> getNonEmptyOptions() {
        List<String> _FillOptions = new ArrayList<String>();

        for (String _TempOption : options) {
            if(!TextUtils.isEmpty(_TempOption)){
                _FillOptions.add(_TempOption);
            }
        }
        return _FillOptions;
    }

    @Override public void onClick(View v) {
        addEmptyOption();
    }

    public void addEmptyOption(){
        addOption("");
    }

    class OptionHolder extends RecyclerView.ViewHolder {

        private View dragHandle;
        private TextView titleView;
        private EditText contentEdit;

        public OptionHolder(View pItemView) {
            super(pItemView);

            this.dragHandle = pItemView.findViewById(R.id.btn_drag);
            this.titleView = (TextView) pItemView.findViewById(R.id.tv_title);
            this.contentEdit = (EditText) pItemView.findViewById(R.id.et_vote_content);

            // Filters are added once per holder: the input is limited through WidthLimitFilter
            // with 12, and spanned text is normalized.
            contentEdit.addFilter(new WidthLimitFilter(12));
            contentEdit.addFilter(new NormalizeSpannedTextFilter());
            contentEdit.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(final Editable pEditable) {
                    super.afterTextChanged(pEditable);
                    // Each edit is stored at the holder's current adapter position, so the text
                    // follows its row after moves or refreshes.
                    options.set(OptionHolder.this.getAdapterPosition(), pEditable.toString());
                }
            });

            ViewUtils.addClearButton(contentEdit);

        }
    }
}
