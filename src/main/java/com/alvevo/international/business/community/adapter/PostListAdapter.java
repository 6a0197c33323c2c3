/*
 * Renders a list of community posts in a RecyclerView, with three row layouts: one image or none,
 * several images, or a vote. Each bind fills the shared user, text, admire, comment count, label
 * and menu views, then the part for the row's type. Admire, vote and report taps start ForumApi
 * tasks. Each task is registered with the activity via addRequest and removed in onFinish.
 * Successful admire and vote changes are posted on EventBus as PostChangeEvent tagged with
 * fromPage. Vote results are also written back into the shared posts list.
 */
package com.alvevo.international.business.community.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.api.ForumApi;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.base.adapter.LoadMoreRecyclerAdapter;
import com.alvevo.international.business.community.ui.PostLabelDetailsActivity;
import com.alvevo.international.business.community.ui.ShareFragment;
import com.alvevo.international.business.user.ui.UserCardDialog;
import com.alvevo.international.component.imageloader.ImageOptions;
import com.alvevo.international.component.imageloader.ImageRegionCalculator;
import com.alvevo.international.component.imageloader.ImageRequest;
import com.alvevo.international.component.imageloader.ImageShape;
import com.alvevo.international.component.preview.AdoreImagePreview;
import com.alvevo.international.component.preview.model.PreviewConfig;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.community.PostBean;
import com.alvevo.international.model.bean.community.PostLabelBean;
import com.alvevo.international.model.bean.community.PostPhotoBean;
import com.alvevo.international.model.bean.community.PostVoteBean;
import com.alvevo.international.model.event.PostChangeEvent;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.FileUtils;
import com.alvevo.international.util.NetworkUtil;
import com.alvevo.international.util.ProfileUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.analytics.AnalyticsEvents;
import com.alvevo.international.util.common.CrashReporter;
import com.alvevo.international.util.common.ImageLoadAdapter;
import com.alvevo.international.widget.ScrollNumberView;
import com.alvevo.international.widget.VoteLayout;
import com.alvevo.international.widget.dialog.ListDialog;
import com.alvevo.international.widget.font.EmojiTextView;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.image.AdoreImageView;
import com.alvevo.international.widget.toast.ToastHelper;
import com.allaren.image.ImageLoader;
import com.allaren.image.cache.disk.DiskCacheEntry;
import com.allaren.image.request.DisplayRequest;
import com.allaren.image.request.LoadPriority;
import com.allaren.image.request.LoadResult;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Item and footer plumbing comes from LoadMoreRecyclerAdapter: getDataCount, getItemType,
 * createItemView and bindItemView cover only the data rows.
 */
public class PostListAdapter extends LoadMoreRecyclerAdapter {

    /**
     * View type ids, chosen by getItemType. They are also used as keys for the recycled-view pool
     * limits set in the constructor.
     */
    private static final int POST_SINGLE_IMAGE = 0;
    private static final int POST_IMAGES = 1;
    private static final int POST_VOTE = 2;

    protected final BaseActivity activity;
    protected final ForumApi requestManager;
    /**
     * Held by reference, not copied, so changes the caller makes to this list are seen on the next
     * bind. updateVote writes vote ids straight into these beans.
     */
    private final List<PostBean> posts;
    private boolean showLabel = true;
    private String fromPage;
    /**
     * Side length in pixels of each tile in the multi-image row, also used as the base bound for
     * single images.
     */
    protected int photoSize;
    /**
     * Usable text width in pixels; bindItemView gives content three times this width before
     * ellipsizing.
     */
    private int labelWidth = -1;

    /**
     * Precomputes pixel sizes once from the screen width. Example: a 1080 px wide screen at
     * density 3 gives photoSize (1080 - 276) / 3 = 268 and labelWidth 1080 - 216 = 864. Each of
     * the three view types may keep up to 8 spare holders in the pool.
     */
    public PostListAdapter(BaseActivity activity, RecyclerView recyclerView, List<PostBean> posts, String fromPage) {
        super(activity, recyclerView);
        this.activity = activity;
        this.posts = posts;
        this.fromPage = fromPage;
        this.requestManager = new ForumApi(activity);
        int screenWidth = ViewUtils.getAppScreenWidth();
        photoSize = (screenWidth - DensityUtils.dp2px(activity, 92f))  / 3;
        labelWidth = ViewUtils.getAppScreenWidth() - DensityUtils.dp2px(72f);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(POST_SINGLE_IMAGE, 8);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(POST_IMAGES, 8);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(POST_VOTE, 8);
    }

