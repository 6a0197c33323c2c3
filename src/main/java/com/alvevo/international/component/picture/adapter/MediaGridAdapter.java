/*
 * Lays out a four-column media grid grouped under day headers, with an optional camera tile, and
 * tracks which media the user has picked. refreshItems flattens the medias list into items,
 * inserting a PictureClassify header wherever the day changes. getItemViewType and
 * onBindViewHolder then map adapter positions onto items, reserving position 1 for the camera.
 * Taps either open a preview through OnMediaActionListener or run toggleSelect. toggleSelect keeps
 * selectedMedias under maxCount, keeps numbering consistent through renumberSelected, and reports
 * every change through onSelectionChanged.
 */
package com.alvevo.international.component.picture.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.base.adapter.BaseRecyclerAdapter;
import com.alvevo.international.component.imageloader.ImageOptions;
import com.alvevo.international.component.imageloader.url.ImageUrlUtils;
import com.alvevo.international.component.picture.model.IPicture;
import com.alvevo.international.component.picture.model.PictureClassify;
import com.alvevo.international.component.picture.model.PictureMedia;
import com.alvevo.international.util.DateUtils;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.AnimationLoader;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.image.AdoreImageView;
import com.alvevo.international.widget.toast.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class MediaGridAdapter extends BaseRecyclerAdapter {

    /**
     * A quarter of the screen width, passed to each cell's image options as its width and height.
     */
    private final int itemSize = ViewUtils.getAppScreenWidth() / 4;
    private Context context;
    private boolean showCamera = true;
    /**
     * Flat list of day headers and media. An item at index i is shown at adapter position i when i
     * is 0, and at i + 1 otherwise while the camera is shown.
     */
    private List<IPicture> items = new ArrayList<>();
    /**
     * Source list in display order; preview clicks report an index into this list, not an adapter
     * position.
     */
    private List<PictureMedia> medias = new ArrayList<>();
    /**
     * Stored by reference in setSelectedMedias, so toggleSelect adds to and removes from the
     * caller's own list. Entries are matched by path, not identity.
     */
    private List<PictureMedia> selectedMedias = new ArrayList<>();
    private OnMediaActionListener listener;
    /**
     * Mode 2 hides the check area and makes every tap on a cell open the preview.
     */
    private int mode = 1;
    private boolean enablePreview;
    private boolean enableVideoPreview = false;
    private int maxCount;
    private int selectedBackgroundRes;
    private boolean numbered;

    public MediaGridAdapter(Context context, RecyclerView recyclerView, boolean showCamera, int maxCount, int mode
            , boolean enablePreview, boolean enableVideoPreview, int selectedBackgroundRes, boolean numbered) {
        super(context, recyclerView);

        this.context = context;
        this.mode = mode;
        this.showCamera = showCamera;
        this.maxCount = maxCount;
        this.enablePreview = enablePreview;
        this.enableVideoPreview = enableVideoPreview;
        this.selectedBackgroundRes = selectedBackgroundRes;
        this.numbered = numbered;

        // This header is discarded once refreshItems runs, which rebuilds items from scratch.
        if (this.showCamera) {
            items.add(new PictureClassify(DateUtils.getStartOfDay(System.currentTimeMillis()).getTime()));
        }
    }

    /**
     * Copies the number from the selected entry with the same path onto the displayed media,
     * because the bound object may be a different instance. Unselected cells get an empty label.
     */
    private void showNumber(MediaViewHolder holder, PictureMedia image) {
        holder.checkBox.setText("");
        for (PictureMedia media : selectedMedias) {
            if (media.getPath().equals(image.getPath())) {
                image.setNum(media.getNum());
                holder.checkBox.setText(String.valueOf(image.getNum()));
            }
        }
    }

    /**
     * Reads the current state from the check box's selected flag, which setCheckedState keeps in
     * step with selectedMedias.
     */
    private void toggleSelect(MediaViewHolder holder, PictureMedia image) {
        boolean isSelected = holder.checkBox.isSelected();
        // Deselecting is always allowed; selecting is refused once the list holds maxCount
        // entries.
        if (selectedMedias.size() < maxCount || isSelected) {
            if (isSelected) {
                // Removes only the first entry with a matching path, then stops, so the loop never
                // continues over a list it has just changed.
                for (PictureMedia media : selectedMedias) {
                    if (media.getPath().equals(image.getPath())) {
                        selectedMedias.remove(media);
                        renumberSelected();
                        break;
                    }
                }
                // The remaining selections may have new numbers, so each of their cells is
                // redrawn. An item index above 0 maps to adapter position index + 1 with the
                // camera shown, which is the offset added here.
                for (PictureMedia media : selectedMedias) {
                    int index = items.indexOf(media);
                    if (index >= 0) {
                        notifyItemChanged((showCamera ? 1 : 0) + index);
                    }
                }
            } else {
                selectedMedias.add(image);

                // The new entry takes the next number: with two already selected, it becomes 3.
                image.setNum(selectedMedias.size());
            }

            notifyItemChanged(holder.getAdapterPosition());
            // Animates only on a user toggle; binds pass false.
            setCheckedState(holder, !isSelected, true);
            if (listener != null) {
                listener.onSelectionChanged(selectedMedias);
            }
        } else {
            // Shown after 50 ms, with maxCount filled into the message.
            ToastHelper.showErrorDelayed(context.getString(R.string.picture_message_max_num, maxCount), 50L);
        }
    }

    @Override
    public int getItemCount() {
        // One extra position for the camera tile, which has no entry in items.
        return showCamera ? items.size() + 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // with the camera shown, position 1 is the camera tile and later positions are shifted by one
        if (!showCamera || (items.size() != 0 && position != 1)) {
            // With the camera shown, position 0 reads items[0], position 1 is the camera, and
            // position 5 reads items[4].
            int index = showCamera && position > 1 ? (position - 1) : position;
            IPicture item = items.get(index);

            return item instanceof PictureClassify ? 3 : 2;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            View itemView = inflater.inflate(R.layout.item_picture_camera, parent, false);
            holder = new CameraViewHolder(itemView);
        } else if (viewType == 3) {
            // DateViewHolder reads child 0 as the date text, so the TextView must stay the first
            // child.
            LinearLayout layout = new LinearLayout(context);
            TextView timeView = new TextView(context);
            timeView.setTextAppearance(context, R.style.font_black);
            timeView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.addView(timeView);
            layout.setBackgroundColor(context.getResources().getColor(R.color.gray_line));
            layout.setPadding(DensityUtils.dp2px(15F), DensityUtils.dp2px(4F), DensityUtils.dp2px(15F), DensityUtils.dp2px(4F));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, DensityUtils.dp2px(1F), 0, DensityUtils.dp2px(1F));
            layout.setLayoutParams(layoutParams);
            holder = new DateViewHolder(layout);
        } else {
            View itemView = inflater.inflate(R.layout.item_picture_image, parent, false);
            holder = new MediaViewHolder(itemView);
        }
        return holder;
    }

    /**
     * Rounds to whole seconds before splitting. For example, 125400 ms gives 125 s, so "02:05".
     * Minutes are padded to two digits but not capped, so 100 minutes gives "100:00".
     */
    public String formatDuration(long milliSec) {
        long minute = Math.round(milliSec / 1000D) / 60;
        long second = Math.round(milliSec / 1000D) % 60;
        String strMinute = minute < 10 ? "0" + minute : minute + "";
        String strSecond = second < 10 ? "0" + second : second + "";
        return strMinute + ":" + strSecond;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder parent, int position) {
        int viewType = getItemViewType(position);
        IPicture item = null;

        // The camera tile has no backing item, so item stays null for it.
        if (viewType != 1) {
            item = items.get(showCamera && position > 1 ? (position - 1) : position);
        }

        if (viewType == 1) {
            CameraViewHolder holder = (CameraViewHolder) parent;
            holder.cameraView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCameraClick();
                }
            });
        } else if (viewType == 3) {
            DateViewHolder holder = (DateViewHolder) parent;

            PictureClassify classify = (PictureClassify) item;
            holder.dateText.setText(StringUtils.formatDay(classify.getLastUpdateAtDay()));
        } else {
            MediaViewHolder holder = (MediaViewHolder) parent;

            PictureMedia image = (PictureMedia) item;
            // Saves where this media is drawn so renumberSelected can redraw exactly this cell
            // later.
            image.position = holder.getAdapterPosition();
            int type = image.getType();

            holder.checkBox.setBackgroundResource(selectedBackgroundRes);
            if (mode == 2) {
                holder.checkLayout.setVisibility(View.INVISIBLE);
            } else {
                holder.checkLayout.setVisibility(View.VISIBLE);
            }
            if (numbered) {
                showNumber(holder, image);
            }
            // Binding restores the checked look without the pop-in animation.
            setCheckedState(holder, isSelected(image), false);

            if (type == 2) {
                long duration = image.getDuration();
                holder.durationLayout.setVisibility(View.VISIBLE);
                holder.durationText.setText(App.getResString(R.string.str_duration) + "\uff1a" + formatDuration(duration));
            } else {
                holder.durationLayout.setVisibility(View.INVISIBLE);
            }

            holder.image.setShowImageFrom(false);
            holder.image.setKeepImageOnRetry(true);

            String url = image.getPath();
            holder.image.displayImage(type == 2 ? ImageUrlUtils.getVideoThumbnailUri(url) : url);

            // With previews enabled, a tap on the whole cell may open a preview, so the check area
            // gets its own toggle listener. Otherwise the cell tap below handles selection.
            if (enablePreview || enableVideoPreview) {
                holder.checkLayout.setOnClickListener(v -> {
                    toggleSelect(holder, image);
                });
            }
            holder.itemView.setOnClickListener(v -> {
                ViewUtils.disableClickTemporarily(v);

                // Videos (type 2) open the preview in mode 2 or when video preview is on, and
                // images (type 1) in mode 2 or when image preview is on. Every other tap,
                // including any with no listener set, toggles selection.
                if ((type == 2) && ((mode == 2) || enableVideoPreview) && listener != null) {
                    // The index comes from medias.indexOf, so it is -1 if this media is not in
                    // medias.
                    listener.onMediaClick(image, medias.indexOf(image), holder.image);
                } else if ((type == 1) && ((mode == 2) || enablePreview) && listener != null) {
                    listener.onMediaClick(image, medias.indexOf(image), holder.image);
                } else {
                    toggleSelect(holder, image);
                }
            });
        }

        // Each cell is labelled with its day; the camera tile borrows the day of the first item.
        if (item != null) {
            parent.itemView.setContentDescription(String.valueOf(item.getLastUpdateAtDay()));
        } else {
            parent.itemView.setContentDescription(String.valueOf(items.get(0).getLastUpdateAtDay()));
        }

        // Day headers are tagged 0 and every other cell 1, except position 0, which is always
        // tagged 1.
        if (position == 0) {
            parent.itemView.setTag(1);
        } else {
            if (getItemViewType(position) == 3) {
                parent.itemView.setTag(0);
            } else {
                parent.itemView.setTag(1);
            }
        }
    }

    /**
     * Sets the only listener, which receives media clicks, selection changes and camera taps.
     */
    public void setLongClickListener(OnMediaActionListener listener) {
        this.listener = listener;
    }

    /**
     * Updates the check box state and also re-tints the image, so call it whenever selection
     * changes.
     */
    public void setCheckedState(MediaViewHolder holder, boolean checked, boolean doAnim) {
        holder.checkBox.setSelected(checked);

        if (checked) {
            if (doAnim) {
                Animation animation = AnimationLoader.loadAnimation(context, R.anim.modal_in);
                if (animation != null) {
                    holder.checkBox.startAnimation(animation);
                }
            }
            // Checked cells get the stronger of the two tints.
            holder.image.setColorFilter(0x80000000, PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.image.setColorFilter(0x20000000, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Keeps the list reference and rebuilds the header and media items from it.
     */
    public void setMedias(List<PictureMedia> medias) {
        this.medias = medias;
        refreshItems();
    }

    /**
     * Compares by path, so a reloaded media object still counts as selected.
     */
    public boolean isSelected(PictureMedia media) {
        for (PictureMedia m : selectedMedias) {
            if (m.getPath().equals(media.getPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Redraws every cell, renumbers and notifies the listener, so callers don't need to do it
     * themselves.
     */
    public void setSelectedMedias(List<PictureMedia> selectedMedias) {
        this.selectedMedias = selectedMedias;

        notifyChanged();
    }

    /**
     * Rebuilding is needed because the leading header and the position offset both depend on this
     * flag.
     */
    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
        refreshItems();
    }

    /**
     * Runs in order over medias. With the camera shown and days [today, today, D1, D2], this gives
     * [header today, m, m, header D1, m, header D2, m]. Headers appear only where consecutive
     * media differ in day, so a day that appears again later gets a second header.
     */
    public void refreshItems() {
        items.clear();
        long lastUpdateAtDay = -1;
        // Starting at today's date means today's media share the camera's header; without the
        // camera, the -1 start forces a header before the first media.
        if (showCamera) {
            lastUpdateAtDay = DateUtils.getStartOfDay(System.currentTimeMillis()).getTime();
            items.add(new PictureClassify(lastUpdateAtDay));
        }

        for (PictureMedia media : medias) {
            if (media.getLastUpdateAtDay() != lastUpdateAtDay) {
                lastUpdateAtDay = media.getLastUpdateAtDay();
                items.add(new PictureClassify(media.getLastUpdateAtDay()));
            }
            items.add(media);
        }

        // Reached only with the camera hidden and no media. The lone header uses the current time
        // rather than the start of the day.
        if (items.size() == 0) {
            items.add(new PictureClassify(System.currentTimeMillis()));
        }
        notifyAllChanged();
    }

    /**
     * Redraws every cell first, then renumbers, then passes the current selection to the listener.
     */
    public void notifyChanged() {
        notifyAllChanged();

        renumberSelected();

        if (listener != null) {
            listener.onSelectionChanged(selectedMedias);
        }
    }

    public List<PictureMedia> getSelectedMedias() {
        return selectedMedias;
    }

    public List<PictureMedia> getMedias() {
        return medias;
    }

    public List<IPicture> getItems() {
        return items;
    }

    /**
     * Does nothing unless numbering is on. Otherwise it renumbers in selection order, so after
     * removing the second of three, the others become 1 and 2.
     */
    public void renumberSelected() {
        if (numbered) {
            int size = selectedMedias.size();
            for (int i = 0; i < size; i++) {
                PictureMedia mediaBean = selectedMedias.get(i);
                mediaBean.setNum(i + 1);
                // Uses the position saved at the last bind, so a media never bound yet redraws
                // whatever position its field holds.
                notifyItemChanged(mediaBean.position);
            }
        }
    }

    /**
     * Holds the image, check box, check area and duration views of one media cell, and sets its
     * image options.
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder {

        AdoreImageView image;
        TextView checkBox;
        LinearLayout checkLayout;
        TextView durationText;
        RelativeLayout durationLayout;

        public MediaViewHolder(View itemView) {
            super(itemView);
            image = (AdoreImageView) itemView.findViewById(R.id.picture);
            image.getOptions()
                    .a(ImageOptions.NO_PLACEHOLDER)
                    .b(ImageOptions.NO_PLACEHOLDER)
                    .c(ImageOptions.NO_PLACEHOLDER)
                    .a(false)
                    .e(true)
                    .a(itemSize, itemSize)
                    .c(itemSize, itemSize)
                    .d(true)
                    .b(itemSize, itemSize);

            checkBox = (TextView) itemView.findViewById(R.id.check);
            checkLayout = (LinearLayout) itemView.findViewById(R.id.ll_check);
            durationText = (TextView) itemView.findViewById(R.id.tv_duration);
            durationLayout = (RelativeLayout) itemView.findViewById(R.id.rl_duration);
        }
    }

    public class CameraViewHolder extends RecyclerView.ViewHolder {

        View cameraView;

        public CameraViewHolder(View itemView) {
            super(itemView);
            cameraView = itemView;
        }
    }

    /**
     * Header cell built in code by onCreateViewHolder rather than inflated.
     */
    private class DateViewHolder extends RecyclerView.ViewHolder {

        private TextView dateText;

        public DateViewHolder(ViewGroup itemView) {
            super(itemView);
            dateText = (TextView) itemView.getChildAt(0);
        }
    }

    /**
     * Callbacks to the host screen; onSelectionChanged receives the live selection list, not a
     * copy.
     */
    public interface OnMediaActionListener {

        void onMediaClick(PictureMedia media, int position, View clickedView);

        void onSelectionChanged(List<PictureMedia> selectedMedias);

        void onCameraClick();
    }
}
