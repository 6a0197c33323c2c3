/*
 * Lets the user compose a community post: text plus either pictures (post type 0) or vote options
 * (type 1), an optional label and an anonymous flag. Setup reads the intent extras, wires the
 * views, loads labels from the cache and then the network, and builds either the picture strip or
 * the vote list. Pictures returned by the selector fill selectedMedia, which the photo adapter and
 * the upload task also receive. On Wi-Fi an upload starts in the background at once. Submitting
 * either brings that upload to the foreground, whose callback then calls submitPost with the
 * uploaded media, or calls submitPost directly; success finishes the screen, opens the post
 * details and broadcasts a PostChangeEvent.
 */
package com.alvevo.international.business.community.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.alvevo.international.R;
import com.alvevo.international.api.ForumApi;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.base.adapter.BaseRecyclerAdapter;
import com.alvevo.international.business.community.adapter.PictureAlbumAdapter;
import com.alvevo.international.business.community.adapter.VoteOptionAdapter;
import com.alvevo.international.component.upload.UploadTask;
import com.alvevo.international.component.picture.PictureSelector;
import com.alvevo.international.component.picture.model.PictureConfig;
import com.alvevo.international.component.picture.model.PictureMedia;
import com.alvevo.international.component.preview.AdoreImagePreview;
import com.alvevo.international.data.account.ObjectCache;
import com.alvevo.international.model.bean.common.MediaBean;
import com.alvevo.international.model.bean.community.PostBean;
import com.alvevo.international.model.bean.community.PostLabelBean;
import com.alvevo.international.model.bean.community.PostPublishRequest;
import com.alvevo.international.model.event.PostChangeEvent;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.FileUtils;
import com.alvevo.international.util.Logger;
import com.alvevo.international.util.NetworkUtil;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.SoftKeyboardObserver;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.FlowLayout;
import com.alvevo.international.widget.ScrollView;
import com.alvevo.international.widget.dialog.MessageDialog;
import com.alvevo.international.widget.filter.EmoticonWatcher;
import com.alvevo.international.widget.filter.WidthLimitFilter;
import com.alvevo.international.widget.check.SmoothCheckBox;
import com.alvevo.international.widget.toast.ToastHelper;
import com.alvevo.international.widget.font.EmoticonEditText;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.recyclerview.decoration.DividerDecoration;
import com.alvevo.international.widget.recyclerview.helper.RecyclerAlignHelper;
import com.alvevo.international.widget.recyclerview.manager.FixLinearLayoutManager;
import com.alvevo.international.widget.recyclerview.manager.FullyLinearLayoutManager;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The activity itself acts as the click, adapter child-click, keyboard, label-flow and
 * image-preview listener, so all of that UI state stays in these fields.
 */
