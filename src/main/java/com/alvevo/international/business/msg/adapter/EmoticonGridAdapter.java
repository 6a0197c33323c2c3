/*
 * Fills one page of an emoticon panel with a grid of image cells, one for each emoticon in a
 * category. The constructor works out cell width and height from the screen width, the panel
 * height and the category's column and row counts. From those it derives a face size and the
 * padding that centres the face in its cell, and every cell created later reuses that shared
 * layout and padding. Binding branches on the category type captured at construction: type 0
 * renders an emoji bitmap at faceSize, and any other type loads the emoticon's resource as an
 * image and also wires a long-click. Taps are forwarded to the listeners held by the base adapter.
 */
package com.alvevo.international.business.msg.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvevo.international.R;
import com.alvevo.international.base.adapter.BaseRecyclerAdapter;
import com.alvevo.international.component.audio.SoundPoolPlayer;
import com.alvevo.international.util.BitmapLoader;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.Logger;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.emoticon.EmojiHelper;
import com.alvevo.international.widget.emoticon.model.EmojiBean;
import com.alvevo.international.widget.emoticon.model.EmoticonBean;
import com.alvevo.international.widget.emoticon.model.EmoticonCategoryBean;
import com.alvevo.international.widget.emoticon.model.LargeEmoticonBean;
import com.alvevo.international.widget.image.AdoreImageView;

import java.util.List;

public class EmoticonGridAdapter extends BaseRecyclerAdapter {

