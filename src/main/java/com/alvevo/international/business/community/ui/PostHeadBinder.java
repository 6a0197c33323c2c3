/*
 * Builds and binds the header view of a post detail screen from a PostBean: the author row, the
 * text, a label, the comment and like counts, and one of three bodies (a single image, a grid of
 * up to six images, or a vote). inflateHead picks the layout and holder type from getHeadType,
 * stores the post and holder in fields, and then calls bindHead, which fills each part in turn.
 * Likes and votes are sent through ForumApi; each task is registered with the activity while it
 * runs, and success is broadcast as a PostChangeEvent on EventBus tagged with the activity's class
 * name. Image cells keep their URLs and photo list in view tags so the shared click listener can
 * open the preview gallery.
 */
package com.alvevo.international.business.community.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.alvevo.international.util.NetworkUtil;
import com.alvevo.international.util.ProfileUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.CrashReporter;
import com.alvevo.international.widget.ScrollNumberView;
import com.alvevo.international.widget.VoteLayout;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.image.AdoreImageView;
import com.alvevo.international.widget.toast.ToastHelper;
import com.allaren.image.request.DisplayRequest;
import com.allaren.image.request.LoadPriority;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class PostHeadBinder {

    /**
     * Set by inflateHead and read by every bind method; bindHead and refreshCounts report an error
     * and do nothing while it is null.
     */
    private PostBean post;
    /**
     * Set by inflateHead to the holder subclass that matches the head type; bindHead casts it back
     * to that subclass.
     */
    private HeadHolder headHolder;
    private final BaseActivity activity;
    /**
     * Class name of the hosting activity, passed into each PostChangeEvent as its source tag.
     */
    private final String activityName;
    private final ForumApi postApi;
    /**
     * Side length in pixels of one grid cell: three cells fit in the screen width after 92dp is
     * taken out. For example, a 1080 px screen at density 3 gives (1080 - 276) / 3 = 268.
     */
    protected int imageSize;

    public PostHeadBinder(BaseActivity activity, ForumApi postApi) {
        this.activity = activity;
        this.postApi = postApi;
        activityName = this.activity.getClass().getName();
        imageSize = (ViewUtils.getAppScreenWidth() - DensityUtils.dpToPx(this.activity, 92.0F)) / 3;
    }

    /**
     * Looks up the views that every head layout shares. Subclasses add the views for their own
     * body type.
     */
    private static class HeadHolder {

        protected View root;
        private AdoreImageView photoView;
        private ImageView admireIcon;
        private View admireLayout;
        private TextView nickView, contentView, commentCountView,labelView;
        private ScrollNumberView admireCountView;

        public HeadHolder(View root) {
            this.root = root;
            photoView = root.findViewById(R.id.iv_photo);
            photoView.setOptionsByName(ImageShape.ROUND_MINI_RECT);
            nickView = root.findViewById(R.id.tv_nick);
            contentView = root.findViewById(R.id.tv_content);
            // Lets the reader select and copy the post text.
            contentView.setTextIsSelectable(true);
            commentCountView = root.findViewById(R.id.tv_comment_count);
            labelView = root.findViewById(R.id.tv_label);
            admireCountView = root.findViewById(R.id.iv_admire_count);
            admireIcon = root.findViewById(R.id.iv_admire);
            admireLayout = root.findViewById(R.id.layout_admire);
        }

    }

    /**
     * Fits a static image into a size range from the photo's own dimensions. The bounds come from
     * imageSize, for example 536 and 178 when imageSize is 268. After the view is resized, the
     * request takes its pixel size from the view's layout params, so the loaded bitmap matches the
     * view and not the original photo.
     */
    private void applyImageSize(ImageView view, int width, int height, ImageRequest request) {
        ImageRegionCalculator calculator = new ImageRegionCalculator(width, height, imageSize * 2, imageSize * 2 / 3);
        ViewUtils.setSizeIfChanged(view, calculator.getDstRect().width(), calculator.getDstRect().height());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        width = lp.width;
        height = lp.height;

        request.setWidth(width);
        request.setHeight(height);
    }

    /**
     * Shows the author's name and avatar. An anonymous post gets a generated icon and a name built
     * from the uid and post id, and tapping it shows a hint instead of the user card.
     */
    private void bindAuthor(HeadHolder headHolder, final User user, final boolean isBeDeline, int postId) {
        if (headHolder.photoView != null) {
            headHolder.nickView.setText(ProfileUtils.getDisplayName(user, postId, isBeDeline));
            if (isBeDeline) {
                // The icon is chosen from the uid and post id, so one user can look different on
                // different posts.
                headHolder.photoView.displayResourceImage(ProfileUtils.getAnonymousHeadIcon(user.getUid(), postId));
            } else {
                if (!TextUtils.isEmpty(user.getImgUrl())) {
                    // Asks for the avatar at 38dp square, so the URL points to a small version of
                    // the image.
                    ImageRequest request = new ImageRequest(user.getImgUrl(), DensityUtils.dpToPx(38.0F), DensityUtils.dpToPx(38.0F));
                    DisplayRequest req = headHolder.photoView.loadUrl(request.getFinalUrl());
                    if (req != null) {
                        req.setPriority(LoadPriority.HIGH);
                    }
                } else {
                    // Falls back to a default drawable when the user has no image URL.
                    headHolder.photoView.loadResource(R.drawable.ic_item_head_bg);
                }
            }
            headHolder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isBeDeline) {
                        // Shows one hint when the anonymous author is the current user and another
                        // for anyone else.
                        if (UserConfig.getUid().equals(user.getUid())) {
                            ToastHelper.showError(R.string.community_self_anonymous_hint);
                        } else {
                            ToastHelper.showError(R.string.community_other_anonymous_hint);
                        }
                    } else {
                        // A user with an empty uid has no card to show, so the tap does nothing.
                        if (!TextUtils.isEmpty(user.getUid())) {
                            UserCardDialog dialog = new UserCardDialog(activity, user);
                            dialog.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Trims the post text and hides the view when nothing remains, so a post made only of
     * whitespace shows no empty text block.
     */
    private void bindContent(HeadHolder headHolder, PostBean post) {
        String content = post.getContent().trim();

        TextView contentView = headHolder.contentView;
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
            return;
        }
        contentView.setVisibility(View.VISIBLE);
        contentView.setText(content);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        // Sets only the left margin to 42dp and keeps the other three margins. The cast assumes
        // the content view sits inside a LinearLayout.
        lp.setMargins(DensityUtils.dpToPx(42.0F), lp.topMargin, lp.rightMargin, lp.bottomMargin);
    }

    /**
     * Wires the like button with an optimistic update: the icon, count and PostBean change at
     * once, and a failed request flips them back.
     */
    private void bindAdmire(HeadHolder headHolder, final PostBean post) {
        final boolean isUp = post.isUp();
        // The icon state is taken once at bind time; the click handler reads post.isUp() again
        // each time, so repeated taps always start from the current state.
        headHolder.admireIcon.setSelected(isUp);
        headHolder.admireLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks the view from further taps for 500 ms, so quick double taps don't send
                // two requests.
                ViewUtils.disableClickTemporarily(v, 500);
                if (!NetworkUtil.isNetworkAvailable(activity)) {
                    ToastHelper.showError(R.string.toast_net_error);
                    return;
                }

                final boolean currentUp = post.isUp();
                final boolean newState = !currentUp;

                // Works out the new count locally. For example, 10 likes and not liked gives 11
                // and liked; liked gives 9 and not liked.
                int upCount = post.getUpCount();
                if (currentUp) {
                    upCount--;
                } else {
                    upCount++;
                }
                post.setUp(newState);
                post.setUpCount(upCount);

                headHolder.admireCountView.setNumber(upCount, true);
                headHolder.admireIcon.setSelected(newState);

                // The requested state is the flipped value already stored in the post, so the
                // server and the screen agree until a failure.
                final ApiTask task = postApi.setForumUp(post.getId(), newState);
                task.start(new ToastCallback() {
                    @Override
                    public void onSuccess(ApiResult result) {
                        super.onSuccess(result);
                        // Broadcasts the change so other screens can update their copy of this
                        // post.
                        EventBus.getDefault().post(new PostChangeEvent(post, 1, activityName));
                    }

                    @Override
                    public void onFailure(ApiResult result, boolean showToast) {
                        // Only codes 50003 and 2310 are passed to the parent callback with
                        // showToast set. Every other failure passes false.
                        super.onFailure(result, result.getCode() == 50003 || result.getCode() == 2310);

                        // Reverses the optimistic change by flipping whatever state the post holds
                        // now. For example, a like that moved 10 to 11 goes back to 10 and not
                        // liked.
                        boolean rollbackUp = post.isUp();

                        int rollbackUpCount = post.getUpCount();
                        if (rollbackUp) {
                            rollbackUpCount--;
                        } else {
                            rollbackUpCount++;
                        }

                        post.setUpCount(rollbackUpCount);
                        post.setUp(!rollbackUp);
                        headHolder.admireCountView.setNumber(rollbackUpCount, true);
                        headHolder.admireIcon.setSelected(!rollbackUp);
                    }

                    @Override
                    public void onFinish(ApiTask task) {
                        super.onFinish(task);
                        // Removes the task from the activity's list once it ends, whatever the
                        // result.
                        activity.removeRequest(task);
                    }
                });
                // Registered after start so the activity can track the running task.
                activity.addRequest(task);
            }
        });
    }

    /**
     * Shows only the first label. It is hidden when there are no labels or the first label's text
     * is empty.
     */
    private void bindLabel(HeadHolder headHolder, PostBean post) {
        List<PostLabelBean> labels = post.getLabels();
        if (labels != null && labels.size() > 0) {
            PostLabelBean label = labels.get(0);
            if (!TextUtils.isEmpty(label.getContent())) {
                headHolder.labelView.setVisibility(View.VISIBLE);
                headHolder.labelView.setText(label.getContent());
                headHolder.labelView.setOnClickListener((v)->{
                    // Opens the label detail screen with the label object passed as the extra
                    // "extra_label", then runs the activity's fade-down transition.
                    Intent in = new Intent(activity, PostLabelDetailsActivity.class);
                    in.putExtra("extra_label",label);
                    activity.startActivity(in);
                    activity.fadeDownInTransition();
                });
            }else {
                headHolder.labelView.setVisibility(View.GONE);
            }
        }else {
            headHolder.labelView.setVisibility(View.GONE);
        }
    }


    View getHeadView() {
        // Returns null until inflateHead has run.
        return headHolder == null ? null : headHolder.root;
    }

    /**
     * 膨胀头布局
     */
    View inflateHead(@NonNull PostBean post) {
        // The switch covers every value getHeadType returns, so headView is always set before it
        // is returned.
        View headView = null;
        // Post and holder must both be stored before bindHead runs, because bindHead reads the
        // fields and not arguments.
        this.post = post;
        int headType = getHeadType(post);
        switch (headType) {
            case 0:
                // Inflated with no parent; the caller attaches the returned view.
                headView = LayoutInflater.from(activity).inflate(R.layout.head_post_detail_default, null);
                headHolder = new SingleImageHolder(headView);
                break;
            case 1:
                headView = LayoutInflater.from(activity).inflate(R.layout.head_post_detail_default, null);
                // Single-image and multi-image posts share one layout; the holder type decides how
                // the image area is filled.
                headHolder = new MultiImageHolder(headView, imageSize, imageSize);
                break;
            case 2:
                headView = LayoutInflater.from(activity).inflate(R.layout.head_post_detail_vote, null);
                headHolder = new VoteHeadHolder(headView);
                break;
        }

        bindHead();

        return headView;
    }

    /**
     * Vote posts (type 1) win over photos. Two or more photos give the grid (1); zero or one photo
     * gives the single-image body (0). For example, a type-0 post with three photos returns 1.
     */
    public int getHeadType(PostBean post) {
        int headType;
        if (post.getType() == 1) {
            headType = 2;
        } else if (post.getPhotos() != null && post.getPhotos().size() >= 2) {
            headType = 1;
        } else {
            headType = 0;
        }
        return headType;
    }

    /**
     * Fills the whole header from the stored post. The common parts are bound first, then the body
     * matching the head type.
     */
    void bindHead() {
        if (post == null || headHolder == null) {
            CrashReporter.reportIllegalArgument("刷新数据之前，必须先绑定 调用bindHeadView");
            return;
        }

        HeadHolder headHolder = this.headHolder;
        final User user = post.getUser();
        int postId = post.getId();
        bindAuthor(headHolder, user, post.isAnonymous(), postId);//头像

        bindContent(headHolder, post);//主题内容

        refreshCounts();//评论论数和点赞数

        bindAdmire(headHolder, post);//绑定点赞事件

        bindLabel(headHolder, post);//绑定标签

        // Recomputes the type from the post, so it must still match the holder created in
        // inflateHead or the cast fails.
        int headType = getHeadType(post);
        if (headType == 0) {
            bindSingleImage((SingleImageHolder) headHolder, post);//单图片
        } else if (headType == 1) {
            bindImages((MultiImageHolder) headHolder, post);//多图片
        } else if (headType == 2) {
            bindVote();//副投票
        }

    }

    /**
     * Public so that callers can update the counts alone after a change, without binding the
     * header again.
     */
    public void refreshCounts() {
        HeadHolder headHolder = this.headHolder;
        if (post == null || headHolder == null) {
            CrashReporter.reportIllegalArgument("刷新数据之前，必须先绑定 调用bindHeadView");
            return;
        }
        headHolder.commentCountView.setText(String.valueOf(post.getCommentCount()));
        // Sets the like count with the second argument false, where the like click handler passes
        // true.
        headHolder.admireCountView.setNumber(post.getUpCount(), false);
    }

    /**
     * Adds the top image row and the container for the whole image area.
     */
    static class BaseImageHolder extends HeadHolder {

        LinearLayout topImages;
        View imagesLayout;

        public BaseImageHolder(View headView) {
            super(headView);
            topImages = headView.findViewById(R.id.layout_top_image);
            imagesLayout = headView.findViewById(R.id.layout_image);
        }

        /**
         * Creates one rounded, center-cropped image cell that uses the loading drawable as both
         * loading and error placeholder, and appends it to the given row.
         */
        protected static AdoreImageView createImageView(ViewGroup parent, int width, int height) {
            AdoreImageView imageView = new AdoreImageView(parent.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOptionsByName(ImageShape.ROUND_RECT);
            imageView.getOptions().setLoadingPlaceholder(ImageOptions.LOADING_DRAWABLE).setErrorPlaceholder(ImageOptions.LOADING_DRAWABLE);
            imageView.setShowImageFrom(false);
            imageView.setCropEnabled(true);
            parent.addView(imageView, params);
            return imageView;
        }

    }

    private static class SingleImageHolder extends BaseImageHolder {

        AdoreImageView singleImage;

        public SingleImageHolder(View headView) {
            super(headView);
            // Starts at 0 x 0; bindSingleImage sizes the cell once the photo dimensions are known.
            singleImage = createImageView(this.topImages, 0, 0);
        }

    }

    private static class MultiImageHolder extends BaseImageHolder {

        LinearLayout bottomImages;

        /**
         * Fixes both rows at the given height and fills each row with three cells, so the grid
         * holds at most six photos.
         */
        public MultiImageHolder(View headView, int initWidth, int initHeight) {
            super(headView);
            bottomImages = headView.findViewById(R.id.layout_bottom_image);
            ViewGroup.LayoutParams layoutParams;

            layoutParams = topImages.getLayoutParams();
            layoutParams.height = initHeight;
            topImages.setLayoutParams(layoutParams);

            layoutParams = bottomImages.getLayoutParams();
            layoutParams.height = initHeight;
            bottomImages.setLayoutParams(layoutParams);

            // Three cells per row; photoClickListener and bindImages rely on this split between
            // top and bottom rows.
            for (int i = 0; i < 3; i++) {
                createImageView(topImages, initWidth, initHeight);
                createImageView(bottomImages, initWidth, initHeight);
            }
        }
    }

    private static class VoteHeadHolder extends HeadHolder {

        /**
         * Holds the vote options; bindVote also stores the count view in its tag for
         * onVoteUpdated.
         */
        private VoteLayout voteLayout;
        private TextView voteCountView;

        public VoteHeadHolder(View headView) {
            super(headView);
            voteLayout = headView.findViewById(R.id.vl_vote);
            voteCountView = headView.findViewById(R.id.tv_vote_count);
        }

    }

    /**
     * Binds one grid cell at the square cell size. The tags store the original URL, the sized URL
     * and the full photo list for photoClickListener.
     */
    private void bindPhoto(List<PostPhotoBean> photos, AdoreImageView imageView, PostPhotoBean photo) {
        String url = photo.getUrl();

        int cellWidth = imageSize;
        int cellHeight = imageSize;
        int width = photo.getWidth();
        int height = photo.getHeight();

        ImageRequest request = new ImageRequest(url);
        // GIFs skip compression. The photo's own size and the cell size both go into the request
        // so the final URL can ask for a scaled version.
        request.setSkipCompress(photo.isGif()).setRowSize(width, height).setSize(cellWidth, cellHeight);

        imageView.setTag(R.id.url, url);
        imageView.setTag(R.id.thumb, request.getFinalUrl());
        imageView.setTag(R.id.object, photos);
        // Cells hidden by an earlier bind are shown again here.
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(photoClickListener);
        imageView.getOptions().setSize(imageSize, imageSize).setRowSize(imageSize, imageSize).setFadeEnabled(true);

        DisplayRequest req = imageView.loadUrl(request.getFinalUrl());
        if (req != null) {
            req.setPriority(LoadPriority.HIGH);
        }
    }

    /**
     * Sizes and loads the first photo. A post with no photos hides the image area entirely.
     */
    private void bindSingleImage(SingleImageHolder holder, PostBean post) {
        if (post.getPhotos() == null || post.getPhotos().isEmpty()) {
            holder.imagesLayout.setVisibility(View.GONE);
        } else {
            holder.imagesLayout.setVisibility(View.VISIBLE);
            PostPhotoBean photo = post.getPhotos().get(0);
            ImageRequest request = new ImageRequest(photo.getUrl());

            int width = photo.getWidth();
            int height = photo.getHeight();

            request.setSkipCompress(photo.isGif());
            request.setRowSize(width, height);

            // GIFs skip compression and are sized by halving their pixel size and converting it as
            // dp. For example, 400 x 300 at density 3 becomes 600 x 450 px.
            if (request.isSkipCompress()) {
                //gif
                width = DensityUtils.dpToPx(width / 2f);
                height = DensityUtils.dpToPx(height / 2f);

                if (width <= 0 || height <= 0) {
                    //获取不到长宽，用默认的
                    applyFixedSize(holder.singleImage, ImageRequest.SCREEN_MAX_WIDTH / 3, ImageRequest.SCREEN_MAX_WIDTH / 3, request);
                } else {
                    // The size goes through DensityUtils.createRect in applyFixedSize before it is
                    // applied to the view.
                    applyFixedSize(holder.singleImage, width, height, request);
                }
            } else {
                //普通静态图
                applyImageSize(holder.singleImage, width, height, request);
            }

            // Receives the width and height that this method holds at this point: converted values
            // for a GIF, the photo's own values for a static image.
            holder.singleImage.getOptions().setSize(width, height).setRowSize(width, height).setFadeEnabled(true);

            DisplayRequest req = holder.singleImage.loadUrl(request.getFinalUrl());
            if (req != null) {
                req.setPriority(LoadPriority.HIGH);
            }

            holder.singleImage.setTag(R.id.url, photo.getUrl());
            holder.singleImage.setTag(R.id.thumb, request.getFinalUrl());
            // Stores the whole photo list, so the preview can start from this photo.
            holder.singleImage.setTag(R.id.object, post.getPhotos());
            holder.singleImage.setOnClickListener(photoClickListener);
        }
    }

    /**
     * 绑定多图片
     */
    private void bindImages(MultiImageHolder holder, PostBean post) {
        // The grid is only chosen for two or more photos, so fewer here means a mismatch. It is
        // reported and the image area is hidden.
        List<PostPhotoBean> photos = post.getPhotos();
        if (photos == null || photos.size() < 2) {
            CrashReporter.reportInvalidArgument("bindImages不应该出现单张图片，或者没有图片");
            holder.imagesLayout.setVisibility(View.GONE);
            return;
        }

        holder.imagesLayout.setVisibility(View.VISIBLE);
        final int photoCount = photos.size();

        // The bottom row is needed only beyond three photos.
        if (photoCount > 3) {
            holder.bottomImages.setVisibility(View.VISIBLE);
        } else {
            holder.bottomImages.setVisibility(View.GONE);
        }

        int topBound = 0;

        int childCount = holder.topImages.getChildCount();
        // Fills top cells in order. topBound ends as the count of filled top cells. For example,
        // five photos fill three top cells and two bottom cells.
        for (int i = 0; i < photoCount && i < childCount; i++, topBound++) {
            PostPhotoBean ff = photos.get(i);
            AdoreImageView imageView = (AdoreImageView) holder.topImages.getChildAt(i);
            bindPhoto(photos, imageView, ff);
        }

        int bottomBound = 0;
        int bottomCount = holder.bottomImages.getChildCount();
        // Bottom cells take the photos after the top row, offset by the top cell count.
        if (photoCount > childCount) {
            for (int i = 0; i < photoCount - childCount && i < bottomCount; i++, bottomBound++) {
                PostPhotoBean ff = photos.get(i + childCount);
                AdoreImageView imageView = (AdoreImageView) holder.bottomImages.getChildAt(i);
                bindPhoto(photos, imageView, ff);
            }
        }


        // hide the cells left without a photo
        for (int i = topBound; i < childCount; i++) {
            View imageView = holder.topImages.getChildAt(i);
            imageView.setVisibility(View.INVISIBLE);
            imageView.setTag(R.id.url, null);
            imageView.setTag(R.id.thumb, null);
            imageView.setTag(R.id.object, null);
        }
        for (int i = bottomBound; i < bottomCount; i++) {
            View imageView = holder.bottomImages.getChildAt(i);
            imageView.setVisibility(View.INVISIBLE);
            imageView.setTag(R.id.url, null);
            imageView.setTag(R.id.thumb, null);
            imageView.setTag(R.id.object, null);
        }
    }

    /**
     * Does nothing unless the holder is a vote holder, so it can be called on any post without
     * harm.
     */
    public void bindVote() {
        if (!(headHolder instanceof VoteHeadHolder)) {
            return;
        }
        VoteHeadHolder holder = (VoteHeadHolder) headHolder;

        holder.voteLayout.setData(post.getVotes(), post.getVoteId(), post.getId());
        holder.voteCountView.setText(App.getResString(R.string.community_vote_count, holder.voteLayout.getVoteCount()));
        holder.voteLayout.setOnVoteListener(voteListener);
        // The count view is kept in the layout's tag so the vote callback can update it from the
        // layout alone.
        holder.voteLayout.setTag(holder.voteCountView);
    }

    /**
     * Opens the image preview for the tapped cell. It walks from the cell's row up to the image
     * area, whose first child is taken as the top row and second as the bottom row.
     */
    View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            List<PostPhotoBean> photos = (List<PostPhotoBean>) v.getTag(R.id.object);
            PreviewConfig.Builder configBuilder = new PreviewConfig.Builder()
                    .setEnterAnimType(0).setExitAnimType(0);

            for (int i = 0; i < photos.size(); i++) {
                PostPhotoBean photo = photos.get(i);
                ImageView imageView;

                if (i < 3) {
                    // Photo index i maps to top cell i for i below 3, and to bottom cell i - 3
                    // otherwise. For example, photo 4 is the second bottom cell.
                    imageView = (ImageView) ((ViewGroup)((ViewGroup)v.getParent().getParent()).getChildAt(0)).getChildAt(i);
                } else {
                    imageView = (ImageView) ((ViewGroup)((ViewGroup)v.getParent().getParent()).getChildAt(1)).getChildAt(i - 3);
                }
                // Stops at the first missing cell, so photos beyond the available cells are not
                // added to the preview.
                if (imageView == null) {
                    break;
                }

                // The preview opens at the index of the tapped cell.
                if (imageView == v) {
                    configBuilder.setPosition(i);
                }

                // The sized URL from the cell's tag serves as the thumbnail, and the cell view
                // itself is passed with it.
                configBuilder.setPreviewInfo(photo.getUrl(), (String) imageView.getTag(R.id.thumb),
                        imageView, photo.isGif(), photo.getWidth(), photo.getHeight(), photo.getWidth(), photo.getHeight());
            }

            AdoreImagePreview.startPreview(activity, configBuilder.build());
        }
    };

    /**
     * Sizes the view from the rect DensityUtils.createRect builds, then copies the view's layout
     * size into the request.
     */
    private void applyFixedSize(ImageView imageView, int width, int height, ImageRequest request) {
        Rect rect = DensityUtils.createRect(width, height);
        ViewUtils.setSizeIfChanged(imageView, rect.width(), rect.height());
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        request.setHeight(lp.height);
        request.setWidth(lp.width);
    }

    /**
     * Records the chosen option on the post, marks it in the layout and refreshes the vote count
     * text, then broadcasts the change.
     */
    private void onVoteUpdated(VoteLayout voteLayout, int voteId, int postId) {
        post.setVoteId(voteId);
        voteLayout.vote(voteId, true);
        // Relies on bindVote having put the count view in the layout's tag.
        TextView voteCountView = (TextView) voteLayout.getTag();
        voteCountView.setText(App.getResString(R.string.community_vote_count, voteLayout.getVoteCount()));
        EventBus.getDefault().post(new PostChangeEvent(post, 1, activityName));
    }

    VoteLayout.OnVoteListener voteListener = new VoteLayout.OnVoteListener() {

        @Override
        public void onVote(final VoteLayout layout, final PostVoteBean voteBean) {
            // Sends the vote; the layout is updated only in the callbacks below, not before the
            // request returns.
            ApiTask request = postApi.setVote(voteBean);
            request.start(new ToastCallback() {

                @Override
                public void onSuccess(ApiResult result) {
                    super.onSuccess(result);
                    onVoteUpdated(layout, voteBean.getId(), voteBean.getPostId());
                }

                @Override
                public void onFailure(ApiResult result, boolean showToast) {
                    // Every vote failure is passed to the parent callback with showToast set.
                    super.onFailure(result, true);
                    // On code 50004 the result carries a voteId, and the layout is updated with
                    // that id as if the vote had succeeded.
                    if (result.getCode() == 50004) {
                        int voteId = result.getInt("voteId");
                        onVoteUpdated(layout, voteId, voteBean.getPostId());
                    }
                }

                @Override
                public void onFinish(ApiTask apiTask) {
                    super.onFinish(apiTask);
                    // Removes the task from the activity's list once it ends, matching the
                    // addRequest call below.
                    activity.removeRequest(apiTask);
                }
            });
            activity.addRequest(request);
        }
    };

}