public class PostPublishActivity extends BaseActivity implements View.OnClickListener,
        BaseRecyclerAdapter.OnItemChildClickListener, SoftKeyboardObserver.KeyboardCallback,
        FlowLayout.ItemClickListener, AdoreImagePreview.DeleteCallback {
    /**
     * Read from the "post_type" extra with default 0. Value 0 builds the picture strip and 1
     * builds the vote list; any other value builds neither, and onSubmit then does nothing.
     */
    private int postType;
    /**
     * Denominator of the character counter; initPhotoList sets it to 1000 and initVoteList to 300
     * before creating their filters.
     */
    private int maxLength = 300;
    private PostPublishRequest request;
    ForumApi apiService;
    /**
     * Upload task for the current selectedMedia. It may already be running in the background
     * before submit, and it is cancelled and replaced whenever the selection changes.
     */
    private UploadTask compressTask;
    /**
     * Only one height animation is kept; each keyboard callback cancels a running one first so two
     * animations never fight over the scroll view height.
     */
    private ValueAnimator scrollAnimator;
    private PictureAlbumAdapter photoAdapter;
    private VoteOptionAdapter voteAdapter;

    private ScrollView scrollView;
    private RecyclerView recyclerView;
    private TextView countView;
    private TextView labelView;
    private View labelLayout;
    private View selectLabelLayout;
    private FlowLayout labelFlow;
    private EmoticonEditText contentEdit;
    private SmoothCheckBox anonymousCheck;
    private View submitView;

    private PostLabelBean selectedLabel;
    /**
     * Full scroll view height captured in onFirstFocus; it stays 0 until then, and
     * onKeyboardHidden skips the restore while it is 0.
     */
    private int scrollHeight;
    /**
     * Handed to PictureAlbumAdapter and UploadTask, and changed only in place (clear, add, swap),
     * never reassigned.
     */
    private List<PictureMedia> selectedMedia = new ArrayList<>();
    /**
     * Only the first ten entries get tags in the flow; onItemClick indexes straight into this
     * list.
     */
    private List<PostLabelBean> labels = new ArrayList<>();


    /**
     * Sets request, apiService, postType and selectedLabel from the intent; initViews and the
     * submit path use them.
     */
    @Override
    protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {
        selectedLabel = getIntent().getParcelableExtra("post_label");
        postType = getIntent().getIntExtra("post_type", 0);

        request = new PostPublishRequest(postType);
        apiService = new ForumApi(this);

        return super.shouldFinishOnCreate(savedInstanceState);
    }

    /**
     * The views must be looked up before the photo or vote list is built, because both add a
     * filter to contentEdit and use recyclerView.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        initViews();
        SoftKeyboardObserver.attach(this, this);

        if (postType == 0) {
            initPhotoList();
        } else {
            initVoteList();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_post_publish;
    }

    /**
     * The height is read here rather than in initViews because the view has been laid out by the
     * first focus; before that getHeight would be 0.
     */
    @Override
    protected void onFirstFocus() {
        super.onFirstFocus();
        scrollHeight = scrollView.getHeight();
    }

    /**
     * Restores the scroll view to its stored full height over 300 ms.
     */
    @Override
    public void onKeyboardHidden() {
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }

        if (scrollHeight > 0) {
            scrollAnimator = ViewUtils.animateHeight(scrollView, scrollHeight, 300);
        }
    }

    /**
     * Shrinks the scroll view so it ends above the keyboard, e.g. a full height of 1600 px and a
     * 700 px keyboard animate to 900 px over 200 ms.
     */
    @Override
    public void onKeyboardChanged(int keyboardHeight) {
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }

        scrollAnimator = ViewUtils.animateLayoutHeight(scrollView, scrollHeight, scrollHeight - keyboardHeight, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 101 is the picture selector started in onItemChildClick; 102 is PostLabelActivity
        // started from btn_more_babel.
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                loadSelectedMedia(data);
            } else if (requestCode == 102) {
                // A missing "label" extra gives null, which setLabel treats as clearing the
                // selection.
                PostLabelBean label = data.getParcelableExtra("label");
                setLabel(label);
            }
        }
    }

    /**
     * Leaves without asking only when no pictures are selected and the text has no content; vote
     * options are not checked here.
     */
    @Override
    public void onBackPressed() {
        if (selectedMedia.size() <= 0
                && !StringUtils.hasText((CharSequence) contentEdit.getText().toString())) {
            super.onBackPressed();
            fadeLeftTransition();
            return;
        }

        // 放弃编辑
        new MessageDialog(activity, R.string.community_publish_exit) {
            @Override
            public void onConfirmClick(View v) {
                super.onConfirmClick(v);
                finish();
                fadeLeftTransition();
            }
        }.show();
    }


    @Override
    public void onClick(View v) {
        // Blocks repeated taps for a short time, so a double tap on submit does not start two
        // uploads or two create requests.
        ViewUtils.disableClickTemporarily(v);

        switch (v.getId()) {
            case R.id.submit:
                onSubmit();
                break;

            case R.id.layout_anonymous:
                anonymousCheck.toggle();
                break;

            case R.id.btn_delete_label:
                clearLabel();
                break;

            case R.id.btn_more_babel:
                // The current label is passed so the label screen can show it; the chosen label
                // comes back in onActivityResult under request code 102.
                Intent intent = new Intent(PostPublishActivity.this, PostLabelActivity.class);
                intent.putExtra("extra_label", selectedLabel);
                startActivityForResult(intent, 102);
                fadeRightTransition();
                break;

            default:
                break;
        }
    }

    /**
     * The single place that keeps selectedLabel, the chip row and the tag flow in step; the
     * refresh hides the chosen label's tag.
     */
    private void setLabel(@Nullable PostLabelBean label) {
        this.selectedLabel = label;

        // 选中标签
        if (label == null) {
            selectLabelLayout.setVisibility(View.GONE);
        } else {
            selectLabelLayout.setVisibility(View.VISIBLE);
            labelView.setText(label.getContent());
        }

        refreshLabelViews();
    }

    private void clearLabel() {
        setLabel(null);
    }

    /**
     * Kept in a field so a task already uploading in the background can be switched to the
     * foreground with this same callback. Only success continues to submitPost; failure is only
     * logged after the base toast handling.
     */
    ApiTask.ApiCallback uploadCallback = new ToastCallback() {
        @Override
        public void onSuccess(ApiResult result) {
            super.onSuccess(result);
            List<MediaBean> photos = result.getParcelableArrayList("webMedias");
            Logger.debug("所有图片上传完成：" + photos.size());
            submitPost(photos, null);
        }

        @Override
        public void onFailure(ApiResult result, boolean showToast) {
            super.onFailure(result, showToast);
            Logger.debug("图片上传有误" + result.getParcelable("error"));
        }
    };

    /**
     * Picture posts with pictures go through the upload task first; picture posts without pictures
     * and vote posts go straight to submitPost.
     */
    private void onSubmit() {
        if (postType == 0) {
            if (selectedMedia.size() > 0) {
                // 无法发布，委托上传
                showLoading();

                // 如果任务正在运行，修改回调
                if (compressTask != null && compressTask.isRunning()) {
                    // The running task keeps the progress it already made; only its callback and
                    // foreground mode change, so no second upload starts.
                    compressTask.startInForeground(uploadCallback);
                } else {
                    // 否则取消原先任务，重启
                    if (compressTask != null) {
                        compressTask.cancelRequest();
                    }

                    // Builds a fresh task over the current selectedMedia whenever no task is
                    // running, for example when not on Wi-Fi or after a previous upload finished.
                    compressTask = new UploadTask(this, selectedMedia);
                    compressTask.startInForeground(uploadCallback);
                }
            } else {
                // 取消原先的压缩上传任务
                if (compressTask != null && compressTask.isRunning()) {
                    compressTask.cancelRequest();
                }

                // Text-only picture post: no photos and no vote.
                submitPost(null, null);
            }
        } else if (postType == 1) {
            // Only non-empty options are sent; photos stay null for vote posts.
            submitPost(null, voteAdapter.getNonEmptyOptions());
        }
    }

    /**
     * Fills the shared request from the current UI state and lets the request validate itself; a
     * non-empty error message means invalid, and no network call is made then.
     */
    private void submitPost(@Nullable List<MediaBean> photos, @Nullable List<String> vote) {
        request.setPostLabel(selectedLabel);
        // The request takes the anonymous flag as 1 for checked and 0 for unchecked.
        request.setAnonymous(anonymousCheck.isChecked() ? 1 : 0);
        request.setContent(StringUtils.formatContent(contentEdit.getText().toString()));
        request.setPhotos(photos);
        request.setVote(vote);
        request.setPostLabel(selectedLabel);

        String error = request.getErrorMessage();

        if (!TextUtils.isEmpty(error)) {
            ToastHelper.showError(error);
        } else {
            apiService.createForum(request).start(new ToastCallback() {
                @Override
                public void onSuccess(ApiResult result) {
                    super.onSuccess(result);

                    // A successful call without a "postResult" parcelable is still treated as an
                    // error and shows a delayed toast instead of leaving the screen.
                    PostBean post = (PostBean) result.getParcelable("postResult");
                    if (post != null) {
                        // 提交论坛成功，跳转到帖子详情
                        finish();
                        PostDetailsActivity.start(PostPublishActivity.this, post);
                        fadeRightTransition();

                        // Event type 2 carries this class name as its source so receivers can tell
                        // where the change came from.
                        EventBus.getDefault().post(new PostChangeEvent(post,
                                2,
                                PostPublishActivity.this.getClass().getName()));

                        // After a successful post each non-empty compressed path is handed to
                        // FileUtils.toCacheFile.
                        if (selectedMedia != null && selectedMedia.size() > 0) {
                            for (PictureMedia media : selectedMedia) {
                                String path = media.getCompressPath();
                                if (!TextUtils.isEmpty(path)) {
                                    FileUtils.toCacheFile(new File(path));
                                }
                            }
                        }
                    } else {
                        ToastHelper.showDelayed(R.string.str_post_error, 10L);
                    }
                }

                @Override
                public void onFailure(ApiResult result, boolean showToast) {
                    super.onFailure(result, showToast);
                }
            });
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        scrollView = this.findViewById(R.id.scroll_view);
        recyclerView = findViewById(R.id.recycler_view);

        contentEdit = findViewById(R.id.et_content);
        contentEdit.addTextChangeListener(new EmoticonWatcher());

        countView = findViewById(R.id.tv_count);
        labelLayout = findViewById(R.id.layout_label);
        labelView = findViewById(R.id.tv_label);
        selectLabelLayout = findViewById(R.id.layout_select_label);
        labelFlow = findViewById(R.id.flow_labels);
        labelFlow.setOnItemClickLister(this);
        labelFlow.setHorizontalSpacing(DensityUtils.dp2px(15.0F));
        labelFlow.setVerticalSpacing(DensityUtils.dp2px(15.0F));

        anonymousCheck = findViewById(R.id.check_anonymous);
        // The checkbox ignores direct taps; the whole anonymous row toggles it through onClick, so
        // one tap never toggles it twice.
        anonymousCheck.setClickable(false);

        submitView = findViewById(R.id.submit);
        submitView.setOnClickListener(this);
        submitView.setEnabled(true);
        ViewUtils.setSelectableItemBackground(submitView, true);
        ViewUtils.setDefaultScaleTouchFeedback(submitView);

        findViewById(R.id.layout_anonymous).setOnClickListener(this);
        findViewById(R.id.btn_more_babel).setOnClickListener(this);
        findViewById(R.id.btn_delete_label).setOnClickListener(this);

        // When the text can scroll, the parent is told not to intercept touches until ACTION_UP,
        // so dragging scrolls the text instead of the outer scroll view. Returning false leaves
        // normal EditText handling in place.
        contentEdit.setOnTouchListener((v, event) -> {
            if (contentEdit.hasScrollableText()) {
                //说明当前的TextView能够滑动
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }

            return false;
        });

        // Runs last because it may call setLabel and refreshLabelViews, which need the label views
        // found above.
        loadLabels();
    }

    private void initPhotoList() {

        if (postType == 0) {
            // Set before the filter is created so the filter limit and the counter denominator
            // agree.
            maxLength = 1000;

            WidthLimitFilter filter = new WidthLimitFilter(maxLength);
            // The filter reports its progress as a number that is cast to int for the counter
            // text.
            filter.setListener(progress -> updateCount((int) progress));
            contentEdit.addFilter(filter);
            updateCount(0);

            // About four items plus a sliver fit across: with a 1080 px screen and 6 px for 2 dp,
            // (1080 - 30) / 4.1 gives 256 px per item.
            int itemWidth = (int) ((ViewUtils.getAppScreenWidth()
                    - DensityUtils.dp2px(2.0F) * 5) * 1.0 / 4.1);

            recyclerView.setLayoutManager(new FixLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.getLayoutManager().setAutoMeasureEnabled(true);
            new RecyclerAlignHelper(Gravity.END).attachToRecyclerView(recyclerView);

            photoAdapter = new PictureAlbumAdapter(recyclerView, this,
                    selectedMedia, itemWidth);
            photoAdapter.setChildClickListener(this);
            recyclerView.setAdapter(photoAdapter);

            // Items of view type 0 cannot move; every other item can be dragged left or right, and
            // swiping is disabled.
            new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, 0) {
                @Override
                public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    int position = viewHolder.getAdapterPosition();
                    int type = photoAdapter.getItemViewType(position);
                    if (type == 0) {
                        return 0;
                    }

                    return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                }

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                    int from = source.getAdapterPosition();
                    int to = target.getAdapterPosition();

                    Logger.debug("========onMove %d,%d", from, to);
                    // Rejects drops past the last picture, e.g. with three pictures at 0 to 2 a
                    // drop onto position 3 returns false and nothing is swapped.
                    if (to < selectedMedia.size()) {
                        // 只有图片才与先前设置的size一致
                        Collections.swap(selectedMedia, from, to);
                        photoAdapter.notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
                        return true;
                    }

                    return false;
                }
            }).attachToRecyclerView(recyclerView);
        }
    }

    private void initVoteList() {
        if (postType == 1) {
            maxLength = 300;

            WidthLimitFilter filter = new WidthLimitFilter(maxLength);
            filter.setListener(progress -> updateCount((int) progress));
            contentEdit.addFilter(filter);
            updateCount(0);

            findViewById(R.id.view_vote_line).setVisibility(View.VISIBLE);
            FullyLinearLayoutManager layoutManager
                    = new FullyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);

            recyclerView.setHasFixedSize(true);
            // Nested scrolling is turned off and a full-height layout manager is used so the list
            // lays out inside the outer scroll view instead of scrolling on its own.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.addItemDecoration(new DividerDecoration.DividerBuilder(this)
                    .setSize(1)
                    .setColor(getResources().getColor(R.color.gray_line))
                    .setMarginLeft(DensityUtils.dp2px(15.0F))
                    .build());

            voteAdapter = new VoteOptionAdapter(activity, recyclerView);
            recyclerView.setAdapter(voteAdapter);

            ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, 0) {
                @Override
                public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    int position = viewHolder.getAdapterPosition();
                    int type = voteAdapter.getItemViewType(position);
                    if (type == 0) {
                        return 0;
                    }

                    // Swipe-to-delete is offered only while more than two options exist, e.g. with
                    // three options one can be swiped away, and with the two left swiping is no
                    // longer offered.
                    int swipeFlag = 0;
                    int dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;

                    if (voteAdapter.getOptions().size() > 2) {
                        swipeFlag = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    }

                    return makeMovementFlags(dragFlag, swipeFlag);
                }

                // Long press does not start a drag; drags start only through the helper stored in
                // the recycler view tag below.
                @Override
                public boolean isLongPressDragEnabled() {
                    return false;
                }

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                    List<String> datas = voteAdapter.getOptions();
                    int from = source.getAdapterPosition();
                    int to = target.getAdapterPosition();

                    // Rejects moves onto positions beyond the option list.
                    if (to >= datas.size()) {
                        return false;
                    }
                    Collections.swap(datas, from, to);
                    // Each holder's title is set from its new position right away, so the swap
                    // shows without waiting for a rebind.
                    voteAdapter.setTitle(source, to);
                    voteAdapter.setTitle(target, from);
                    voteAdapter.notifyItemMoved(from, to);
                    return true;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    // Removes the option and animates the removal, then does a full refresh after
                    // 300 ms so that the remaining rows are redrawn once the animation has run.
                    int position = viewHolder.getAdapterPosition();
                    voteAdapter.getOptions().remove(position);
                    voteAdapter.notifyItemRemoved(position);
                    ThreadUtils.postToMainThreadDelayed(() -> voteAdapter.notifyDataSetChanged(), 300L);
                }

                @Override
                public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                    super.onSelectedChanged(viewHolder, actionState);

                    if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                        // 滑动时判定，如果数量只剩两个，提示
                        if (voteAdapter.getOptions().size() <= 2) {
                            Logger.debug("不能滑动删除了");
                            ToastHelper.showError(R.string.str_vote_delete_error);
                        }
                    }
                }
            });

            helper.attachToRecyclerView(recyclerView);
            // 绑定回去，可用于开始拖动
            recyclerView.setTag(R.id.touch_helper, helper);
        }

    }

    /**
     * Shows the intent's label at once, then fills the flow from the cache and fetches from the
     * network when the cache is empty or older than 600000 ms, ten minutes.
     */
    private void loadLabels() {
        if (selectedLabel != null) {
            setLabel(selectedLabel);
        }

        ObjectCache.getInstance().getObjectAsync(PostLabelActivity.getCacheKey(), PostLabelBean.class,
                remembers -> {
                    // 先尝试显示缓存的
                    if (remembers != null) {
                        labels.clear();
                        labels.addAll(remembers);
                        refreshLabelViews();
                    }

                    // 没数据或者已过期
                    if (labels.size() == 0
                            || ObjectCache.getInstance().isExpired(PostLabelActivity.getCacheKey(), 600000L)) {
                        fetchLabels();
                    }
                });
    }

    /**
     * Rebuilds the flow from scratch. Each of the first ten labels gets a tag, style 3 when its
     * score is positive and 4 otherwise. The selected label's tag is hidden rather than skipped,
     * so the i-th tag still matches labels.get(i) in onItemClick.
     */
    private void refreshLabelViews() {
        labelFlow.removeAllViews();

        if (labels.size() == 0) {
            labelLayout.setVisibility(View.GONE);
        } else {
            labelLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < labels.size() && i < 10; i++) {
                PostLabelBean label = labels.get(i);
                TextView tagView = ViewUtils.createTagView(labelFlow, label.getContent(), label.getScore() > 0 ? 3 : 4);

                if (selectedLabel != null && label.getId() == selectedLabel.getId() && tagView != null) {
                    tagView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Replaces the labels only with a non-empty server list, so cached labels survive an empty
     * reply; the flow is refreshed either way. The task stays in requests until it finishes.
     */
    private void fetchLabels() {
        ApiTask task = apiService.getLabels()
                .start(new ToastCallback() {
                    @Override
                    public void onSuccess(ApiResult result) {
                        super.onSuccess(result);
                        List<PostLabelBean> tempLabels = result.getParcelableArrayList("labels");
                        if (tempLabels != null && tempLabels.size() > 0) {
                            labels.clear();
                            labels.addAll(0, tempLabels);
                        }

                        refreshLabelViews();
                    }

                    @Override
                    public void onFailure(ApiResult result, boolean showToast) {
                        // Passes true so a failure always shows a toast, whatever showToast was.
                        super.onFailure(result, true);
                        refreshLabelViews();
                    }

                    @Override
                    public void onFinish(ApiTask task) {
                        super.onFinish(task);
                        requests.remove(task);
                    }
                });

        requests.add(task);
    }

    /**
     * Shows typed progress against the limit, e.g. "12/1000".
     */
    private void updateCount(int length) {
        countView.setText(length + "/" + maxLength);
    }

    /**
     * Replaces the whole selection with the selector result; the selector was opened with the
     * current selection.
     */
    private void loadSelectedMedia(Intent data) {
        selectedMedia.clear();

        List<PictureMedia> medias = PictureSelector.obtainResult(data);
        for (PictureMedia item : medias) {
            selectedMedia.add(item);
        }

        // 显示已选图片
        refreshMedia();
    }

    /**
     * A changed picture set makes any earlier upload useless, so it is cancelled before a new
     * background upload may start.
     */
    private void refreshMedia() {
        photoAdapter.notifyDataSetChanged();
        // Scrolls to the position just after the last picture, e.g. position 3 with three
        // pictures.
        recyclerView.smoothScrollToPosition(selectedMedia.size());

        if (compressTask != null) {
            compressTask.cancelRequest();
            compressTask = null;
        }

        // WiFi 下提前开始压缩上传
        if (selectedMedia.size() > 0 && NetworkUtil.isWifi(this)) {
            compressTask = new UploadTask(this, selectedMedia);
            compressTask.startInBackground();
        }
    }

    /**
     * A position outside labels clears the selection instead of failing.
     */
    @Override
    public void onItemClick(int position, View childView) {
        // 选中
        setLabel(position >= 0 && position < labels.size() ? labels.get(position) : null);
    }

    /**
     * Acts only for picture posts. A null item opens the selector with the current selection, at
     * most six pictures and 1000 by 1000 compression; a picture opens a preview of all compressed
     * paths at its position, with this activity as the delete callback.
     */
    @Override
    public void onItemChildClick(Object item, View v, int position) {
        if (postType == 0) {
            ViewUtils.disableClickTemporarily(v);

            if (item == null) {
                // 点击添加图片，
                PictureConfig config = new PictureConfig.Builder()
                        .setSelectMedia(selectedMedia)
                        .setCompressFlag(1)
                        .setCompressH(1000)
                        .setCompressW(1000)
                        .setShowCamera(true)
                        .setCompress(true)
                        .setSelectMode(1)
                        .setMaxSelectNum(6)
                        .build();

                PictureSelector.startForResult(this, config, 101);
            } else {
                // 点击图片
                ArrayList<String> medias = new ArrayList<>();
                for (PictureMedia media : selectedMedia) {
                    medias.add(media.getCompressPath());
                }

                AdoreImagePreview.startLocalPreview(this, medias, null, position, true, this);
            }
        }
    }

    /**
     * Forwarded to the adapter, which supplies the views the preview pages work with.
     */
    @Override
    public void onPageChanged(int oldPosition, int position) {
        photoAdapter.onPageChanged(oldPosition, position);
    }

    /**
     * The adapter finds the thumbnail view matching the previewed url and position.
     */
    @Override
    public android.widget.ImageView getSourceView(String url, int position) {
        return photoAdapter.getSourceView(url, position);
    }

    @Override
    public void onDelete(String path, int position) {
        // The picture set changed: refreshMedia drops the running pre-upload of the old set.
        photoAdapter.onDelete(path, position);
        refreshMedia();
    }

    /**
     * Source-retention marker annotation for post types; it declares no values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface POST_TYPE {
    }
}
