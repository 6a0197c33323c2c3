/*
 * Shows picked pictures as a grid of square cells with a fixed side, followed by an add cell while
 * fewer than six are picked. Taps on either kind of cell go to the inherited child click listener.
 * A photo tap carries its compressed path and the add tap carries null. As a preview delete
 * callback, the adapter hands back the on-screen image view for a position and removes deleted
 * pictures by path. The picture list is held by reference, so outside changes show only after a
 * notify call.
 */
package com.alvevo.international.business.community.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvevo.international.R;
import com.alvevo.international.base.adapter.BaseRecyclerAdapter;
import com.alvevo.international.component.imageloader.ImageOptions;
import com.alvevo.international.component.picture.model.PictureMedia;
import com.alvevo.international.component.preview.AdoreImagePreview;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.image.AdoreImageView;

import java.util.List;

public class PictureAlbumAdapter extends BaseRecyclerAdapter implements AdoreImagePreview.DeleteCallback {

    private final List<PictureMedia> pictures;
    private final int itemSize;

    public PictureAlbumAdapter(@NonNull RecyclerView pRecyclerView, Context pAppContext, @NonNull List<PictureMedia> pPictures, int pSize) {
        super(pAppContext, pRecyclerView);
        pictures = pPictures;
        itemSize = pSize;
    }

    /**
     * Get the cell count of the album: one per picture,
     * plus the add cell while fewer than 6 pictures are picked.
     *
     * @return the cell count
     */
    @Override
    public int getItemCount() {
        int size = pictures.size();
        return  size < 6 ? size + 1 : size;
    }

    @Override
    public int getItemViewType(int position) {
        int size = pictures.size();
        // Only the slot just past the last picture is the add cell (type 0), and only while there
        // are fewer than six pictures. With 4 pictures, position 4 is type 0 and positions 0 to 3
        // are type 1; with 6 pictures, every position is type 1.
        return pictures.size() < 6 && position == size ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder _ViewHolder;
        if(viewType == 1){
            View _AlbumView = inflater.inflate(R.layout.item_album, parent, false);
            _ViewHolder = new PhotoHolder(_AlbumView, itemSize);
        }else{
            View _AlbumAddView = inflater.inflate(R.layout.item_album_add, parent, false);
            _ViewHolder = new AddHolder(_AlbumAddView, itemSize);
        }

        return _ViewHolder;
    }


    @Override
    public ImageView getSourceView(String pUrl, int pPosition) {
        AdoreImageView _SourceView = null;

        // Returns null when the position is out of range, its holder is not laid out, or it is the
        // add cell, since only a PhotoHolder has an image view.
        if(pPosition < getItemCount()){
            final RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(pPosition);
            if (viewHolder != null && viewHolder instanceof PhotoHolder) {
                _SourceView = ((PhotoHolder) viewHolder).photoView;
            }
        }

        return _SourceView;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder pHolder, final int pPosition) {

        final int viewType = getItemViewType(pPosition);
        if(viewType == 0){
            AddHolder _AddHolder = (AddHolder)pHolder;

            _AddHolder.addView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if(childClickListener != null){
                        // The holder's current adapter position is read at click time, so it stays
                        // correct after items above it are removed.
                        childClickListener.onItemChildClick(null, v, pHolder.getAdapterPosition());
                    }
                }
            });

        }else{
            PictureMedia _CurrPicture = getPicture(pPosition);

            PhotoHolder _PhotoHolder = (PhotoHolder) pHolder;
            // The grid shows the compressed copy, and that same path is what onDelete matches
            // against.
            bindPhoto(_PhotoHolder, _CurrPicture.getCompressPath());
        }
    }

    private void bindPhoto(final PhotoHolder pPhotoHolder, final String pShowPath) {
        pPhotoHolder.photoView.load(pShowPath);
        pPhotoHolder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.disableClickTemporarily(v);
                if (null != childClickListener) {
                    childClickListener.onItemChildClick(pShowPath, pPhotoHolder.photoView, pPhotoHolder.getAdapterPosition());
                }
            }
        });
        pPhotoHolder.photoView.setVisibility(View.VISIBLE);
    }

    @Override public void onPageChanged(int pFrom, int pTo) {

    }

    @Override
    public void onDelete(String pUrl, int pPosition) {
        for (int i = 0; i < pictures.size(); i++) {
            final PictureMedia picture = pictures.get(i);
            // Only the first picture with a matching compressed path is removed, and pPosition is
            // not used. The list index i equals the adapter position because photo cells come
            // first, so notifyItemRemoved(i) targets the right cell. pUrl must be non-null, since
            // equals is called on it.
            if (pUrl.equals(picture.getCompressPath())) {
                pictures.remove(picture);
                this.notifyItemRemoved(i);
                break;
            }
        }
    }

    public PictureMedia getPicture(int pPosition){
        int size = pictures.size();

        // Returns null for the add cell so callers can tell it apart from a photo. Any other
        // out-of-range position makes the list throw.
        return pictures.size() < 6 && pPosition == size ? null : pictures.get(pPosition);
    }

    private class AddHolder extends RecyclerView.ViewHolder {
        View addView;

        public AddHolder(View pItemView, int pHeight) {
            super(pItemView);

            this.addView = pItemView;

            // Both holder kinds force a square cell by setting width and height to the same side
            // given by the adapter.
            ViewGroup.LayoutParams _LayoutParams = addView.getLayoutParams();
                     _LayoutParams.height = pHeight;
                     _LayoutParams.width = pHeight;

            addView.setLayoutParams(_LayoutParams);
        }
    }


    public class PhotoHolder extends RecyclerView.ViewHolder {

        AdoreImageView photoView;

        public PhotoHolder(View pItemView, int pHeight) {
            super(pItemView);

            photoView = (AdoreImageView) pItemView;
            ViewGroup.LayoutParams _LayoutParams = photoView.getLayoutParams();
            _LayoutParams.height = pHeight;
            _LayoutParams.width = pHeight;

            photoView.setLayoutParams(_LayoutParams);

            // Photos are set to auto-rotate and fade in, with no placeholder while they load.
            photoView.getOptions()
                    .setAutoRotate(true)
                    .setFadeIn(true)
                    .setPlaceholder(ImageOptions.NO_PLACEHOLDER);
        }
    }

}
