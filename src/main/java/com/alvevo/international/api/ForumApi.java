/*
 * Builds one ApiTask per forum operation: each method captures its arguments, and the task's
 * doRequest adds them as name/value pairs, sends them to a forum or common endpoint through the
 * HTTP client from BaseApi, and copies the response status into the task's result with
 * applyResult. When the status is a success, selected parts of the response data are parsed with
 * fastjson into beans and stored in the result under fixed keys that callers read back, such as
 * postList, comment or config. Several list calls also write the raw JSON into ObjectCache under
 * keys owned by UI classes, so those screens can show the last first page before a new request
 * returns.
 */
package com.alvevo.international.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.BaseApi;
import com.alvevo.international.api.callback.RequestOptions;
import com.alvevo.international.business.community.ui.CommunityPostListFragment;
import com.alvevo.international.business.community.ui.PostLabelActivity;
import com.alvevo.international.business.community.ui.PostLabelDetailsActivity;
import com.alvevo.international.business.community.widget.BannerContainerLayout;
import com.alvevo.international.data.account.ObjectCache;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.common.NameValuePair;
import com.alvevo.international.model.bean.community.PostBean;
import com.alvevo.international.model.bean.community.PostCommentBean;
import com.alvevo.international.model.bean.community.PostLabelBean;
import com.alvevo.international.model.bean.community.PostNoticeBean;
import com.alvevo.international.model.bean.community.PostPublishRequest;
import com.alvevo.international.model.bean.community.PostVoteBean;
import com.alvevo.international.net.http.HttpResult;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.Logger;
import com.alibaba.fastjson.JSON;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forum相关接口
 */
@Deprecated
@SuppressLint("StaticFieldLeak")
public class ForumApi extends BaseApi {

    public ForumApi(Context context) {
        super(context);
    }

