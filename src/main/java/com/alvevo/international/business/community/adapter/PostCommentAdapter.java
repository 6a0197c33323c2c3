/*
 * Shows a post's comments as one flat RecyclerView list built from a tree of top-level comments
 * and their replies. tryAutoLoad rebuilds the flat comments list from postComments. It puts each
 * reply after its top-level comment and, when a comment has five or more replies, adds a
 * CommentArrow row that folds or unfolds all but the first two. addComment, removeComment and
 * refresh(true) snapshot the flat list, change or rebuild it, then let DiffUtil send only the
 * differences, while expand and collapse edit one parent's replies in place. Every ranged notify
 * call shifts the comments index by one to get the adapter position, and up taps change the bean
 * and view at once and roll back if the request fails.
 */
package com.alvevo.international.business.community.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.api.ForumApi;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.base.adapter.LoadMoreRecyclerAdapter;
import com.alvevo.international.business.user.ui.UserCardDialog;
import com.alvevo.international.component.imageloader.ImageRequest;
import com.alvevo.international.component.imageloader.ImageShape;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.community.CommentArrow;
import com.alvevo.international.model.bean.community.IComment;
import com.alvevo.international.model.bean.community.PostBean;
import com.alvevo.international.model.bean.community.PostCommentBean;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.NetworkUtil;
import com.alvevo.international.util.ProfileUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.CrashReporter;
import com.alvevo.international.widget.ScrollNumberView;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.image.AdoreImageView;
import com.alvevo.international.widget.toast.ToastHelper;
import com.allaren.image.request.DisplayRequest;
import com.allaren.image.request.LoadPriority;

import java.util.ArrayList;
import java.util.List;

public class PostCommentAdapter extends LoadMoreRecyclerAdapter {

    /**
     * The post being shown; its user and anonymous flag decide the author tag, and its id feeds
     * the display names in reply prefixes.
     */
    private final PostBean post;
    /**
     * The caller's list of top-level comments, kept by reference; updateComment adds to and
     * removes from it, so the caller sees those changes too. Each entry's child list holds its
     * replies.
     */
    private final List<PostCommentBean> postComments;
    private final ForumApi postApi;
    /**
     * Rows the adapter actually shows, in display order: top-level comments, their replies and
     * arrow rows. Rebuilt from postComments by tryAutoLoad and edited in place by expand and
     * collapse.
     */
    private final List<IComment> comments = new ArrayList<>();

    public PostCommentAdapter(Context context, RecyclerView recyclerView, List<PostCommentBean> postComments, PostBean post) {
        super(context, recyclerView);
        this.postComments = postComments;
        this.post = post;
        postApi = new ForumApi(context);
        // Rows are built here, before any binding, because getDataCount and bindItemView read
        // comments.
        tryAutoLoad();
    }

    /**
     * Anonymous comments get a generated head icon from the user's uid and the post id; others
     * load the image URL at 38dp square with high priority, or a default drawable when the URL is
     * empty. Tapping an anonymous avatar only shows a toast, which differs when the comment is the
     * current user's own; tapping a named avatar opens a user card when the uid is not empty.
     */
    private void bindUser(CommentViewHolder holder, PostCommentBean data) {
        User user = data.getUser();
        boolean isAnonymous = data.isAnonymous();
        int postId = data.getPostId();
        // With no photo view, nothing in this row is bound. With no user, the row is reset to defaults.
        if (holder.photo != null && user != null) {
            if (isAnonymous) {
                holder.photo.displayResourceImage(ProfileUtils.getAnonymousHeadIcon(user.getUid(), postId));
            } else if (!TextUtils.isEmpty(user.getImgUrl())) {
                final ImageRequest request = new ImageRequest(user.getImgUrl(), DensityUtils.dp2px(38.0F), DensityUtils.dp2px(38.0F));
                DisplayRequest imageTask = holder.photo.displayImage(request.getFinalUrl());
                if (imageTask != null) {
                    imageTask.setPriority(LoadPriority.HIGH);
                }
            } else {
                holder.photo.displayResourceImage(R.drawable.ic_item_head_bg);
            }
            holder.nick.setText(ProfileUtils.getDisplayName(user, postId, isAnonymous));
            holder.photo.setOnClickListener(v -> {
                if (isAnonymous) {
                    if (UserConfig.getUid().equals(user.getUid())) {
                        // 自己匿名
                        ToastHelper.showError(R.string.community_self_anonymous_hint);
                    } else {
                        // 他人匿名
                        ToastHelper.showError(R.string.community_other_anonymous_hint);
                    }
                } else {
                    if (!TextUtils.isEmpty(user.getUid())) {
                        // The adapter's context must be a BaseActivity for this cast, as
                        // bindUpButton also requires.
                        UserCardDialog dialog = new UserCardDialog((BaseActivity) context, user);
                        dialog.show();
                    }
                }
            });
        } else if (holder.photo != null) {
            // Holders are recycled, so clearing the image, name and listener keeps a previous
            // comment's avatar and tap action from showing on this row.
            holder.photo.displayResourceImage(R.drawable.ic_item_head_bg);
            holder.nick.setText("");
            holder.photo.setOnClickListener(null);
        }
    }


