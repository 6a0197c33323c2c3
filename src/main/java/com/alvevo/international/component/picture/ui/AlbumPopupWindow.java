/*
 * Shows a full-width drop-down list of media folders, lets the user pick one, and passes the
 * chosen folder's name and media to a registered OnAlbumSelectListener. The constructor stores the
 * folders and a copy of the selected media, builds the RecyclerView in initView, then calls
 * refreshData. refreshData either fills the adapter and marks, on each folder, how many of the
 * selected media it holds, or shows an empty message. A tap on a folder with media notifies the
 * listener and then closes the popup.
 */
package com.alvevo.international.component.picture.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvevo.international.R;
import com.alvevo.international.component.picture.adapter.AlbumFolderAdapter;
import com.alvevo.international.component.picture.model.PictureMedia;
import com.alvevo.international.component.picture.model.PictureMediaFolder;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.recyclerview.decoration.DividerDecoration;
import com.alvevo.international.widget.recyclerview.manager.FixLinearLayoutManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

public class AlbumPopupWindow extends PopupWindow implements View.OnClickListener, AlbumFolderAdapter.OnFolderClickListener {
    private final Context context;
    private View contentView;
    private TextView emptyText;
    private int maxHeight;
    private RecyclerView recyclerView;
    private AlbumFolderAdapter albumAdapter;
    /**
     * Holds the caller's list itself when one is given, so later changes to that list show up on
     * the next refreshData; null keeps this empty list.
     */
    private List<PictureMediaFolder> folders = new ArrayList<>();
    /**
     * Filled with addAll, so this is a separate list from the caller's.
     */
    private List<PictureMedia> selectedMedia = new ArrayList<>();
    /**
     * 1 selects the no-photo message and 2 the no-video message; any other value leaves the empty
     * text as laid out.
     */
    private int emptyType;

    public interface OnAlbumSelectListener {
        void onSelected(String folderName, List<PictureMedia> images);
    }

    private OnAlbumSelectListener listener;

    public void setListener(OnAlbumSelectListener listener) {
        this.listener = listener;
    }

    /**
     * The order matters: initView must create emptyText and the adapter before refreshData uses
     * them.
     */
    public AlbumPopupWindow(Context context, List<PictureMediaFolder> folders, List<PictureMedia> selectedMedia, int emptyResId) {
        this.context = context;
        if (folders != null) {
            this.folders = folders;
        }
        if (selectedMedia != null) {
            this.selectedMedia.addAll(selectedMedia);
        }
        this.emptyType = emptyResId;
        initView();
        refreshData();
    }

    private void initView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.pw_picture_album, null);
        setContentView(contentView);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        emptyText = (TextView) contentView.findViewById(R.id.tv_empty);
        emptyText.setOnClickListener(this);
        albumAdapter = new AlbumFolderAdapter(context, recyclerView);
        final FixLinearLayoutManager layoutManager = new FixLinearLayoutManager(context);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerDecoration.Builder(context)
                .setDividerSize(DensityUtils.dp2px(0.5F))
                .setColor(context.getResources().getColor(R.color.gray_line))
                .build());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(albumAdapter);
        albumAdapter.setOnFolderClickListener(this);
        setWidth(ViewUtils.getAppScreenWidth());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Runs after layout, so the measured height can be compared; the cap applies only when
        // maxHeight is positive, and with 0 the popup keeps WRAP_CONTENT.
        recyclerView.post(() -> {
            if (getHeight() > maxHeight && maxHeight > 0) {
                setHeight(maxHeight);
            }
        });
        setFocusable(true);
        // A non-null background goes with setOutsideTouchable so that touches outside the popup
        // can dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
    }

    /**
     * Shows the empty text only when there are no folders; with folders, the checked counts are
     * recomputed from selectedMedia each time.
     */
    protected void refreshData() {
        if (folders.size() > 0) {
            emptyText.setVisibility(View.GONE);
            albumAdapter.setFolders(folders);
            refreshCheckedState(selectedMedia);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            switch (emptyType) {
                case 1:
                    emptyText.setText(context.getString(R.string.picture_no_photo));
                    break;
                case 2:
                    emptyText.setText(context.getString(R.string.picture_no_video));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Matches media by path, not by object, so copies of the same file count as selected; any
     * exception is logged and the adapter keeps its previous state.
     */
    private void refreshCheckedState(List<PictureMedia> images) {
        try {
            if (images == null) {
                images = new ArrayList<>();
            }
            List<PictureMediaFolder> folders = albumAdapter.getFolders();
            // Clears marks left by an earlier call; folders whose checked flag is false are not
            // touched.
            for (PictureMediaFolder folder : folders) {
                if (folder.isChecked()) {
                    folder.setCheckedNum(0);
                    folder.setChecked(false);
                }
            }
            if (images.size() > 0) {
                for (PictureMediaFolder folder : folders) {
                    int num = 0;
                    for (PictureMedia item : folder.getImages()) {
                        String path = item.getPath();
                        // The count rises once for each selected entry with a matching path; a
                        // folder holding two of three selected paths ends with checked true and a
                        // count of 2.
                        for (PictureMedia media : images) {
                            if (path.equals(media.getPath())) {
                                num++;
                                folder.setChecked(true);
                                folder.setCheckedNum(num);
                            }
                        }
                    }
                }
            }
            albumAdapter.setFolders(folders);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void handleSelection(String folderName, List<PictureMedia> images) {

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void onFolderClick(String folderName, List<PictureMedia> list) {
        if (list != null && list.size() > 0) {
            handleSelection(folderName, list);
            if (listener != null) {
                listener.onSelected(folderName, list);
            }
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {

    }
}