    /**
     * Single-image and multi-image rows inflate the same layout and differ only in the holder. The
     * holder builds its image views in code. An unknown viewType falls through and returns null.
     */
    @Override
    protected RecyclerView.ViewHolder createItemView(ViewGroup parent, int viewType) {
        PostViewHolder itemView = null;
        View v = null;
        switch (viewType) {
            case POST_SINGLE_IMAGE:
                v = inflater.inflate(R.layout.item_post_default, parent, false);
                itemView = new SingleImageHolder(v);
                break;
            case POST_IMAGES:
                v = inflater.inflate(R.layout.item_post_default, parent, false);
                itemView = new TripleImageHolder(v, photoSize, photoSize);
                break;
            case POST_VOTE:
                v = inflater.inflate(R.layout.item_post_vote, parent, false);
                itemView = new VoteViewHolder(v);
                break;
        }

        return itemView;
    }

    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
    }

    private int displayConfig;
    private int footerStyle;

    public void setDisplayConfig(int displayConfig) {
        this.displayConfig = displayConfig;
    }

    public void setFooterStyle(int footerStyle) {
        this.footerStyle = footerStyle;
    }

    /**
     * Binding order: user header, content, counts, admire, menu, label, then the type-specific
     * part, then the row click. Every view is set on every bind, because holders are recycled
     * between posts.
     */
    @Override
    protected void bindItemView(RecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            PostViewHolder viewHolder = ((PostViewHolder) holder);
            PostBean post = getPost(position);

            bindUser(viewHolder, post);

            // Content that is empty after trimming hides the text view. Otherwise the text may
            // take up to labelWidth * 3 pixels, 2592 in the constructor example.
            String content = post.getContent().trim();
            if (TextUtils.isEmpty(content)) {
                viewHolder.contentView.setVisibility(View.GONE);
            } else {
                viewHolder.contentView.setVisibility(View.VISIBLE);
                viewHolder.contentView.setEllipsizedText(content, labelWidth * 3);
            }
            viewHolder.commentCountView.setText(String.valueOf(post.getCommentCount()));
            bindAdmire(viewHolder, post);
            bindMoreButton(viewHolder, post);

            if (showLabel) {
                bindLabel(viewHolder, post);
            } else {
                viewHolder.labelView.setVisibility(View.GONE);
            }

            // The holder's own view type picks the cast, so each cast matches the class
            // createItemView built for that type.
            int viewType = viewHolder.getItemViewType();
            if (viewType == POST_SINGLE_IMAGE) {
                bindSingleImage((SingleImageHolder) viewHolder, post);
            } else if (viewType == POST_IMAGES) {
                bindImages((TripleImageHolder) viewHolder, post);
            } else if (viewType == POST_VOTE) {
                VoteViewHolder voteViewHolder = (VoteViewHolder) viewHolder;
                // The vote count view is stored as the VoteLayout's tag so that updateVote, which
                // only gets the layout, can refresh the count text after a vote.
                voteViewHolder.voteLayout.setData(post.getVotes(), post.getVoteId(), post.getId());
                voteViewHolder.voteCountView.setText(App.getResString(R.string.community_vote_count, voteViewHolder.voteLayout.getVoteCount()));
                voteViewHolder.voteLayout.setOnVoteListener(voteListener);
                voteViewHolder.voteLayout.setTag(voteViewHolder.voteCountView);
            }

            // The lambda captures this bind's post and position. A recycled holder replaces the
            // listener on its next bind.
            viewHolder.itemView.setOnClickListener(view -> {
                ViewUtils.disableClickTemporarily(view);
                if (childClickListener != null) {
                    childClickListener.onItemChildClick(post, view, position);
                }
            });
        }
    }

    /**
     * Post type 1 is a vote row, even if it has photos. Other posts with two or more photos use
     * the multi-image row. Posts with one photo, no photos or a null list use the single-image
     * row, which hides the image area when empty.
     */
    @Override
    public int getItemType(int position) {
        int itemViewType = POST_SINGLE_IMAGE;
        PostBean post = getPost(position);
        if (post.getType() == 1) {
            itemViewType = POST_VOTE;
        } else {
            List<PostPhotoBean> photos = post.getPhotos();
            itemViewType = (photos != null && photos.size() >= 2) ? POST_IMAGES : POST_SINGLE_IMAGE;
        }
        return itemViewType;
    }


    /**
     * Stable ids come from the post's recycler model id. The base implementation is used when the
     * list is empty or the model id is 0.
     */
    @Override
    public long getDataItemId(int position) {
        long id = -1;
        if (getDataCount() == 0) {
            return super.getDataItemId(position);
        }

        PostBean postBean = posts.get(position);
        id = postBean.getRecyclerModelId();

        if (id == 0L) {
            return super.getDataItemId(position);
        }
        return id;
    }

    /**
     * Positions past the end of the list get a fresh empty PostBean instead of throwing.
     */
    protected PostBean getPost(int position) {
        return position < posts.size() ? posts.get(position) : new PostBean();
    }

    @Override
    public int getDataCount() {
        int size = posts.size();
        return size;
    }

    /**
     * Admire uses an optimistic update: the bean and views change at once, and the request runs
     * afterwards. The item view is tagged with the bound post so that async callbacks can tell
     * whether the holder still shows it.
     */
    private void bindAdmire(final PostViewHolder holder, final PostBean post) {
        final boolean isUp = post.isUp();
        holder.itemView.setTag(post);
        holder.admireIcon.setSelected(isUp);
        holder.admireCountView.setNumber(post.getUpCount(), false);
        holder.admireLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are blocked for 500 ms to avoid double toggles. With no network the tap
                // only shows an error, and no state changes.
                ViewUtils.disableClickTemporarily(view, 500L);
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    ToastHelper.showError(R.string.toast_net_error);
                    return;
                }
                // State is read again from the bean at click time, not from the value captured at
                // bind. Example: not up with 10 admires becomes up with 11, and the server is
                // asked to set up = true.
                boolean isUp = post.isUp();
                int count = isUp ? post.getUpCount() - 1 : post.getUpCount() + 1;

                post.setUp(!isUp);
                post.setUpCount(count);
                holder.admireCountView.setNumber(count, true);
                holder.admireIcon.setSelected(!isUp);
                ApiTask task = requestManager.setForumUp(post.getId(), !isUp);
                task.start(new ToastCallback() {
                    @Override
                    public void onSuccess(ApiResult data) {
                        super.onSuccess(data);
                        EventBus.getDefault().post(new PostChangeEvent(post, 1, fromPage));
                    }

                    @Override
                    public void onFailure(ApiResult result, boolean showToast) {
                        // The failure toast is shown only for result codes 50003 and 2310. Other
                        // failures roll back without a toast.
                        super.onFailure(result, result.getCode() == 50003 || result.getCode() == 2310);
                        // roll the optimistic admire state back
                        boolean isUp = post.isUp();
                        // The rollback flips whatever state the bean holds now. In the example it
                        // goes from up 11 back to not up 10.
                        int count = isUp ? post.getUpCount() - 1 : post.getUpCount() + 1;
                        post.setUpCount(count);
                        post.setUp(!isUp);
                        // A recycled holder may now show a different post. In that case only the
                        // bean is corrected and the views are left alone.
                        if (holder.itemView.getTag() == post) {
                            holder.admireCountView.setNumber(count, true);
                            holder.admireIcon.setSelected(!isUp);
                        }
                    }

                    @Override
                    public void onFinish(ApiTask task) {
                        super.onFinish(task);
                        activity.removeRequest(task);
                    }
                });

                // Registration happens right after start; onFinish removes the task again.
                activity.addRequest(task);
            }
        });
    }

    /**
     * Sizes a single non-GIF image within bounds of photoSize * 2 by photoSize * 2 / 3, for
     * example 536 by 178 when photoSize is 268. The request then takes the view's layout params,
     * so the loaded bitmap matches the view.
     */
    private void sizeImageView(ImageView view, int width, int height, ImageRequest request) {
        ImageRegionCalculator calculator = new ImageRegionCalculator(width, height, photoSize  * 2, photoSize  * 2 / 3);
        ViewUtils.setSizeIfChanged(view, calculator.getDstRect().width(), calculator.getDstRect().height());

        ViewGroup.LayoutParams params = view.getLayoutParams();
        int w3 = params.width;
        int h3 = params.height;
        request.setWidth(w3);
        request.setHeight(h3);
    }

    /**
     * GIF variant: the rectangle comes from DensityUtils.calculateImageRect instead of the
     * photoSize bounds. The request is again sized from the resulting layout params.
     */
    private void sizeImageViewByRect(ImageView view, int width, int height, ImageRequest request) {
        Rect rect = DensityUtils.calculateImageRect(width, height);
        ViewUtils.setSizeIfChanged(view, rect.width(), rect.height());

        ViewGroup.LayoutParams params = view.getLayoutParams();
        int w2 = params.width;
        int h2 = params.height;
        request.setHeight(h2);
        request.setWidth(w2);
    }

    /**
     * Only the first label is shown. A missing list, an empty list or empty text hides the label
     * view. Tapping the label opens the label detail screen with the label bean as an extra.
     */
    private void bindLabel(final PostViewHolder holder, final PostBean post) {
        List<PostLabelBean> labels = post.getLabels();
        if (labels != null && labels.size() > 0) {
            final PostLabelBean label = labels.get(0);
            String text = label.getContent();
            if (!TextUtils.isEmpty(text)) {
                holder.labelView.setVisibility(View.VISIBLE);
                holder.labelView.setText(text);
                holder.labelView.setOnClickListener(v -> {
                    Intent intent = new Intent(context, PostLabelDetailsActivity.class);
                    intent.putExtra("extra_label", label);
                    context.startActivity(intent);
                    ((BaseActivity) context).fadeDownInTransition();
                });
            } else {
                holder.labelView.setVisibility(View.GONE);
            }
        } else {
            holder.labelView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the holder's image children in order, at most one per child. Example: with 5 photos
     * and 3 children, three images load and the count text shows 5. With 2 photos, the third child
     * is made invisible.
     */
    private void bindImages(TripleImageHolder holder, PostBean post) {
        List<PostPhotoBean> photos = post.getPhotos();
        if (photos != null && photos.size() >= 2) {
            holder.imageLayout.setVisibility(View.VISIBLE);
            int size = photos.size();
            if (size > 3) {
                holder.imageCountView.setVisibility(View.VISIBLE);
                holder.imageCountView.setText(App.getResString(R.string.unit_photo_count, size));
            } else {
                holder.imageCountView.setVisibility(View.INVISIBLE);
            }

            // The loop index is declared outside the loop so the cleanup loop below starts where
            // filling stopped.
            int childCount = holder.imageLayout.getChildCount();
            int i = 0;
            for (i = 0; i < size && i < childCount; i++) {
                AdoreImageView imageView = (AdoreImageView) holder.imageLayout.getChildAt(i);
                PostPhotoBean photo = photos.get(i);
                String url = photo.getUrl();
                int w = photoSize;
                int h =  photoSize;
                ImageRequest request = new ImageRequest(url);
                request.setSkipCompress(photo.isGif())
                        .setRowSize(photo.getWidth(), photo.getHeight())
                        .setSize(w, h);

                // The original url, the thumbnail url and the whole photo list are stored as view
                // tags. imageClickListener reads them back to build the preview.
                imageView.setTag(R.id.url, url);
                imageView.setTag(R.id.thumb, request.getFinalUrl());
                imageView.setTag(R.id.object, photos);
                imageView.setVisibility(View.VISIBLE);
                imageView.setOnClickListener(imageClickListener);
                // Tiles are loaded as square photoSize thumbnails. GIFs skip compression.
                imageView.getOptions().setMaxSize(w, h).setResize(w, h).setThumbnailMode(true);
                imageView.displayImage(request.getFinalUrl());
            }

            // Unused tiles become INVISIBLE rather than GONE, so the filled tiles keep their
            // positions. Their tags are cleared so no old url stays attached.
            for (int j = i; j < childCount; j++) {
                View imageView = holder.imageLayout.getChildAt(j);
                imageView.setVisibility(View.INVISIBLE);
                imageView.setTag(R.id.url, null);
                imageView.setTag(R.id.thumb, null);
                imageView.setTag(R.id.object, null);
            }

        } else {
            // getItemType only sends posts with two or more photos here, so this branch reports an
            // invalid argument and hides the image area.
            CrashReporter.reportInvalidArgument("bindImages不应该出现单张图片，或者没有图片");
            holder.imageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Holders whose layout has no more button are skipped.
     */
    private void bindMoreButton(PostViewHolder holder, final PostBean post) {
        if (holder.moreButton != null) {
            holder.moreButton.setOnClickListener(v -> {
                showMoreMenu(post);
            });
        }
    }

    /**
     * Shows only the first photo. A null or empty photo list hides the image area.
     */
    private void bindSingleImage(SingleImageHolder holder, PostBean post) {
        if (post.getPhotos() == null || post.getPhotos().isEmpty()) {
            holder.imageLayout.setVisibility(View.GONE);
        } else {
            holder.imageLayout.setVisibility(View.VISIBLE);
            PostPhotoBean photo = post.getPhotos().get(0);
            ImageRequest request = new ImageRequest(photo.getUrl());
            int w = photo.getWidth();
            int h = photo.getHeight();
            request.setSkipCompress(photo.isGif()).setRowSize(w, h);
            // GIFs are not compressed, and their display size comes from the raw size halved and
            // then converted from dp. Example: 400x300 becomes dp2px(200) x dp2px(150), which is
            // 600x450 at density 3. If either side is 0 or less, a square of a third of
            // SCREEN_MAX_WIDTH is used.
            if (request.isSkipCompress()) {
                w = DensityUtils.dp2px(w / 2f);
                h = DensityUtils.dp2px(h / 2f);
                if (w > 0 && h > 0) {
                    sizeImageViewByRect(holder.image, w, h, request);
                } else {
                    sizeImageViewByRect(holder.image, ImageRequest.SCREEN_MAX_WIDTH / 3, ImageRequest.SCREEN_MAX_WIDTH / 3, request);
                }
            } else {
                sizeImageView(holder.image, w, h, request);
            }

            // For non-GIFs, w and h are still the photo's raw size here, so they set the load
            // options while the view size comes from sizeImageView.
            holder.image.getOptions().setMaxSize(w, h).setResize(w, h).setThumbnailMode(true);
            holder.image.displayImage(request.getFinalUrl());
            holder.image.setTag(R.id.url, photo.getUrl());
            holder.image.setTag(R.id.thumb, request.getFinalUrl());
            holder.image.setTag(R.id.object, post.getPhotos());
            holder.image.setOnClickListener(imageClickListener);
        }
    }

    /**
     * Nothing is bound when the post has no user or the layout has no avatar view. Anonymous posts
     * get a resource head icon chosen from the user id and post id instead of the real avatar.
     */
    private void bindUser(PostViewHolder postViewHolder, PostBean post) {
        User user = post.getUser();
        boolean isAnonymous = post.isAnonymous();
        int pid = post.getId();
        if (user != null && postViewHolder.photoView != null) {
            if (isAnonymous) {
                postViewHolder.photoView.displayResourceImage(ProfileUtils.getAnonymousHeadIcon(user.getUid(), pid));
            } else if (!TextUtils.isEmpty(user.getImgUrl())) {
                // The avatar is requested at 38 dp square and loaded at high priority, so it comes
                // in ahead of other images in the list.
                ImageRequest request = new ImageRequest(user.getImgUrl(), DensityUtils.dp2px(38f), DensityUtils.dp2px(38f));
                DisplayRequest photoLoader = postViewHolder.photoView.displayImage(request.getFinalUrl());
                if (photoLoader != null) {
                    photoLoader.setPriority(LoadPriority.HIGH);
                }
            } else {
                postViewHolder.photoView.displayResourceImage(R.drawable.ic_item_head_bg);
            }
            postViewHolder.nickView.setText(ProfileUtils.getDisplayName(user, pid, isAnonymous));
            // Tapping an anonymous avatar only shows a hint, which differs for the viewer's own
            // post and for others. Otherwise it opens the user card, but only when the uid is not
            // empty.
            postViewHolder.photoView.setOnClickListener(v -> {
                if (isAnonymous) {
                    if (UserConfig.getUid().equals(user.getUid())) {
                        ToastHelper.showError(R.string.community_self_anonymous_hint);
                    } else {
                        ToastHelper.showError(R.string.community_other_anonymous_hint);
                    }
                    return;
                }
                if (!TextUtils.isEmpty(user.getUid())) {
                    new UserCardDialog(activity, user).show();
                }
            });
        }
    }

    /**
     * Builds a preview of every photo in the post, whichever tile was tapped. Photos with a
     * sibling view get its thumbnail and view for the transition; those past the child count get
     * nulls. Example: 5 photos with the second tile tapped starts at position 1, and photos 3 and
     * 4 have no source view.
     */
    View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            List<PostPhotoBean> images = (List<PostPhotoBean>) v.getTag(R.id.object);
            ViewGroup parent = (ViewGroup) v.getParent();
            int childCount = parent.getChildCount();

            PreviewConfig.Builder builder = new PreviewConfig.Builder()
                    .setEnterAnimType(0)
                    .setExitAnimType(0);

            for (int index = 0; index < images.size(); index++) {
                PostPhotoBean photo = images.get(index);
                if (index < childCount) {
                    ImageView img = (ImageView) parent.getChildAt(index);
                    if (img == v) {
                        builder.setPosition(index);
                    }
                    builder.setPreviewInfo(photo.getUrl(), (String) img.getTag(R.id.thumb), img,
                            photo.isGif(), photo.getWidth(), photo.getHeight(), photo.getWidth(), photo.getHeight());
                } else {
                    builder.setPreviewInfo(images.get(index).getUrl(), null, null,
                            photo.isGif(), photo.getWidth(), photo.getHeight(), photo.getWidth(), photo.getHeight());
                }
            }
            AdoreImagePreview.startPreview(activity, builder.build());
        }
    };

    /**
     * Without photos the share sheet opens at once with a bundled image. Otherwise it uses a
     * thumbnail of the first photo, taken from the disk cache or downloaded first. A loading
     * indicator is shown until the sheet opens.
     */
    private void sharePost(PostBean post) {
        final ShareFragment fragment = ShareFragment.createPostShare(post);
        List<PostPhotoBean> photos = post.getPhotos();
        if (photos == null || photos.size() == 0) {
            fragment.setShareImage(activity, R.drawable.ic_community_share);
            fragment.show(activity.getSupportFragmentManager());
            return;
        }
        PostPhotoBean photoBean = photos.get(0);
        final String url = StringUtils.getThumbnailUrl(photoBean.getUrl(), 200,
                photoBean.getWidth(), photoBean.getHeight(), 60);

        activity.showLoading();
        DiskCacheEntry file = ImageOptions.getCachedFile(url);
        // A missing or zero-length cache file counts as a miss. The sheet is shown in onFinished
        // whether or not the download gave a file, unless the activity has been destroyed.
        if (file == null || FileUtils.isEmptyFile(file.getFile())) {
            ImageLoader.with(context).load(url, new ImageLoadAdapter() {
                @Override
                public void onFinished() {
                    super.onFinished();
                    if (!activity.isDestroyed()) {
                        activity.dismissProgressDialog();
                        fragment.show(activity.getSupportFragmentManager());
                    }
                }

                @Override
                public void onCompleted(LoadResult param) {
                    // The image file is attached only when the load result has one. Otherwise the
                    // sheet opens without it.
                    if (param.getResult().getFile() != null) {
                        fragment.setShareImageFile(activity, param.getResult().getFile(), url);
                    }
                    super.onCompleted(param);
                }
            })
                    .commit();
        } else {
            activity.dismissProgressDialog();
            fragment.setShareImageFile((Activity) context, file.getFile(), url);
            fragment.show(activity.getSupportFragmentManager());
        }
        // This analytics event is recorded when sharing starts, before any download has finished.
        AnalyticsEvents.trackEvent(AnalyticsEvents.AnalyticsEvent.COMMUNITY_POST_SHARE);
    }

    /**
     * The menu has two items: share, then delete for the viewer's own post or report for others.
     * The post's user is expected to be present for the ownership check. On the viewer's own posts
     * the second item is drawn in the fixed colour redColor.
     */
    private void showMoreMenu(PostBean post) {
        final boolean isMyPost = UserConfig.getUid().equals(post.getUser().getUid());
        ListDialog dialog = new ListDialog(activity);
        dialog.setItems(new String[]{App.getResString(R.string.str_share), isMyPost ? App.getResString(R.string.str_delete) : App.getResString(R.string.str_report)});
        int blackColor = activity.getResources().getColor(R.color.theme_color);
        int redColor = -2153436;
        dialog.setItemColors(blackColor, isMyPost ? redColor : blackColor);
        dialog.setOnItemClickListener(position -> {
            if (position == 0) {
                sharePost(post);
            } else if (position == 1) {
                if (isMyPost) {
                    ViewUtils.showDeletePostDialog(activity, post);
                } else {
                    showReportDialog(post.getId());
                }
            }
        });
        dialog.show();
    }

    /**
     * Shared view lookups for all row layouts. photoView and moreButton may be null, and the bind
     * methods check for that.
     */
    protected static class PostViewHolder extends RecyclerView.ViewHolder {
        AdoreImageView photoView;
        TextView nickView;
        EmojiTextView contentView;
        TextView labelView;
        ImageView admireIcon;
        ScrollNumberView admireCountView;

        TextView commentCountView;
        View moreButton;

        View admireLayout;

        public PostViewHolder(View v) {
            super(v);
            photoView = (AdoreImageView) v.findViewById(R.id.iv_photo);
            if (photoView != null) {
                photoView.setOptionsByName(ImageShape.ROUND_MINI_RECT);
            }
            nickView = (TextView) v.findViewById(R.id.tv_nick);
            contentView = (EmojiTextView) v.findViewById(R.id.tv_content);
            commentCountView = (TextView) v.findViewById(R.id.tv_comment_count);
            labelView = (TextView) v.findViewById(R.id.tv_label);
            admireCountView = (ScrollNumberView) v.findViewById(R.id.iv_admire_count);
            admireIcon = (ImageView) v.findViewById(R.id.iv_admire);
            admireLayout = v.findViewById(R.id.layout_admire);
            moreButton = v.findViewById(R.id.btn_more);
        }
    }


    /**
     * The image view is created in a field initializer, which runs after super(v) has found
     * imageLayout, so adding it to that layout works. The 0x0 size is replaced per bind by
     * sizeImageView or sizeImageViewByRect.
     */
    static class SingleImageHolder extends ImageHolderBase {

        AdoreImageView image = createImageView(0, 0);

        public SingleImageHolder(View v) {
            super(v);
        }
    }

    /**
     * voteLayout and voteCountView come from item_post_vote; the other row layouts do not use this
     * holder.
     */
    static class VoteViewHolder extends PostViewHolder {

        private TextView voteCountView;
        private VoteLayout voteLayout;

        public VoteViewHolder(View v) {
            super(v);
            voteLayout = (VoteLayout) v.findViewById(R.id.vl_vote);
            voteCountView = (TextView) v.findViewById(R.id.tv_vote_count);
        }
    }


    /**
     * The image row's height is fixed to the tile height, and exactly three tiles are added. These
     * three children are what bindImages fills and imageClickListener indexes.
     */
    static class TripleImageHolder extends ImageHolderBase {

        ImageView imageView1, imageView2, imageView3;

        public TripleImageHolder(View v, int width, int height) {
            super(v);
            ViewGroup.LayoutParams layoutParams = imageLayout.getLayoutParams();
            layoutParams.height = height;
            imageLayout.setLayoutParams(layoutParams);
            imageView1 = createImageView(width, height);
            imageView2 = createImageView(width, height);
            imageView3 = createImageView(width, height);
        }
    }

    private static class ImageHolderBase extends PostViewHolder {
        TextView imageCountView;
        LinearLayout imageLayout;

        public ImageHolderBase(View v) {
            super(v);
            imageCountView = (TextView) v.findViewById(R.id.tv_image_count);
            imageLayout = (LinearLayout) v.findViewById(R.id.layout_image);
        }

        /**
         * Each call appends a new rounded, centre-cropped image to imageLayout. Child order is
         * therefore creation order. The loading drawable is used for both the loading and the
         * error state.
         */
        protected AdoreImageView createImageView(int width, int height) {
            AdoreImageView img = new AdoreImageView(itemView.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            img.setOptionsByName(ImageShape.ROUND_RECT);
            img.getOptions().setLoadingImage(ImageOptions.LOADING_DRAWABLE).setErrorImage(ImageOptions.LOADING_DRAWABLE);
            img.setShowImageFrom(false);
            img.setShowPressedStatus(true);
            imageLayout.addView(img, params);
            return img;
        }
    }

    /**
     * One listener is shared by all vote rows; the layout passed in tells them apart. On success
     * the chosen vote is applied.
     */
    VoteLayout.OnVoteListener voteListener = new VoteLayout.OnVoteListener() {

        @Override
        public void onVote(final VoteLayout layout, final PostVoteBean vote) {
            ApiTask task = requestManager.setVote(vote);
            task.start(new ToastCallback() {
                @Override
                public void onSuccess(ApiResult data) {
                    super.onSuccess(data);
                    updateVote(layout, vote.getId(), vote.getPostId());
                }

                @Override
                public void onFailure(ApiResult result, boolean showToast) {
                    super.onFailure(result, true);
                    // Code 50004 is handled using a voteId that the failure result carries. The
                    // layout is updated to that vote rather than the one tapped.
                    if (result.getCode() == 50004) {
                        int newVoteId = result.getInt("voteId");
                        updateVote(layout, newVoteId, vote.getPostId());
                    }
                }

                @Override
                public void onFinish(ApiTask task) {
                    super.onFinish(task);
                    activity.removeRequest(task);
                }
            });
            activity.addRequest(task);
        }
    };

    /**
     * Writes the vote id into the first post with a matching id and posts a change event for it.
     * If no post matches, no event is sent, but the layout is still updated. The count text is
     * found through the layout's tag, which bindItemView set.
     */
    private void updateVote(VoteLayout layout, int voteId, int postId) {
        if (posts != null) {
            PostBean parent = null;
            for (PostBean post : posts) {
                if (post.getId() == postId) {
                    post.setVoteId(voteId);
                    parent = post;
                    break;
                }
            }

            if (parent != null) {
                EventBus.getDefault().post(new PostChangeEvent(parent, 1, fromPage));
            }
        }
        layout.vote(voteId, true);
        TextView textView = (TextView) layout.getTag();
        textView.setText(App.getResString(R.string.community_vote_count, layout.getVoteCount()));
    }

    /**
     * The index tapped in the report reason array is sent as the reason, with a fixed 1 as the
     * third argument. Success shows a confirmation toast and records an analytics event.
     */
    private void showReportDialog(final int pId) {
        ListDialog dialog = new ListDialog(context);
        dialog.setItems(activity.getResources().getStringArray(R.array.report));
        dialog.setOnItemClickListener(new ListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int which) {
                ApiTask task = requestManager.reportPost(pId,  which, 1)
                        .start(new ToastCallback() {
                    @Override
                    public void onSuccess(ApiResult data) {
                        super.onSuccess(data);
                        ToastHelper.show(R.string.toast_others_center_report_success);
                        AnalyticsEvents.trackEvent(AnalyticsEvents.AnalyticsEvent.COMMUNITY_POST_REPORT);
                    }

                    @Override
                    public void onFinish(ApiTask task) {
                        super.onFinish(task);
                        activity.removeRequest(task);
                    }
                });
                activity.addRequest(task);
            }
        });
        dialog.show();
    }
}
