/*
 * Adapter that lists community post notices in a RecyclerView, each row showing who acted, on
 * which post, with what comment and when. getItemType sorts each notice into a text row (type 1)
 * or a photo row (type 2). createItemView inflates the same layout for both and wraps it in the
 * matching holder. bindItemView then fills the row through the bind helpers and forwards row taps
 * to childClickListener. The notice list is held by reference, so every index lookup reads the
 * caller's current list.
 */
package com.alvevo.international.business.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvevo.international.R;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.base.adapter.LoadMoreRecyclerAdapter;
import com.alvevo.international.business.user.ui.UserCardDialog;
import com.alvevo.international.component.imageloader.ImageOptions;
import com.alvevo.international.component.imageloader.ImageRequest;
import com.alvevo.international.component.imageloader.ImageShape;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.community.PostBean;
import com.alvevo.international.model.bean.community.PostCommentBean;
import com.alvevo.international.model.bean.community.PostNoticeBean;
import com.alvevo.international.model.bean.community.PostPhotoBean;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ProfileUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.image.AdoreImageView;
import com.alvevo.international.widget.toast.ToastHelper;
import com.allaren.image.request.LoadPriority;

import java.util.List;

public class PostNoticeAdapter extends LoadMoreRecyclerAdapter {
    /**
     * Stored as passed in, not copied; getDataCount, getItemType and bindItemView all index
     * straight into it.
     */
    private final List<PostNoticeBean> notices;
    private int photoSize;

    public PostNoticeAdapter(Context context, RecyclerView recyclerView, List<PostNoticeBean> data) {
        super(context, recyclerView);
        this.notices = data;
        // Computed once here in pixels from 25dp; it sizes the photo views made by
        // PhotoNoticeHolder and is also passed into each thumbnail URL, so the images are
        // requested at the size they are drawn.
        photoSize = DensityUtils.dp2px(context, 25.0F);
    }

    /**
     * An anonymous author gets a local head icon chosen from the uid and post id, so the same
     * author can get a different icon on another post. Otherwise the avatar URL is loaded at 38dp,
     * or a default head drawable is shown when the URL is empty.
     */
    private void bindAuthor(BaseNoticeHolder holder, User user, final boolean anonymous, int postId) {
        holder.nameText.setText(ProfileUtils.getDisplayName(user, postId, anonymous));
        if (anonymous) {
            holder.avatarImage.displayResourceImage(ProfileUtils.getAnonymousHeadIcon(user.getUid(), postId));
        } else {
            if (!TextUtils.isEmpty(user.getImgUrl())) {
                ImageRequest imageRequest = new ImageRequest(user.getImgUrl(), DensityUtils.dp2pxByApp(38.0F), DensityUtils.dp2pxByApp(38.0F));
                // The display call may return null; priority is raised only when a request object
                // comes back.
                final com.allaren.image.request.DisplayRequest request = holder.avatarImage
                        .displayImage(imageRequest.getFinalUrl());
                if (request != null) {
                    request.setPriority(LoadPriority.HIGH);
                }
            } else {
                holder.avatarImage.displayResourceImage(R.drawable.ic_item_head_bg);
            }
        }

        // Anonymous avatars never open a profile: the toast only tells the current user whether
        // the hidden author is themselves. A user card opens only for a non-anonymous author with
        // a non-empty uid, and it needs the adapter's context to be a BaseActivity, or the cast
        // throws.
        holder.avatarImage.setOnClickListener(v -> {
            if (anonymous) {
                if (UserConfig.getUid().equals(user.getUid())) {
                    //自己是匿名
                    ToastHelper.showError(R.string.community_self_anonymous_hint);
                } else {
                    //别人匿名
                    ToastHelper.showError(R.string.community_other_anonymous_hint);

                }
            } else {
                if (!TextUtils.isEmpty(user.getUid())) {
                    new UserCardDialog((BaseActivity) context, user).show();
                }
            }
        });
    }