    /**
     * 更新评论数据（不通知列表刷新）
     */
    private void updateComment(PostCommentBean bean, boolean add) {
        if (bean != null) {
            // A non-zero top parent id marks a reply. Its parent is the first top-level comment
            // whose id equals either the top parent id or the parent id.
            if (bean.getTopParentId() != 0) {
                // 子评论
                PostCommentBean parent = null;
                // 一级父评论
                for (PostCommentBean cell : postComments) {
                    if (cell.getId() == bean.getTopParentId() || cell.getId() == bean.getParentId()) {
                        parent = cell;
                        break;
                    }
                }
                // With no matching top-level comment the reply is treated as top-level: appended
                // to the end of postComments, or removed from it.
                if (parent == null) {
                    if (add) {
                        postComments.add(bean);
                    } else {
                        postComments.remove(bean);
                    }
                    return;
                }
                List<PostCommentBean> childList = parent.getChild();
                if (childList == null) {
                    childList = new ArrayList<>();
                    parent.setChild(childList);
                }
                if (add) {
                    // The size is checked before the add. A parent with fewer than five replies is
                    // marked spread, so adding, say, a fifth reply (4 < 5) leaves all five visible
                    // with the arrow offering to fold; a parent that already had five or more
                    // keeps its current fold state.
                    if (childList.size() < 5) {
                        parent.setSpread(true);
                    }
                    childList.add(bean);
                } else {
                    childList.remove(bean);
                }
            } else {
                // 普通评论
                if (add) {
                    // New top-level comments go to the front; removal here and above matches
                    // through the bean's equals.
                    postComments.add(0, bean);
                } else {
                    postComments.remove(bean);
                }
            }
        }
    }

    /**
     * 通知列表刷新
     */
    private void dispatchDiff(List<IComment> oldList, List<IComment> newList) {
        try {
            // Move detection is off. Each callback position is an index into comments and is
            // shifted by one to become the adapter position.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new CommentDiffCallback(oldList, newList), false);
            result.dispatchUpdatesTo(new ListUpdateCallback() {
                @Override
                public void onInserted(int position, int count) {
                    notifyItemRangeInserted(position + 1, count);
                }

                @Override
                public void onChanged(int position, int count, Object payload) {
                    PostCommentAdapter.this.notifyItemRangeChanged(position + 1, count, payload);
                }

                @Override
                public void onRemoved(int position, int count) {
                    notifyItemRangeRemoved(position + 1, count);
                }

                @Override
                public void onMoved(int fromPosition, int toPosition) {
                    notifyItemMoved(fromPosition + 1, toPosition + 1);
                }
            });
        } catch (Exception e) {
            // If diffing or dispatching throws, the error is reported and the whole list is
            // redrawn instead, so the view still ends up matching comments.
            e.printStackTrace();
            CrashReporter.report(e);
            notifyDataSetChanged();
        }
    }

    /**
     * Example: a count of 10 that is not up becomes up with 11 on tap; if the request then fails,
     * onFailure finds the bean up and sets it back to 10 and not up.
     */
    private void bindUpButton(CommentViewHolder holder, final PostCommentBean bean) {
        // up按钮
        final boolean isUp = bean.isUp();
        holder.admireIcon.setSelected(isUp);
        holder.admireCount.setNumber(bean.getUpCount(), true);
        holder.admireLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ViewUtils.disableClickTemporarily(v, 500);
                // The network check comes before any change, so a tap while offline leaves nothing
                // to roll back.
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    ToastHelper.showError(R.string.toast_net_error);
                    return;
                }
                // 数目更新
                boolean isUp = bean.isUp();
                final int newUpCount = isUp ? bean.getUpCount() - 1 : bean.getUpCount() + 1;
                bean.setUp(!isUp);
                bean.setUpCount(newUpCount);
                holder.admireCount.setNumber(newUpCount, true);

