/*
 * Feeds a RecyclerView with one row per album folder. Each row shows a cover thumbnail, the folder
 * name, its media count and, when the folder is checked, how many of its items are checked.
 * setFolders swaps in a new list and redraws every row. A tap on a row redraws all rows and then
 * hands the folder's name and images to the registered OnFolderClickListener, which decides what
 * to show next.
 */
package com.alvevo.international.component.picture.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvevo.international.R;
import com.alvevo.international.base.adapter.BaseRecyclerAdapter;
import com.alvevo.international.component.imageloader.ImageOptions;
import com.alvevo.international.component.imageloader.url.ImageUrlUtils;
import com.alvevo.international.component.picture.model.PictureMedia;
import com.alvevo.international.component.picture.model.PictureMediaFolder;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.image.AdoreImageView;
import com.allaren.image.request.DisplayRequest;
import com.allaren.image.request.LoadPriority;

import java.util.ArrayList;
import java.util.List;

public class AlbumFolderAdapter extends BaseRecyclerAdapter {

    private OnFolderClickListener listener;
    /**
     * Starts empty so getItemCount returns 0 until setFolders is called.
     */
    private List<PictureMediaFolder> folders = new ArrayList<>();

    public AlbumFolderAdapter(Context context, RecyclerView mRecyclerView) {
        super(context, mRecyclerView);
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFolderViewHolder(parent, viewType);
    }

    public void setOnFolderClickListener(OnFolderClickListener onFolderClickListener) {
        listener = onFolderClickListener;
    }

    /**
     * Keeps the given list by reference rather than copying it. It must not be null, because
     * getItemCount calls size() on it.
     */
    public void setFolders(List<PictureMediaFolder> folders) {
        this.folders = folders;

        notifyAllChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder animHolder, int position) {
        FolderViewHolder holder = (FolderViewHolder) animHolder;

        PictureMediaFolder folder = folders.get(position);
        String name = folder.getName();
        int imageNum = folder.getImageNum();
        String coverImagePath = folder.getFirstImagePath();

        // For example, a checked folder with getCheckedNum() 3 shows "3".
        if (folder.isChecked()) {
            holder.checkedCount.setVisibility(View.VISIBLE);
            holder.checkedCount.setText("" + folder.getCheckedNum());
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so row layout does not shift
            // between checked and unchecked folders.
            holder.checkedCount.setVisibility(View.INVISIBLE);
        }

        int mimeType = folder.getType();

        // video covers are loaded through a converted uri
        DisplayRequest request = holder.thumbnail
                .displayImage(mimeType == 2 ?
                        ImageUrlUtils.getVideoThumbnailUri(coverImagePath) : coverImagePath);
        // displayImage may return no request; when it does, priority is raised to HIGH so folder
        // covers load ahead of normal requests.
        if (request != null) {
            request.setPriority(LoadPriority.HIGH);
        }

        // A folder with 12 items shows "(12)".
        holder.imageCount.setText("(" + imageNum + ")");
        holder.folderName.setText(name);

        // The folder is captured per bind, so the click always reports the folder bound to this
        // row most recently.
        holder.itemView.setOnClickListener(v -> {
            ViewUtils.disableClickTemporarily(v);

            // With no listener the tap does nothing, not even the redraw.
            if (listener != null) {
                // Every row is redrawn before the listener runs, so badges reflect the current
                // folder state.
                notifyAllChanged();
                listener.onFolderClick(folder.getName(), folder.getImages());
            }
        });
    }

    public FolderViewHolder createFolderViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_picture_album_folder, parent, false);
        return new FolderViewHolder(view);
    }

    public List<PictureMediaFolder> getFolders() {
        return folders;
    }

    /**
     * Looks up the cover, name, count and checked-count views once per inflated row and sets the
     * cover image options.
     */
    class FolderViewHolder extends RecyclerView.ViewHolder {

        AdoreImageView thumbnail;
        TextView folderName;
        TextView imageCount;
        TextView checkedCount;

        public FolderViewHolder(View itemView) {
            super(itemView);
            thumbnail = (AdoreImageView) itemView.findViewById(R.id.first_image);
            thumbnail.getOptions()
                    .d(true)
                    .a(ImageOptions.NO_PLACEHOLDER)
                    .b(ImageOptions.NO_PLACEHOLDER)
                    .c(ImageOptions.NO_PLACEHOLDER)
                    .f(true);

            folderName = (TextView) itemView.findViewById(R.id.tv_folder_name);
            imageCount = (TextView) itemView.findViewById(R.id.image_num);
            checkedCount = (TextView) itemView.findViewById(R.id.tv_img_num);
        }
    }

    public interface OnFolderClickListener {

        void onFolderClick(String folderName, List<PictureMedia> images);
    }
}