    /**
     * Does nothing when the notice has no post, which leaves the type icon, content and photos as
     * the recycled view last had them.
     */
    private void bindPost(BaseNoticeHolder holder, PostBean post, int position) {
        if (post != null) {
            int viewType = holder.getItemViewType();
            // Post type 1 gets the vote icon; every other type gets the default icon.
            if (post.getType() == 1) {
                holder.typeIcon.setImageResource(R.drawable.ic_notice_vote);
            } else {
                holder.typeIcon.setImageResource(R.drawable.ic_notice_default);
            }
            // View type 1 is always a TextNoticeHolder. Any other type reaching here is cast to
            // PhotoNoticeHolder, which holds because a non-null post only yields types 1 or 2.
            if (viewType == 1) {
                ((TextNoticeHolder) holder).contentText.setText(post.getContent().trim());
            } else {
                bindPhotos(((PhotoNoticeHolder) holder), post.getPhotos());
            }
        }
    }

    private void bindComment(BaseNoticeHolder holder, PostCommentBean comment) {
        if (comment == null) {
            holder.commentText.setVisibility(View.GONE);
        } else {
            holder.commentText.setVisibility(View.VISIBLE);
            holder.commentText.setText(comment.getContent());
        }
    }

    private void bindAction(BaseNoticeHolder holder, PostNoticeBean item) {
        holder.actionText.setText(StringUtils.getNoticeActionText(item.getType()));
        holder.timeText.setText(StringUtils.formatNoticeTime(item.getCreateTime()));
    }

    /**
     * Fills child views in order up to the smaller of the photo count and the child count. With 5
     * photos and 3 children, only the first 3 show. With 1 photo, child 0 shows and children 1 and
     * 2 are hidden by the second loop.
     */
    private void bindPhotos(PhotoNoticeHolder holder, List<PostPhotoBean> photos) {
        int count = holder.photoLayout.getChildCount();
        int shown = 0;
        if (photos != null) {
            holder.photoLayout.setVisibility(View.VISIBLE);
            for (int i = 0, m = photos.size(); i < m && i < count; i++) {
                AdoreImageView imageView = (AdoreImageView) holder.photoLayout.getChildAt(i);
                PostPhotoBean photo = photos.get(i);
                imageView.setVisibility(View.VISIBLE);
                String urlOrigin = photo.getUrl();
                String url = StringUtils.buildThumbnailUrl(urlOrigin, photoSize, photo.getWidth(), photo.getHeight(), 75);
                imageView.displayImage(url);
                shown++;
            }
        }
        // hide the image views left without a photo
        for (int i = shown; i < count; i++) {
            holder.photoLayout.getChildAt(i).setVisibility(View.GONE);
        }
    }

    /**
     * The comment text is inserted into the reply string resource as its single format argument.
     */
    private void bindReplyComment(BaseNoticeHolder holder, PostCommentBean comment) {
        if (comment == null) {
            holder.replyCommentText.setVisibility(View.GONE);
        } else {
            holder.replyCommentText.setVisibility(View.VISIBLE);
            holder.replyCommentText.setText(
                    context.getString(R.string.community_notice_reply_comment, "" + comment.getContent()));
        }
    }

    @Override
    protected RecyclerView.ViewHolder createItemView(ViewGroup parent, int viewType) {
        // Both holders inflate the same layout; each holder's constructor hides the part its row
        // type does not use.
        if (viewType == 2) {
            return new PhotoNoticeHolder(inflater.inflate(R.layout.item_post_notice, parent, false), photoSize);
        } else {
            return new TextNoticeHolder(inflater.inflate(R.layout.item_post_notice, parent, false));
        }
    }

    @Override
    protected void bindItemView(RecyclerView.ViewHolder viewHolder, int position) {
        BaseNoticeHolder noticeHolder = (BaseNoticeHolder) viewHolder;
        final PostNoticeBean notice = notices.get(position);
        PostBean post = notice.getPost();
        bindPost(noticeHolder, post, position);
        // With no post, 0 is passed as the post id, which still feeds the anonymous name and icon
        // choice.
        bindAuthor(noticeHolder, notice.getUser(), notice.isAnonymous(), post != null ? post.getId() : 0);
        PostCommentBean reply = notice.getReplyComment();
        PostCommentBean comment = notice.getComment();
        // For notice type 3 the notice's own comment moves to the reply line and the plain comment
        // line is hidden. Other types show the reply comment and comment on separate lines, and
        // either line hides itself when its comment is null.
        if (notice.getType() == 3) {
            //回复
            bindReplyComment(noticeHolder, comment);
            bindComment(noticeHolder, null);
        } else {
            bindReplyComment(noticeHolder, reply);
            bindComment(noticeHolder, comment);
        }
        bindAction(noticeHolder, notice);

        noticeHolder.itemView.setOnClickListener(v -> {
            // Briefly disables the row so a quick double tap does not fire the listener twice.
            ViewUtils.disableClickTemporarily(v);
            if (childClickListener != null) {
                // The position given is the one captured when the row was bound.
                childClickListener.onItemChildClick(notice, noticeHolder.itemView, position);
            }
        });
    }