    /**
     * Fetches the top-of-forum banner settings and turns the returned list into one BannerConfig
     * stored under the key config. No parameters are added beyond those the task already supplies,
     * and no loading indicator is requested.
     */
    public ApiTask getForumTopConfig() {
        RequestOptions options = RequestOptions.create().setShowLoading(false);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                HttpResult resulted = createHttpClient(context).request(buildUrl("common/getForumTopConfig.json"), params);
                applyResult(result, resulted);
                if (result.isSuccess()) {
                    JSONArray array = resulted.getData().optJSONArray("list");
                    // The config starts in its default state and is stored even when the list is
                    // missing, empty or only partly read. A successful result therefore carries a
                    // config key even if no banner was enabled.
                    BannerContainerLayout.BannerConfig config = new BannerContainerLayout.BannerConfig();
                    if (array != null && array.length() > 0) {
                        try {
                            // 活动和占卜横幅共用同一个排序序号
                            int index = 0;
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = (JSONObject) array.get(i);
                                int type = object.optInt("type", -1);
                                // An entry counts only when isOpen is exactly 1 and it has a
                                // forumTop object; skipped entries do not consume an index. For
                                // example, the list [type 2 open, type 1 closed, type 1 open]
                                // gives divination index 0 and event index 1. Types other than 1
                                // and 2 are ignored and also leave the index unchanged.
                                if (object.optInt("isOpen", 0) != 1) {
                                    continue;
                                }
                                JSONObject config2 = object.optJSONObject("forumTop");
                                if (config2 == null) {
                                    continue;
                                }
                                if (type == 1) {
                                    config.setEventEnabled(true);
                                    config.setActivityTitle(config2.optString("eventBannerTitle", App.getResString(R.string.event_title)));
                                    config.setEventIndex(index++);
                                } else if (type == 2) {
                                    config.setDivinationEnabled(true);
                                    config.setTitle(config2.optString("divinationBannerTitle", App.getResString(R.string.banner_divination_title)));
                                    config.setDescribe(config2.optString("divinationBannerDescribe"));
                                    config.setDetailUrl(config2.optString("divinationZhenMingv2"));
                                    config.setReportUrl(config2.optString("divinationLotReport"));
                                    config.setDivinationIndex(index++);
                                }
                            }
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                    result.putParcelable("config", config);
                }
                return result;
            }
        };
    }

    /**
     * Deletes one notice by id with the loading indicator shown. Only the response status is
     * copied into the result.
     */
    public ApiTask deleteNotice(int id) {
        RequestOptions options = RequestOptions.create().setShowLoading(true);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("id", id));
                HttpResult resulted = createHttpClient(context).request(buildUrl("forum/deleteNotice.json"), params);
                applyResult(result, resulted);
                return result;
            }
        };
    }

    /**
     * Loads one page of the main post list. On success the posts are stored under postList, and
     * the first page is also cached as raw JSON for the post list screen.
     */
    public ApiTask getForumList(int page, int size) {
        RequestOptions options = RequestOptions.create().setShowLoading(false);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("page", page));
                params.add(new NameValuePair("size", size));
                HttpResult resulted = createHttpClient(context).request(buildUrl("forum/getForumList.json"), params);
                applyResult(result, resulted);
                if (result.isSuccess()) {
                    JSONObject object = resulted.getData();
                    if (object.has("postList")) {
                        String postList = object.optJSONArray("postList").toString();
                        List<PostBean> forums = JSON.parseArray(postList, PostBean.class);
                        result.putParcelableArrayList("postList", DensityUtils.toArrayList(forums));
                        // Only page 0 is cached, so the cache always mirrors the top of the list;
                        // later pages leave it untouched.
                        if (page == 0) {
                            ObjectCache.getInstance().putStringAsync(CommunityPostListFragment.getPostListCacheKey(), postList);
                        }
                    } else {
                        // A first page with no postList removes the cached list, so the screen
                        // does not fall back to posts that the server no longer returns.
                        if (page == 0) {
                            ObjectCache.getInstance().remove(CommunityPostListFragment.getPostListCacheKey());
                        }
                    }
                }
                return result;
            }
        };
    }

    /**
     * Loads one page of posts under a label. It follows the same rules as getForumList, but the
     * first page is cached under a key derived from labelId, so each label keeps its own cached
     * page.
     */
    public ApiTask getForumListByLabel(int labelId, int page, int size) {
        RequestOptions options = RequestOptions.create().setShowLoading(false);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("page", page));
                params.add(new NameValuePair("size", size));
                params.add(new NameValuePair("labelId", labelId));
                HttpResult resulted = createHttpClient(context).request(buildUrl("forum/getForumListByLabel.json"), params);
                applyResult(result, resulted);
                if (result.isSuccess()) {
                    JSONObject object = resulted.getData();
                    if (object.has("postList")) {
                        String postList = object.optJSONArray("postList").toString();
                        List<PostBean> forums = JSON.parseArray(postList, PostBean.class);
                        result.putParcelableArrayList("postList", DensityUtils.toArrayList(forums));
                        if (page == 0) {
                            ObjectCache.getInstance().putStringAsync(PostLabelDetailsActivity.getCacheKey(labelId), postList);
                        }
                    } else {
                        if (page == 0) {
                            ObjectCache.getInstance().remove(PostLabelDetailsActivity.getCacheKey(labelId));
                        }
                    }
                }
                return result;
            }
        };
    }

    /**
     * Loads up to 15 notices. The time acts as a paging cursor and is sent as a string, and the
     * result holds the parsed notices under noticeList when the response has them.
     */
    public ApiTask getNoticeList(int type, long time, boolean pageDown) {
        RequestOptions options = RequestOptions.create().setShowLoading(false);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                // pageDown sends the time as pageDownTime; otherwise it is sent as pageUpTime.
                // Only one of the two keys is ever sent.
                if (pageDown) {
                    params.add(new NameValuePair("pageDownTime", time + ""));
                } else {
                    params.add(new NameValuePair("pageUpTime", time + ""));
                }
                params.add(new NameValuePair("pageSize", 15));
                HttpResult resulted;
                // Type 1 selects the up-notice endpoint, and every other value, including 0,
                // selects the comment-notice endpoint.
                if (type == 1) {
                    resulted = createHttpClient(context).request(buildUrl("forum/getUpNoticeList.json"), params);
                } else {
                    resulted = createHttpClient(context).request(buildUrl("forum/getCommentNoticeList.json"), params);
                }
                applyResult(result, resulted);
                if (result.isSuccess()) {
                    JSONObject object = resulted.getData();
                    if (object.has("noticeList")) {
                        String noticeList = object.optJSONArray("noticeList").toString();
                        List<PostNoticeBean> notices = JSON.parseArray(noticeList, PostNoticeBean.class);
                        result.putParcelableArrayList("noticeList", DensityUtils.toArrayList(notices));
                    }
                }
                return result;
            }
        };
    }

    /**
     * Posts a new comment on a post, showing the loading indicator and setting a timeout of 400 on
     * the request options. The anonymous flag is sent as 1 or 0.
     */
    public ApiTask createComment(int postId, String contentT, boolean anonymousT) {
        RequestOptions options = RequestOptions.create().setShowLoading(true).setTimeoutMillis(400);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("content", contentT));
                params.add(new NameValuePair("anonymous", anonymousT ? 1 : 0));
                params.add(new NameValuePair("postId", postId));
                HttpResult resulted = createHttpClient(context).request(buildUrl("forum/createComment.json"), params);
                applyResult(result, resulted);
                if (result.isSuccess()) {
                    JSONObject object = resulted.getData();
                    if (object.has("comment")) {
                        PostCommentBean commentT = JSON.parseObject(object.optJSONObject("comment").toString(), PostCommentBean.class);
                        // The returned comment gets the locally stored user from UserConfig, so
                        // the caller can show it as the current user's comment right away.
                        commentT.setUser(UserConfig.getUser());
                        result.putParcelable("comment", commentT);
                    }
                }
                return result;
            }
        };
    }

    /**
     * Likes or unlikes a post. isUpT picks forumUp or cancelForumUp with the same postId, and only
     * the status is returned.
     */
    public ApiTask setForumUp(int postId, boolean isUpT) {
        RequestOptions options = RequestOptions.create().setShowLoading(false);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("postId", postId));
                HttpResult resulted;
                if (isUpT) {
                    resulted = createHttpClient(context).request(buildUrl("forum/forumUp.json"), params);
                } else {
                    resulted = createHttpClient(context).request(buildUrl("forum/cancelForumUp.json"), params);
                }
                applyResult(result, resulted);
                return result;
            }
        };
    }

    /**
     * Replies to an existing comment. The parent supplies the post id, the parent id, the
     * top-level thread id and, if known, the parent author's uid.
     */
    public ApiTask replyComment(PostCommentBean parent, String contentException, boolean anonymousException) {
        RequestOptions options = RequestOptions.create().setShowLoading(true).setTimeoutMillis(400);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("content", contentException));
                params.add(new NameValuePair("anonymous", anonymousException ? 1 : 0));
                params.add(new NameValuePair("postId", parent.getPostId()));
                params.add(new NameValuePair("parentId", parent.getId()));
                // A parent whose topParentId is 0 or less is itself top-level, so its own id
                // becomes the thread root. For example, replying to comment 42 with topParentId 0
                // sends 42. Replying to comment 57 with topParentId 42 also sends 42.
                if (parent.getTopParentId() <= 0) {
                    params.add(new NameValuePair("topParentId", parent.getId()));
                } else {
                    params.add(new NameValuePair("topParentId", parent.getTopParentId()));
                }
                User parentUser = parent.getUser();
                // parentUid is omitted when the parent comment carries no user.
                if (parentUser != null) {
                    params.add(new NameValuePair("parentUid", parentUser.getUid()));
                }
                HttpResult resulted = createHttpClient(context).request(buildUrl("forum/replyComment.json"), params);
                applyResult(result, resulted);
                if (result.isSuccess()) {
                    JSONObject object = resulted.getData();
                    if (object.has("comment")) {
                        PostCommentBean c = JSON.parseObject(object.optJSONObject("comment").toString(), PostCommentBean.class);
                        c.setUser(UserConfig.getUser());
                        // The new reply is filled in locally with the current user, the parent's
                        // user as the reply target and the parent's anonymous flag. The caller can
                        // then show who was answered without reloading.
                        c.setReplyUser(parent.getUser());
                        c.setParentAnonymous(parent.getAnonymous());
                        result.putParcelable("comment", c);
                    }
                }
                return result;
            }
        };
    }


    /**
     * Publishes a post described by the PostPublishRequest. On success the created post is stored
     * under postResult.
     */
    public ApiTask createForum(PostPublishRequest request) {
        RequestOptions options = RequestOptions.create().setShowLoading(true);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                // The request writes its own fields into params, so all post content comes from it
                // rather than from this method.
                request.setRequestParam(params);
                HttpResult resulted = createHttpClient(context).request(buildUrl("forum/createForum.json"), params);
                applyResult(result, resulted);
                if (result.isSuccess()) {
                    JSONObject object = resulted.getData();
                    if (object.has("post")) {
                        PostBean posts = JSON.parseObject(object.optJSONObject("post").toString(), PostBean.class);
                        posts.setUser(UserConfig.getUser());
                        // When a label was chosen, the returned post's labels are set to a
                        // one-element list holding that label, and the current user is attached as
                        // the author.
                        if (request.getPostLabel() != null) {
                            posts.setLabels(DensityUtils.toArrayList(java.util.Collections.singletonList(request.getPostLabel())));
                        }
                        result.putParcelable("postResult", posts);
                        Logger.log("帖子发布成功" + posts);
                    }
                }
                return result;
            }
        };
    }

    /**
     * Casts a vote for one option of a poll post, identified by the vote's post id and option id.
     */
    public ApiTask setVote(PostVoteBean vote) {
        RequestOptions options = RequestOptions.create().setShowLoading(true);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("postId", vote.getPostId()));
                params.add(new NameValuePair("voteId", vote.getId()));
                HttpResult resulted = createHttpClient(context).request(buildUrl("forum/setVote.json"), params);
                applyResult(result, resulted);
                // The voteId field is read only when the response code is 50004. This check does
                // not depend on isSuccess, and in that case the result carries the server's
                // voteId.
                if (resulted.getCode() == 50004) {
                    JSONObject object = resulted.getData();
                    if (object.has("voteId")) {
                        result.putInt("voteId", object.optInt("voteId"));
                    }
                }
                return result;
            }
        };
    }

    /**
     * Loads up to 15 published posts, paged by time in the same way as getNoticeList. Posts go
     * under postList, and nothing is cached.
     */
    public ApiTask getMyPublishList(String otherUid, long time, boolean pageDown) {
        RequestOptions options = RequestOptions.create().setShowLoading(false);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                if (pageDown) {
                    params.add(new NameValuePair("pageDownTime", time + ""));
                } else {
                    params.add(new NameValuePair("pageUpTime", time + ""));
                }
                params.add(new NameValuePair("pageSize", 15));
                HttpResult resulted;
                // A null or empty otherUid loads the current user's own posts. Any other value is
                // sent as otherUid to the endpoint for another user's posts.
                if (TextUtils.isEmpty(otherUid)) {
                    resulted = createHttpClient(context).request(buildUrl("forum/getMyForumPublishList.json"), params);
                } else {
                    params.add(new NameValuePair("otherUid", otherUid));
                    resulted = createHttpClient(context).request(buildUrl("forum/getOtherForumPublishList.json"), params);
                }
                applyResult(result, resulted);
                if (result.isSuccess()) {
                    JSONObject object = resulted.getData();
                    if (object.has("postList")) {
                        String postList = object.optJSONArray("postList").toString();
                        List<PostBean> posts = JSON.parseArray(postList, PostBean.class);
                        result.putParcelableArrayList("postList", DensityUtils.toArrayList(posts));
                    }
                }
                return result;
            }
        };
    }

    /**
     * Loads all post labels into labels and caches the raw JSON for the label screen. A response
     * without labels removes that cache.
     */
    public ApiTask getLabels() {
        RequestOptions options = RequestOptions.create().setShowLoading(false);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                HttpResult resulted = createHttpClient(context).request(buildUrl("forum/getLabels.json"), params);
                applyResult(result, resulted);
                if (result.isSuccess()) {
                    JSONObject object = resulted.getData();
                    if (object.has("labels")) {
                        String labels = object.optJSONArray("labels").toString();
                        List<PostLabelBean> labelBeans = JSON.parseArray(labels, PostLabelBean.class);
                        result.putParcelableArrayList("labels", DensityUtils.toArrayList(labelBeans));
                        ObjectCache.getInstance().putStringAsync(PostLabelActivity.getCacheKey(), labels);
                    } else {
                        ObjectCache.getInstance().remove(PostLabelActivity.getCacheKey());
                    }
                }
                return result;
            }
        };
    }

    /**
     * Clears every notice of one kind, showing the loading indicator with a timeout of 200. Type 0
     * clears comment notices, and any other value clears up notices.
     */
    public ApiTask deleteAllNotice(int type) {
        RequestOptions options = RequestOptions.create().setShowLoading(true).setTimeoutMillis(200);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                HttpResult resulted = null;
                if (type == 0) {
                    resulted = createHttpClient(context).request(buildUrl("forum/deleteAllCommentNotice.json"), params);
                } else {
                    resulted = createHttpClient(context).request(buildUrl("forum/deleteAllUpNotice.json"), params);
                }
                applyResult(result, resulted);
                return result;
            }
        };
    }

    /**
     * Reports a post or a comment for the given reason code. The reason is always sent, and type
     * decides how id is sent.
     */
    public ApiTask reportPost(int id, int reasonValue, int type) {
        RequestOptions options = RequestOptions.create().setShowLoading(true);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("reason", reasonValue));
                HttpResult resulted = null;
                // With type 1, id is sent as postId to the post report endpoint; every other type
                // sends it as commentId to the comment report endpoint.
                if (type == 1) {
                    params.add(new NameValuePair("postId", id));
                    resulted = createHttpClient(context).request(buildUrl("forum/forumReport.json"), params);
                } else {
                    params.add(new NameValuePair("commentId", id));
                    resulted = createHttpClient(context).request(buildUrl("forum/commentReport.json"), params);
                }
                applyResult(result, resulted);
                return result;
            }
        };
    }

    /**
     * Likes or unlikes a comment. isUpT picks commentUp or cancelCommentUp for the same commentId.
     */
    public ApiTask setCommentUp(int idT, boolean isUpT) {
        RequestOptions options = RequestOptions.create().setShowLoading(false);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("commentId", idT));
                HttpResult resulted;
                if (isUpT) {
                    resulted = createHttpClient(context).request(buildUrl("forum/commentUp.json"), params);
                } else {
                    resulted = createHttpClient(context).request(buildUrl("forum/cancelCommentUp.json"), params);
                }
                applyResult(result, resulted);
                return result;
            }
        };
    }

    /**
     * Deletes a post by id with the loading indicator shown, returning only the status.
     */
    public ApiTask deleteForum(int postId) {
        RequestOptions options = RequestOptions.create().setShowLoading(true);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("postId", postId));
                HttpResult resulted = createHttpClient(context).request(buildUrl("forum/deleteForum.json"), params);
                applyResult(result, resulted);
                return result;
            }
        };
    }

    /**
     * Loads one page of comments for a post. It fills in missing parent-anonymity flags on replies
     * and stores the comment list plus any commentCount, postId and upCount the response includes.
     */
    public ApiTask getCommentList(int id, int page, int size) {
        RequestOptions options = RequestOptions.create().setShowLoading(false);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("postId", id));
                params.add(new NameValuePair("page", page));
                params.add(new NameValuePair("size", size));
                HttpResult resulted = createHttpClient(context).request(buildUrl("forum/getCommentList.json"), params);
                applyResult(result, resulted);
                if (result.isSuccess()) {
                    JSONObject object = resulted.getData();
                    if (object.has("post")) {
                        try {
                            // From here on, object refers to the nested post object, so the
                            // comments and counts below are read from it. If getJSONObject throws,
                            // object stays the outer data.
                            object = object.getJSONObject("post");
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        // A missing comments array is replaced by an empty JSON array, so comments
                        // is an empty list and the comments key is still stored.
                        String postList = object.optJSONArray("comments") != null ? object.optJSONArray("comments").toString() : "[]";
                        List<PostCommentBean> comments = JSON.parseArray(postList, PostCommentBean.class);
                        // For each top-level comment, a reply with parentId above 0 and
                        // parentAnonymous of -1 takes the anonymous flag of the sibling reply
                        // whose id equals that parentId. For example, with replies [id 5 anonymous
                        // 1, parentId 5 parentAnonymous -1], the second reply gets 1. The search
                        // covers only the same child list, so a reply whose parent is not among
                        // its siblings keeps -1. The work grows with the square of the reply
                        // count.
                        for (PostCommentBean bean : comments) {
                            List<PostCommentBean> childs = bean.getChild();
                            if (childs != null && !childs.isEmpty()) {
                                for (PostCommentBean childBean : childs) {
                                    int parentId = childBean.getParentId();
                                    if (parentId > 0 && childBean.getParentAnonymous() == -1) {
                                        for (PostCommentBean postCommentBean : childs) {
                                            int id = postCommentBean.getId();
                                            if (parentId == id) {
                                                childBean.setParentAnonymous(postCommentBean.getAnonymous());
                                            }
                                        }
                                    }
                                }
                            }

                        }
                        result.putParcelableArrayList("comments", DensityUtils.toArrayList(comments));
                        // Each count is stored only when the post object has it, so callers must
                        // check for the key before trusting a zero.
                        if (object.has("commentCount")) {
                            result.putInt("commentCount", object.optInt("commentCount"));
                        }
                        if (object.has("postId")) {
                            result.putInt("postId", object.optInt("postId"));
                        }
                        if (object.has("upCount")) {
                            result.putInt("upCount", object.optInt("upCount"));
                        }
                    }
                }
                return result;
            }
        };
    }

    /**
     * Loads one post's full detail into postDetail. The caller decides whether the loading
     * indicator is shown, and the request uses a timeout of 200.
     */
    public ApiTask getForumDetail(int postId, boolean loading) {
        RequestOptions options = RequestOptions.create().setShowLoading(loading).setTimeoutMillis(200);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("postId", postId));
                HttpResult resulted = createHttpClient(context).request(buildUrl("forum/getForumDetail.json"), params);
                applyResult(result, resulted);
                if (result.isSuccess()) {
                    JSONObject object = resulted.getData();
                    if (object.has("postDetail")) {
                        PostBean post = JSON.parseObject(object.optJSONObject("postDetail").toString(), PostBean.class);
                        result.putParcelable("postDetail", post);
                    }
                }
                return result;
            }
        };
    }

    /**
     * Deletes one comment by id with the loading indicator shown, returning only the status.
     */
    public ApiTask deleteComment(int id) {
        RequestOptions options = RequestOptions.create().setShowLoading(true);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("commentId", id));
                HttpResult resulted = createHttpClient(context).request(buildUrl("forum/deleteComment.json"), params);
                applyResult(result, resulted);
                return result;
            }
        };
    }


}