                // 选中更新
                holder.admireIcon.setSelected(!isUp);

                // 起任务
                ApiTask apiTask = postApi.setCommentUp(bean.getId(), !isUp);
                apiTask.start(new ToastCallback() {
                    @Override
                    public void onSuccess(ApiResult apiResult) {
                        super.onSuccess(apiResult);
                    }

                    @Override
                    public void onFailure(ApiResult apiResult, boolean showToast) {
                        // A toast is shown only for these two result codes; any other failure is
                        // rolled back without one.
                        super.onFailure(apiResult, apiResult.getCode() == 50003 || apiResult.getCode() == 2310);

                        // Rolls back by flipping whatever the bean holds now, which is the state
                        // set optimistically on tap.
                        boolean isUp = bean.isUp();
                        int newUpCount;
                        // 更新数据
                        if (isUp) {
                            newUpCount = bean.getUpCount() - 1;
                        } else {
                            newUpCount = bean.getUpCount() + 1;
                        }
                        bean.setUpCount(newUpCount);
                        bean.setUp(!isUp);
                        // 更新显示
                        if (holder.itemView.getTag() == bean) {
                            holder.admireCount.setNumber(newUpCount, true);
                            // 恢复选中状态
                            holder.admireIcon.setSelected(isUp ? false : true);
                        }
                    }

                    @Override
                    public void onFinish(ApiTask task) {
                        super.onFinish(task);
                        ((BaseActivity) context).removeRequest(task);
                    }
                });
                ((BaseActivity) context).addRequest(apiTask);
            }
        });
    }


    /**
     * 将对应的评论定位到需要的index，包括对应的子评论之下，1级子评论上下，含箭头
     *
     * @return 需要新增数据的下标和数目
     */
    private int[] expandChildren(PostCommentBean bean) {
        // Removes this parent's replies from comments and lays them out again after it. With five
        // or more replies the order is parent, first two replies, the rest only when spread, then
        // one arrow row. Returns {index of the third reply, number of replies past two} in that
        // case, {-1, -1} when all replies show with no arrow, and an empty array when the parent
        // is not in comments or has no replies.
        int arrIndex = comments.indexOf(bean);
        if (arrIndex == -1) {
            return new int[0];
        }
        int insertIndex = arrIndex + 1;
        List<PostCommentBean> childList = bean.getChild();
        if (childList == null || childList.isEmpty()) {
            if (childList != null) {
                comments.removeAll(childList);
            }
            return new int[0];
        }
        // Clearing earlier copies first lets the same method serve a parent just appended by
        // tryAutoLoad and one already laid out, as expand and collapse need.
        comments.removeAll(childList);
        // 记录
        int[] result = new int[2];
        result[0] = insertIndex;
        // 加子
        int size = childList.size();
        if (size > 0) {
            if (size >= 5) {
                if (insertIndex < comments.size()) {
                    IComment cell = comments.get(insertIndex);
                    if (!(cell instanceof CommentArrow)) {
                        comments.add(insertIndex, new CommentArrow(bean));
                    }
                } else {
                    // When the parent is the last row, as during tryAutoLoad, the arrow is
                    // appended and the replies are then inserted ahead of it.
                    comments.add(new CommentArrow(bean));
                }
                // 加前两个
                for (int i = 0; i < 2 && i < size; i++) {
                    PostCommentBean cell = childList.get(i);
                    // Each insert lands before the arrow and pushes it down, so the arrow stays
                    // after the last reply shown.
                    comments.add(insertIndex + i, cell);
                }

                for (int i = 2; bean.isSpread() && i < size; i++) {
                    PostCommentBean cell = childList.get(i);
                    comments.add(insertIndex + i, cell);
                }
                // Example: a parent at 0 with 6 folded replies starts as parent, r0, r1, arrow.
                // After removeAll the arrow sits at 1, so no second one is added; when spread,
                // r0..r5 go to 1..6, the arrow moves to 7, and the result is {3, 4}.
                result[0] = insertIndex + 2;
                result[1] = size - 2;
            } else {
                // Fewer than five replies are always all shown whatever the spread flag says; an
                // arrow left over from a longer list is dropped.
                if (insertIndex < comments.size()) {
                    IComment cell = comments.get(insertIndex);
                    if (cell instanceof CommentArrow) {
                        comments.remove(insertIndex);
                    }
                }
                for (int i = 0; i < size; i++) {
                    PostCommentBean cell = childList.get(i);
                    comments.add(insertIndex + i, cell);
                }
                result[0] = -1;
                result[1] = -1;
            }
        } else {
            return new int[0];
        }
        return result;
    }

    /**
     * Rebuilds comments from scratch: each top-level comment is appended and its replies placed
     * right after it. Used at construction and before every full or diffed refresh.
     */
    private void tryAutoLoad() {
        // 填充第1级评论数据
        comments.clear();
        for (PostCommentBean bean : postComments) {
            comments.add(bean);
            // The child count is refreshed here because the diff callback compares child counts.
            bean.refreshChildCount();
            expandChildren(bean);
        }
    }

    /**
     * Returns early when already spread. Otherwise it inserts the hidden replies and notifies only
     * that range, or redraws everything on the {-1, -1} path.
     */
    public void expand(PostCommentBean bean) {
        if (bean.isSpread()) {
            return;
        }
        bean.setSpread(true);
        int[] result = expandChildren(bean);
        if (result.length != 2) {
            return;
        }
        if (result[0] == -1) {
            notifyDataSetChanged();
        } else {
            // Example: with {3, 4} the new rows are comments 3..6, adapter positions 4..7.
            notifyItemRangeInserted(result[0] + 1, result[1]);
        }
    }

    @NonNull
    private List<IComment> snapshotComments() {
        List<IComment> old = new ArrayList<>();
        try {
            for (IComment cell : comments) {
                if (cell instanceof CommentArrow) {
                    old.add((IComment) ((CommentArrow) cell).clone());
                } else {
                    old.add((IComment) ((PostCommentBean) cell).clone());
                }
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return old;
    }

    /**
     * Order matters: snapshot first, then change postComments, rebuild the rows, and diff against
     * the snapshot.
     */
    public void addComment(PostCommentBean bean) {
        List<IComment> oldData = snapshotComments();
        updateComment(bean, true);
        tryAutoLoad();
        dispatchDiff(oldData, comments);
    }

    /**
     * Same order as addComment; the bean leaves its parent's replies, or the top level when it is
     * top-level or has no matching parent.
     */
    public void removeComment(PostCommentBean bean) {
        List<IComment> oldData = snapshotComments();
        updateComment(bean, false);
        tryAutoLoad();
        dispatchDiff(oldData, comments);
    }

    @Override
    public int getItemType(int position) {
        return comments.get(position).getCommentType();
    }

    @Override
    public int getDataCount() {
        return comments.size();
    }

    @Override
    protected RecyclerView.ViewHolder createItemView(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // 0 is a top-level comment, 1 and 2 share the reply layout and 3 is the arrow row; any
        // other type yields null.
        switch (viewType) {
            case 0:
                viewHolder = new ParentCommentViewHolder(inflater.inflate(R.layout.item_post_comment_parent, parent, false));
                break;
            case 1:
                viewHolder = new ChildCommentViewHolder(inflater.inflate(R.layout.item_post_comment_child, parent, false));
                break;
            case 2:
                viewHolder = new ChildCommentViewHolder(inflater.inflate(R.layout.item_post_comment_child, parent, false));
                break;
            case 3:
                viewHolder = new ArrowViewHolder(inflater.inflate(R.layout.item_post_comment_arrow, parent, false));
                break;
        }

        return viewHolder;
    }

    /**
     * 局部刷新数据
     */
    @Override
    protected void onBindItemWithPayloads(RecyclerView.ViewHolder viewHolder, int position, List payload) {
        // An empty payload list means a full rebind through the base class. Otherwise only the
        // first payload is read, the Bundle from getChangePayload; childCount reads as 0 if the
        // key is missing.
        if (payload.isEmpty()) {
            super.onBindItemWithPayloads(viewHolder, position, payload);
        } else {
            Bundle bundle = (Bundle) payload.get(0);
            int childCount = bundle.getInt("childCount");
            if (viewHolder instanceof ArrowViewHolder) {
                ArrowViewHolder holder = (ArrowViewHolder) viewHolder;
                TextView textView = holder.describeText;
                Integer lastChildCount = (Integer) textView.getTag();
                if (lastChildCount != null && (childCount - lastChildCount) > 0) {
                }
                // Arrow rows get this payload only while folded, so the text shows the unfold
                // count and the tag records it.
                textView.setText(App.formatString(R.string.community_comment_unfold, childCount));
                textView.setTag(childCount);
            } else if (viewHolder instanceof ParentCommentViewHolder) {
                ParentCommentViewHolder holder = (ParentCommentViewHolder) viewHolder;
                // Same rule as the full bind: no replies shows the bottom line, any replies show
                // the child arrow instead.
                if (childCount == 0) {
                    holder.bottomLine.setVisibility(View.VISIBLE);
                    holder.childArrow.setVisibility(View.INVISIBLE);
                } else {
                    holder.bottomLine.setVisibility(View.INVISIBLE);
                    holder.childArrow.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void bindItemView(RecyclerView.ViewHolder viewHolder, int position) {
        IComment cell = comments.get(position);
        final int itemType = viewHolder.getItemViewType();
        // 数据填入
        if (viewHolder instanceof ArrowViewHolder) {
            final CommentArrow arrowBean = (CommentArrow) cell;
            final ArrowViewHolder holder = (ArrowViewHolder) viewHolder;

            // 显示
            if (arrowBean.getCommentBean().isSpread()) {
                holder.itemView.setVisibility(View.VISIBLE);
                holder.describeText.setText(R.string.community_comment_fold);
                holder.describeText.setTag(null);
            } else {
                List<PostCommentBean> childList = arrowBean.getCommentBean().getChild();
                if (childList == null) {
                    holder.itemView.setVisibility(View.INVISIBLE);
                    holder.describeText.setTag(null);
                } else {
                    holder.itemView.setVisibility(View.VISIBLE);
                    holder.describeText.setText(App.formatString(R.string.community_comment_unfold, childList.size()));
                    holder.describeText.setTag(childList.size());
                }
            }

            // 箭头方向
            holder.arrowIcon.setRotation(arrowBean.getCommentBean().isSpread() ? 0 : 180);
            // 点击
            holder.itemView.setTag(arrowBean);

            holder.itemView.setOnClickListener(onArrowClickListener);
        } else {
            final CommentViewHolder holder = (CommentViewHolder) viewHolder;
            PostCommentBean bean = (PostCommentBean) cell;
            // 头像名字
            bindUser(holder, bean);
            // 点赞按钮
            bindUpButton(holder, bean);
            // 内容
            String content = bean.getContent();
            // The author tag shows only when the comment's user equals the post's user and both
            // share the same anonymous flag, so the author commenting under a different anonymity
            // is not marked.
            if (post.getUser().equals(bean.getUser())) {
                if (bean.getAnonymous() == post.getAnonymous()) {
                    // 楼主
                    holder.userTag.setVisibility(View.VISIBLE);
                } else {
                    holder.userTag.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.userTag.setVisibility(View.INVISIBLE);
            }
            // 时间
            holder.time.setText(StringUtils.formatTime(bean.getCreateTime()));
            // 回复谁
            User replyToUser = bean.getReplyUser();
            // Type 1 rows never get the reply prefix. Other rows with a reply target get it drawn
            // in grey ahead of the text, the name resolved with the post id and the parent's
            // anonymity.
            if (itemType != 1 && replyToUser != null) {
                // 加入回复字段
                String replyCommentPostfix = context.getResources().getString(R.string.community_reply_comment2, ProfileUtils.getDisplayName(replyToUser, post.getId(), bean.parentIsAnonymous()));
                SpannableString spannableString = new SpannableString(replyCommentPostfix + content);
                spannableString.setSpan(new ForegroundColorSpan(0xFF999999), 0, replyCommentPostfix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.content.setText(spannableString);
            } else {
                holder.content.setText(content);
            }


            // Only type 0 rows use ParentCommentViewHolder, so this cast holds.
            if (itemType == 0) {
                ParentCommentViewHolder parentCommentViewHolder = (ParentCommentViewHolder) holder;
                List<PostCommentBean> childList = bean.getChild();
                if (childList == null || childList.size() == 0) {
                    parentCommentViewHolder.bottomLine.setVisibility(View.VISIBLE);
                    parentCommentViewHolder.childArrow.setVisibility(View.INVISIBLE);
                } else {
                    parentCommentViewHolder.bottomLine.setVisibility(View.INVISIBLE);
                    parentCommentViewHolder.childArrow.setVisibility(View.VISIBLE);
                }
            }

            // 点击
            holder.itemView.setTag(bean);

            holder.itemView.setOnClickListener(view -> {
                if (childClickListener != null) {
                    childClickListener.onItemChildClick(view.getTag(), view, 0);
                }
            });


        }
    }

    /**
     * Flips the arrow row's angle and text directly, because expand and collapse notify only the
     * reply rows beside it and the arrow row itself is not rebound. Then it unfolds or folds the
     * parent.
     */
    View.OnClickListener onArrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewUtils.disableClickTemporarily(v);
            CommentArrow commentArrow = (CommentArrow) v.getTag();
            PostCommentBean data = commentArrow.getCommentBean();
            TextView arrowText = v.findViewById(R.id.tv_describe);
            View arrowIcon = v.findViewById(R.id.iv_arrow);
            boolean isSpread = data.isSpread();
            arrowIcon.setRotation(isSpread ? 180 : 0);
            if (!isSpread) {
                v.setVisibility(View.VISIBLE);
                arrowText.setText(R.string.community_comment_fold);
                expand(data);
            } else {
                List<PostCommentBean> childList = data.getChild();
                if (childList == null) {
                    v.setVisibility(View.INVISIBLE);
                } else {
                    v.setVisibility(View.VISIBLE);
                    arrowText.setText(App.formatString(R.string.community_comment_unfold, childList.size()));
                }
                collapse(data);
            }
        }
    };

    /**
     * Folds a spread parent back to two replies. expandChildren takes the extra replies out and
     * reports them as {start, count}, which are then removed from the view; 6 replies give {3, 4},
     * removing adapter positions 4..7. On {-1, -1} (under five replies) nothing changes, since
     * those replies always show.
     */
    public void collapse(PostCommentBean bean) {
        if (!bean.isSpread()) {
            return;
        }
        bean.setSpread(false);
        int[] result = expandChildren(bean);
        if (result.length != 2) {
            return;
        }
        if (result[0] == -1) return;
        notifyItemRangeRemoved(result[0] + 1, result[1]);
    }

    /**
     * false rebuilds and redraws every row; true snapshots first so DiffUtil sends only the
     * differences.
     */
    public void refresh(boolean diff) {
        if (!diff) {
            tryAutoLoad();
            notifyDataSetChanged();
        } else {
            List<IComment> oldData = snapshotComments();
            tryAutoLoad();
            dispatchDiff(oldData, comments);
        }
    }

    /**
     * Views shared by top-level and reply rows; the avatar shape is set once per holder.
     */
    private static class CommentViewHolder extends RecyclerView.ViewHolder {
        AdoreImageView photo;
        TextView nick;
        TextView userTag;
        TextView time;
        TextView content;
        ScrollNumberView admireCount;
        ImageView admireIcon;
        View admireLayout;

        public CommentViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.iv_photo);
            photo.setOptionsByName(ImageShape.ROUND_MINI_RECT);
            nick = itemView.findViewById(R.id.tv_nick);
            userTag = itemView.findViewById(R.id.tv_user_tag);
            time = itemView.findViewById(R.id.tv_time);
            content = itemView.findViewById(R.id.tv_content);
            admireCount = itemView.findViewById(R.id.iv_admire_count);
            admireIcon = itemView.findViewById(R.id.iv_admire);
            admireLayout = itemView.findViewById(R.id.layout_admire);
        }
    }

    /**
     * Adds the reply indicator and bottom line of a top-level row; bindings show one of the two
     * and hide the other.
     */
    private static class ParentCommentViewHolder extends CommentViewHolder {

        View childArrow;
        View bottomLine;

        public ParentCommentViewHolder(View itemView) {
            super(itemView);
            childArrow = itemView.findViewById(R.id.iv_child_arrow);
            bottomLine = itemView.findViewById(R.id.bottom_line);
        }
    }

    private static class ChildCommentViewHolder extends CommentViewHolder {
        public ChildCommentViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class ArrowViewHolder extends RecyclerView.ViewHolder {
        TextView describeText;
        View arrowIcon;
        View bottomLine;

        public ArrowViewHolder(View itemView) {
            super(itemView);
            arrowIcon = itemView.findViewById(R.id.iv_arrow);
            describeText = itemView.findViewById(R.id.tv_describe);
            bottomLine = itemView.findViewById(R.id.bottom_line);
        }
    }

    /**
     * Compares the snapshot with the rebuilt rows. Comments match by id, arrow rows match by their
     * parent's id, and an arrow never matches a comment.
     */
    private class CommentDiffCallback extends DiffUtil.Callback {

        private List<IComment> oldList;
        private List<IComment> newList;

        public CommentDiffCallback(List<IComment> oldDatas, List<IComment> newDatas) {
            oldList = oldDatas;
            newList = newDatas;
        }

        @Override
        public int getOldListSize() {
            return oldList != null ? oldList.size() : 0;
        }

        @Override
        public int getNewListSize() {
            return newList != null ? newList.size() : 0;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            IComment oldIComment = oldList.get(oldItemPosition);
            IComment newIComment = newList.get(newItemPosition);
            boolean oldIsArrow = oldIComment instanceof CommentArrow;
            boolean newIsArrow = newIComment instanceof CommentArrow;
            if (oldIsArrow && newIsArrow) {
                PostCommentBean oldPostCommentBean = ((CommentArrow) oldIComment).getCommentBean();
                PostCommentBean newPostCommentBean = ((CommentArrow) newIComment).getCommentBean();
                return oldPostCommentBean.getId() == newPostCommentBean.getId();
            } else {
                if (oldIsArrow || newIsArrow) {
                    return false;
                } else {
                    return ((PostCommentBean) oldIComment).getId() == ((PostCommentBean) newIComment).getId();
                }
            }
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            IComment oldIComment = oldList.get(oldItemPosition);
            IComment newIComment = newList.get(newItemPosition);
            boolean oldIsArrow = oldIComment instanceof CommentArrow;
            boolean newIsArrow = newIComment instanceof CommentArrow;

            if (oldIsArrow && newIsArrow) {
                PostCommentBean oldPostCommentBean = ((CommentArrow) oldIComment).getCommentBean();
                PostCommentBean newPostCommentBean = ((CommentArrow) newIComment).getCommentBean();
                // An arrow's content is judged only by its parent's child count.
                return oldPostCommentBean.getChildCount() == newPostCommentBean.getChildCount();
            } else {
                if (oldIsArrow || newIsArrow) {
                    return true;
                } else {
                    PostCommentBean oldPostCommentBean = ((PostCommentBean) oldIComment);
                    PostCommentBean newPostCommentBean = ((PostCommentBean) newIComment);
                    // Only id, up state and child count count as content, so a change in any other
                    // field, such as the text or the up count alone, is not reported as a change.
                    if (oldPostCommentBean.getId() != newPostCommentBean.getId()) {
                        return false;
                    }
                    if (oldPostCommentBean.isUp() != newPostCommentBean.isUp()) {
                        return false;
                    }
                    if (oldPostCommentBean.getChildCount() != newPostCommentBean.getChildCount()) {
                        return false;
                    }
                    return true;
                }
            }
        }

        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            IComment oldIComment = oldList.get(oldItemPosition);
            IComment newIComment = newList.get(newItemPosition);
            boolean oldIsArrow = oldIComment instanceof CommentArrow;
            boolean newIsArrow = newIComment instanceof CommentArrow;
            Bundle diffBundle = new Bundle();
            if (oldIsArrow && newIsArrow) {
                CommentArrow oldCommentArrow = ((CommentArrow) oldIComment);
                int oldCount = oldCommentArrow.getCommentBean().getChildCount();
                CommentArrow newCommentArrow = ((CommentArrow) newIComment);
                PostCommentBean newPostCommentBean = newCommentArrow.getCommentBean();
                int newCount = newPostCommentBean.getChildCount();
                if (oldCount != newCount && !newPostCommentBean.isSpread()) {
                    diffBundle.putInt("childCount", newCount);
                }

            }
            if (!oldIsArrow && !newIsArrow) {
                PostCommentBean oldPostCommentBean = ((PostCommentBean) oldIComment);
                PostCommentBean newPostCommentBean = ((PostCommentBean) newIComment);
                if (oldPostCommentBean.getChildCount() != newPostCommentBean.getChildCount()) {
                    diffBundle.putInt("childCount", newPostCommentBean.getChildCount());
                }
            }
            return diffBundle.size() == 0 ? null : diffBundle;
        }
    }
}