    @Override
    public int getItemType(int position) {
        PostNoticeBean notice = notices.get(position);
        PostBean post = notice.getPost();
        if (post == null) {
            return super.getItemType(position);
        }
        List<PostPhotoBean> photos = post.getPhotos();
        boolean isText = !TextUtils.isEmpty(post.getContent());
        // Any non-empty content makes it a text row even when photos exist. Empty content with no
        // photos is also a text row. Only empty content with at least one photo gives a photo row.
        if (isText || photos == null || photos.size() <= 0) {
            return 1;//文字贴
        } else {
            return 2;//图片贴
        }
    }

    @Override
    public long getDataItemId(int position) {
        long id = notices.get(position).getRecyclerModelId();
        // An id of 0 is treated as unset, and the base adapter's id is used instead.
        if (id == 0) {
            return super.getDataItemId(position);
        } else {
            return id;
        }
    }

    @Override
    public int getDataCount() {
        return notices.size();
    }

    private static class PhotoNoticeHolder extends BaseNoticeHolder {
        ImageView firstPhoto;
        ImageView secondPhoto;
        ImageView thirdPhoto;

        /**
         * Adds three square image views to photoLayout in code; bindPhotos reaches them by child
         * index rather than through these fields.
         */
        public PhotoNoticeHolder(View itemView, int imageSize) {
            super(itemView);
            firstPhoto = createPhotoView(imageSize);
            secondPhoto = createPhotoView(imageSize);
            thirdPhoto = createPhotoView(imageSize);
        }

        /**
         * Each view is photoSize square, uses the rounded shape, has no loading or error
         * placeholder and is center-cropped. It is appended to photoLayout, so it is found by
         * child index after any children the layout already holds.
         */
        protected ImageView createPhotoView(int imageSize) {
            AdoreImageView image = new AdoreImageView(itemView.getContext());
            image.setOptionsByName(ImageShape.ROUND_MINI_RECT);
            image.getOptions()
                    .setSize(imageSize, imageSize)
                    .setLoadingImage(ImageOptions.NO_PLACEHOLDER)
                    .setErrorImage(ImageOptions.NO_PLACEHOLDER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photoLayout.addView(image, params);
            return image;
        }
    }

    private static class TextNoticeHolder extends BaseNoticeHolder {
        TextView contentText;

        public TextNoticeHolder(View itemView) {
            super(itemView);
            // Text rows never show photos, so the photo strip is hidden and the content view shown
            // once, when the holder is created.
            photoLayout.setVisibility(View.GONE);
            contentText = (TextView) itemView.findViewById(R.id.tv_post_content);
            contentText.setVisibility(View.VISIBLE);
        }
    }

    private static class BaseNoticeHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView actionText;
        TextView timeText;
        TextView commentText;
        TextView replyCommentText;
        AdoreImageView avatarImage;
        ImageView typeIcon;
        LinearLayout photoLayout;

        /**
         * Finds the views shared by both row types in the common notice layout; the subclasses
         * build on photoLayout and these views after this runs.
         */
        public BaseNoticeHolder(View itemView) {
            super(itemView);
            avatarImage = (AdoreImageView) itemView.findViewById(R.id.iv_photo);
            avatarImage.setOptionsByName(ImageShape.ROUND_MINI_RECT);
            nameText = (TextView) itemView.findViewById(R.id.tv_nick);
            actionText = (TextView) itemView.findViewById(R.id.tv_action);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            commentText = (TextView) itemView.findViewById(R.id.tv_comment);
            replyCommentText = (TextView) itemView.findViewById(R.id.tv_self_comment);
            typeIcon = (ImageView) itemView.findViewById(R.id.iv_post_type);
            photoLayout = (LinearLayout) itemView.findViewById(R.id.layout_image);
        }
    }
}