    public static final ColorDrawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);


    private List<EmoticonBean> emoticons;
    /**
     * Padding values are set once in the constructor: half the space a cell has left over around
     * the face, applied to every image view.
     */
    private int paddingVertical;
    private int paddingHorizontal;
    /**
     * A single LayoutParams instance is shared by every cell this adapter creates, so all cells
     * have the same size.
     */
    private ViewGroup.LayoutParams itemLayoutParams;
    /**
     * 0:普通表情[标准字符, 动态图片...],1:角色表情
     */
    private int panelType;

    /**
     * Side length in pixels of the emoticon drawn inside each cell; it is also passed to the emoji
     * bitmap renderer so bitmaps are produced at that size.
     */
    private int faceSize;

    private EmojiHelper emoticonRenderer;

    public EmoticonGridAdapter(RecyclerView recyclerView, Context context, EmoticonCategoryBean categoryBean, int panelHeight) {
        super(context, recyclerView);
        this.context = context;
        this.emoticons = categoryBean.getEmoticonBeen();
        this.panelType = categoryBean.getType();
        emoticonRenderer = EmojiHelper.getInstance(context);
        // Float division, then truncation. For example, a 1080 px screen at density 3 has
        // dp2px(10) = 30, and 7 columns gives (1080 - 30) / 7 = 150 px per cell.
        int faceLayoutWidth = (int) ((ViewUtils.getAppScreenWidth() - DensityUtils.dp2px(10f)) * 1.0f / categoryBean.getColumn());
        // Same derivation for height: the panel height minus 5dp, divided by the category's row
        // count.
        int faceLayoutHeight = (int) ((panelHeight - DensityUtils.dp2px(5f)) * 1.0f / categoryBean.getRow());
        if (categoryBean.getType() == 0) {//普通类型表情
            // Taking the smaller cell side keeps the face square and inside both dimensions. For
            // example, a 150x120 cell at density 3 gives 120 - 66 = 54 px.
            faceSize = Math.min(faceLayoutWidth, faceLayoutHeight) - DensityUtils.dp2px(22f);
        } else {//角色表情     根据角色表情真实宽高和用户屏幕密度动态计算边距
            faceSize = Math.min(faceLayoutWidth, faceLayoutHeight) - DensityUtils.dp2px(20f);
            float panelScale = categoryBean.getPanelScale();
            // Rescaling happens only when the category has at least one emoticon and a panel scale
            // below 1; otherwise faceSize keeps its cell-based value.
            if (emoticons.size() > 0 && panelScale < 1) {
                //只读取第一个表情的图片用于计算缩放比例
                Rect realImageBound = BitmapLoader.getImageBounds(emoticons.get(0).getResource());
                Logger.debug("\u771f\u5b9e\u56fe\u7247\u5927\u5c0f\uff1a%s,%s\uff0c \u5f53\u524d\u5927\u5c0fmFaceSize\uff1a%s mFaceLayoutWidth:%s mFaceLayoutHeight:%s",
                        realImageBound.width(), realImageBound.height(), faceSize, "" + faceLayoutWidth, "" + faceLayoutHeight);
                // The first image's pixel width times the scale is converted as a dp value. For
                // example, a 200 px wide image at scale 0.5 gives dp2px(100) = 300 at density 3.
                // The min below then keeps the face no larger than the cell-based size, and a
                // non-positive result is ignored.
                int scaledFaceSize = DensityUtils.dp2px(realImageBound.width() * panelScale);
                if (scaledFaceSize > 0)
                    faceSize = Math.min(faceSize, scaledFaceSize);
            }
        }
        // Centring padding. For example, a 150x120 cell with a 54 px face gets (150 - 54) / 2 = 48
        // horizontally and (120 - 54) / 2 = 33 vertically.
        int firstPadding = (faceLayoutWidth - faceSize) / 2;
        int secondPadding = (faceLayoutHeight - faceSize) / 2;
        paddingHorizontal = firstPadding;
        paddingVertical = secondPadding;
        itemLayoutParams = new ViewGroup.LayoutParams(faceLayoutWidth, faceLayoutHeight);
    }


    @Override
    public int getItemCount() {
        // A null emoticon list counts as empty.
        return emoticons == null ? 0 : emoticons.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cells are plain image views built in code, not inflated, so all of their sizing comes
        // from the values computed in the constructor.
        AdoreImageView imageView = new AdoreImageView(context);
        imageView.setLayoutParams(itemLayoutParams);
        imageView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Below API 21 the cell uses a drawable resource as its pressed background; from 21 on it
        // uses the platform's selectable item background.
        if (Build.VERSION.SDK_INT < 21) {
            imageView.setBackgroundResource(R.drawable.btn_emoji_item);
        } else {
            ViewUtils.setSelectableItemBackground(imageView, true);
        }
        //对单元格的硬编码
        ViewUtils.setScaleTouchFeedback(imageView, 0.99f);
        EmoticonViewHolder holder = new EmoticonViewHolder(imageView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EmoticonViewHolder emoticonViewHolder = (EmoticonViewHolder) holder;
        // The panel type is fixed for the adapter's lifetime, so every cell in one grid is bound
        // the same way.
        if (panelType == 0) {
            bindEmoji(emoticonViewHolder, position);
        } else {
            bindLargeEmoticon(emoticonViewHolder, position);
        }
    }

    /**
     * Every element must be a LargeEmoticonBean for non-zero panel types, or the cast fails. GIF
     * decoding is switched off on the view's options before display. The long-click returns false
     * when no listener is set, so the event is not consumed.
     */
    private void bindLargeEmoticon(EmoticonViewHolder emoticonViewHolder, int position) {
        LargeEmoticonBean emoticonBean = (LargeEmoticonBean) emoticons.get(position);
        emoticonViewHolder.image.getOptions().setDecodeGif(false);
        emoticonViewHolder.image.displayImage(emoticonBean.getResource());
        emoticonViewHolder.image.setOnClickListener(v -> {
            if (childClickListener != null) {
                childClickListener.onItemChildClick(emoticonBean, emoticonViewHolder.image, position);
            }
        });
        emoticonViewHolder.image.setOnLongClickListener(v -> longClickListener != null ? longClickListener.onItemLongClick(emoticonBean, emoticonViewHolder.image, position) : false);
    }

    private void bindEmoji(EmoticonViewHolder emoticonViewHolder, int position) {
        // For type 0 every element must be an EmojiBean.
        EmojiBean emojiBean = (EmojiBean) emoticons.get(position);
        Bitmap bitmap = emoticonRenderer.getEmojiBitmap(context, emojiBean, faceSize);
        // A null bitmap clears the image, so a recycled cell does not keep showing an earlier
        // emoji.
        if (bitmap != null)
            emoticonViewHolder.image.setImageBitmap(bitmap);
        else
            emoticonViewHolder.image.setImageDrawable(null);
        emoticonViewHolder.image.setOnClickListener(v -> {
            if (childClickListener != null) {
                childClickListener.onItemChildClick(emojiBean, emoticonViewHolder.image, position);
            }
        });
    }

    private static class EmoticonViewHolder extends RecyclerView.ViewHolder {

        AdoreImageView image;

        public EmoticonViewHolder(View itemView) {
            super(itemView);
            image = (AdoreImageView) itemView;
            // Switches off the view's system click sound whenever SoundPoolPlayer.canPlay()
            // reports true.
            if (SoundPoolPlayer.canPlay())
                image.setSoundEffectsEnabled(false);
        }
    }
}
