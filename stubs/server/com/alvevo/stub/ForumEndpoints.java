package com.alvevo.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alvevo.stub.StubServer.Request;
import com.alvevo.stub.StubServer.Result;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static com.alvevo.stub.Backend.array;
import static com.alvevo.stub.Backend.data;
import static com.alvevo.stub.Backend.now;

/**
 * Stand-in server endpoints of the community: posts, comments and replies, likes, votes, labels,
 * notices and reports, part of Backend. Notice types: 0 comment on a post, 1 reply to a comment,
 * 2 like of a post, 3 like of a comment.
 */
final class ForumEndpoints {

    private final Backend b;
    private final List<JSONObject> labels = new ArrayList<>();
    private final Map<Integer, JSONObject> posts = new HashMap<>();
    private final Map<Integer, JSONObject> comments = new HashMap<>();
    private final List<JSONObject> notices = new ArrayList<>();
    private final Map<Integer, Set<String>> postUps = new HashMap<>();
    private final Map<Integer, Set<String>> commentUps = new HashMap<>();
    /** postId -> (uid -> the vote option chosen). */
    private final Map<Integer, Map<String, Integer>> votes = new HashMap<>();

    private ForumEndpoints(Backend b) {
        this.b = b;
        String[] names = {"Daily life", "Love", "Travel", "Food", "Pets"};
        for (int i = 0; i < names.length; i++) {
            labels.add(data("id", i + 1, "content", names[i], "imgUrl", "", "createTime", now() - i * Backend.DAY,
                    "score", i < 2 ? 1 : 0));
        }
    }

    static void install(Backend b) {
        ForumEndpoints f = new ForumEndpoints(b);
        b.user("common/getForumTopConfig.json", (r, uid) -> Result.ok(data("list", array(List.of(
                data("type", 1, "isOpen", 1, "forumTop", data("eventBannerTitle", "Events")),
                data("type", 2, "isOpen", 0, "forumTop", data()))))));
        b.user("forum/getLabels.json", (r, uid) -> Result.ok(data("labels", array(f.labels))));
        b.user("forum/getForumList.json", (r, uid) -> Result.ok(data("postList",
                f.postPage(r, p -> true, uid))));
        b.user("forum/getForumListByLabel.json", (r, uid) -> Result.ok(data("postList",
                f.postPage(r, p -> f.hasLabel(p, r.getInt("labelId", 0)), uid))));
        b.user("forum/getForumDetail.json", (r, uid) -> {
            JSONObject post = f.posts.get(r.getInt("postId", 0));
            return post == null ? gone() : Result.ok(data("postDetail", f.postView(post, uid)));
        });
        b.user("forum/getCommentList.json", (r, uid) -> f.commentList(r, uid));
        b.user("forum/createComment.json", (r, uid) -> f.comment(r, uid, false));
        b.user("forum/replyComment.json", (r, uid) -> f.comment(r, uid, true));
        b.user("forum/deleteComment.json", (r, uid) -> {
            JSONObject comment = f.comments.get(r.getInt("commentId", 0));
            if (comment == null) {
                return gone();
            }
            if (!comment.getString("uid").equals(uid)) {
                return Result.error(50005, "You can only delete your own comment");
            }
            int id = comment.getIntValue("id");
            f.comments.values().removeIf(c -> c.getIntValue("id") == id || c.getIntValue("topParentId") == id);
            return Result.ok();
        });
        b.user("forum/createForum.json", (r, uid) -> f.createPost(r, uid));
        b.user("forum/deleteForum.json", (r, uid) -> {
            JSONObject post = f.posts.get(r.getInt("postId", 0));
            if (post == null) {
                return gone();
            }
            if (!post.getString("uid").equals(uid)) {
                return Result.error(50005, "You can only delete your own post");
            }
            f.posts.remove(post.getIntValue("id"));
            f.comments.values().removeIf(c -> c.getIntValue("postId") == post.getIntValue("id"));
            // Every notice carries its post, so a post's notices go with it.
            f.notices.removeIf(n -> n.getIntValue("postId") == post.getIntValue("id"));
            return Result.ok();
        });
        b.user("forum/forumUp.json", (r, uid) -> f.up(f.posts, f.postUps, r.getInt("postId", 0), uid, true, 2));
        b.user("forum/cancelForumUp.json", (r, uid) -> f.up(f.posts, f.postUps, r.getInt("postId", 0), uid, false, 2));
        b.user("forum/commentUp.json", (r, uid) -> f.up(f.comments, f.commentUps, r.getInt("commentId", 0), uid, true, 3));
        b.user("forum/cancelCommentUp.json", (r, uid) -> f.up(f.comments, f.commentUps, r.getInt("commentId", 0), uid, false, 3));
        b.user("forum/setVote.json", (r, uid) -> {
            JSONObject post = f.posts.get(r.getInt("postId", 0));
            if (post == null) {
                return gone();
            }
            Map<String, Integer> cast = f.votes.computeIfAbsent(post.getIntValue("id"), k -> new HashMap<>());
            if (cast.containsKey(uid)) {
                return new Result(50004, "You have already voted", data("voteId", cast.get(uid)));
            }
            int voteId = r.getInt("voteId", 0);
            JSONObject option = (JSONObject) post.getJSONArray("votes").stream()
                    .filter(v -> ((JSONObject) v).getIntValue("id") == voteId).findFirst().orElse(null);
            if (option == null) {
                return Result.error(50006, "No such option");
            }
            option.put("count", option.getIntValue("count") + 1);
            cast.put(uid, voteId);
            return Result.ok();
        });
        b.user("forum/getMyForumPublishList.json", (r, uid) -> Result.ok(data("postList",
                f.timeList(r, f.posts.values(), p -> p.getString("uid").equals(uid), uid))));
        b.user("forum/getOtherForumPublishList.json", (r, uid) -> Result.ok(data("postList",
                f.timeList(r, f.posts.values(), p -> p.getString("uid").equals(r.get("otherUid"))
                        && p.getIntValue("anonymous") == 0, uid))));
        b.user("forum/getCommentNoticeList.json", (r, uid) -> {
            b.takeUnread(uid, "comment", true);
            return Result.ok(data("noticeList", f.noticeList(r, uid, true)));
        });
        b.user("forum/getUpNoticeList.json", (r, uid) -> {
            b.takeUnread(uid, "up", true);
            return Result.ok(data("noticeList", f.noticeList(r, uid, false)));
        });
        b.user("forum/deleteNotice.json", (r, uid) -> {
            f.notices.removeIf(n -> n.getString("toUid").equals(uid) && n.getIntValue("id") == r.getInt("id", 0));
            return Result.ok();
        });
        b.user("forum/deleteAllCommentNotice.json", (r, uid) -> f.deleteNotices(uid, true));
        b.user("forum/deleteAllUpNotice.json", (r, uid) -> f.deleteNotices(uid, false));
        b.user("forum/forumReport.json", (r, uid) -> {
            b.reports.add(data("from", uid, "postId", r.get("postId"), "reason", r.get("reason"), "timestamp", now()));
            return Result.ok();
        });
        b.user("forum/commentReport.json", (r, uid) -> {
            b.reports.add(data("from", uid, "commentId", r.get("commentId"), "reason", r.get("reason"), "timestamp", now()));
            return Result.ok();
        });
    }

    private static Result gone() {
        return Result.error(50003, "This content has been deleted");
    }

    private boolean hasLabel(JSONObject post, int labelId) {
        return post.getJSONArray("labels").stream().anyMatch(l -> ((JSONObject) l).getIntValue("id") == labelId);
    }

    private JSONObject author(JSONObject item, String viewer) {
        String uid = item.getString("uid");
        return b.users.containsKey(uid) ? b.view(uid, viewer) : data("uid", uid);
    }

    private JSONObject postView(JSONObject post, String viewer) {
        JSONObject view = (JSONObject) post.clone();
        int id = post.getIntValue("id");
        view.remove("uid");
        view.put("user", author(post, viewer));
        Set<String> ups = postUps.getOrDefault(id, Set.of());
        view.put("up", ups.contains(viewer));
        view.put("upCount", ups.size());
        view.put("commentCount", comments.values().stream().filter(c -> c.getIntValue("postId") == id).count());
        view.put("voteId", votes.getOrDefault(id, Map.of()).getOrDefault(viewer, 0));
        return view;
    }

    private JSONArray postPage(Request r, Predicate<JSONObject> filter, String viewer) {
        List<JSONObject> list = posts.values().stream().filter(filter)
                .sorted(Comparator.comparingLong(p -> -p.getLongValue("createTime"))).collect(Collectors.toList());
        return array(Backend.page(list, r, 20).stream().map(p -> postView(p, viewer)).collect(Collectors.toList()));
    }

    /**
     * pageDownTime: items older than it; pageUpTime: items newer than it (0 = the newest page);
     * newest first, pageSize of them.
     */
    private JSONArray timeList(Request r, java.util.Collection<JSONObject> items, Predicate<JSONObject> filter, String viewer) {
        long down = r.getLong("pageDownTime", 0);
        long up = r.getLong("pageUpTime", 0);
        List<JSONObject> list = items.stream().filter(filter)
                .filter(p -> down <= 0 || p.getLongValue("createTime") < down)
                .filter(p -> up <= 0 || p.getLongValue("createTime") > up)
                .sorted(Comparator.comparingLong(p -> -p.getLongValue("createTime")))
                .limit(Math.max(1, r.getInt("pageSize", 15))).collect(Collectors.toList());
        return array(list.stream().map(p -> p.containsKey("toUid") ? noticeView(p, viewer) : postView(p, viewer))
                .collect(Collectors.toList()));
    }

    private Result createPost(Request r, String uid) {
        int id = (int) b.nextId();
        JSONObject post = data("id", id, "type", r.getInt("type", 0), "content", r.get("content", ""),
                "anonymous", r.getInt("anonymous", 0), "createTime", b.tick(), "uid", uid);
        JSONArray postLabels = new JSONArray();
        for (Object item : JSON.parseArray(r.get("label", "[]"))) {
            int labelId = ((JSONObject) item).getIntValue("id");
            labels.stream().filter(l -> l.getIntValue("id") == labelId).findFirst().ifPresent(postLabels::add);
        }
        post.put("labels", postLabels);
        JSONArray options = new JSONArray();
        JSONArray photos = new JSONArray();
        if (post.getIntValue("type") == 1) {
            for (Object item : JSON.parseArray(r.get("vote", "[]"))) {
                options.add(data("id", (int) b.nextId(), "postId", id, "content", ((JSONObject) item).getString("content"),
                        "count", 0));
            }
            if (options.size() < 2) {
                return Result.error(50007, "A vote needs at least two options");
            }
        } else {
            for (Object item : JSON.parseArray(r.get("photo", "[]"))) {
                JSONObject photo = (JSONObject) ((JSONObject) item).clone();
                photo.put("id", (int) b.nextId());
                photo.put("postId", id);
                photos.add(photo);
            }
        }
        post.put("votes", options);
        post.put("photos", photos);
        posts.put(id, post);
        return Result.ok(data("post", postView(post, uid)));
    }

    private JSONObject commentView(JSONObject comment, String viewer) {
        JSONObject view = (JSONObject) comment.clone();
        view.remove("uid");
        view.put("user", author(comment, viewer));
        String reply = comment.getString("replyUid");
        view.remove("replyUid");
        if (reply != null && b.users.containsKey(reply)) {
            view.put("replyUser", b.view(reply, viewer));
        }
        Set<String> ups = commentUps.getOrDefault(comment.getIntValue("id"), Set.of());
        view.put("up", ups.contains(viewer));
        view.put("upCount", ups.size());
        return view;
    }

    /** Top-level comments of a post (oldest first, paged), each with its replies in "child". */
    private Result commentList(Request r, String uid) {
        int postId = r.getInt("postId", 0);
        JSONObject post = posts.get(postId);
        if (post == null) {
            return gone();
        }
        List<JSONObject> all = comments.values().stream().filter(c -> c.getIntValue("postId") == postId)
                .sorted(Comparator.comparingLong(c -> c.getLongValue("createTime"))).collect(Collectors.toList());
        List<JSONObject> top = all.stream().filter(c -> c.getIntValue("topParentId") <= 0).collect(Collectors.toList());
        JSONArray list = new JSONArray();
        for (JSONObject comment : Backend.page(top, r, 15)) {
            JSONObject view = commentView(comment, uid);
            view.put("child", array(all.stream().filter(c -> c.getIntValue("topParentId") == comment.getIntValue("id"))
                    .map(c -> commentView(c, uid)).collect(Collectors.toList())));
            list.add(view);
        }
        JSONObject postView = postView(post, uid);
        return Result.ok(data("post", data("comments", list, "commentCount", postView.getIntValue("commentCount"),
                "postId", postId, "upCount", postView.getIntValue("upCount"))));
    }

    private Result comment(Request r, String uid, boolean reply) {
        JSONObject post = posts.get(r.getInt("postId", 0));
        JSONObject parent = reply ? comments.get(r.getInt("parentId", 0)) : null;
        if (post == null || (reply && parent == null)) {
            return gone();
        }
        int id = (int) b.nextId();
        JSONObject comment = data("id", id, "postId", post.getIntValue("id"), "parentId", reply ? parent.getIntValue("id") : 0,
                "topParentId", reply ? r.getInt("topParentId", parent.getIntValue("id")) : 0,
                "content", r.get("content", ""), "anonymous", r.getInt("anonymous", 0), "createTime", b.tick(), "uid", uid);
        if (reply) {
            comment.put("replyUid", parent.getString("uid"));
            comment.put("parentAnonymous", parent.getIntValue("anonymous"));
        }
        comments.put(id, comment);
        String to = reply ? parent.getString("uid") : post.getString("uid");
        notify(to, uid, reply ? 1 : 0, post, comment, parent);
        return Result.ok(data("comment", commentView(comment, uid)));
    }

    private Result up(Map<Integer, JSONObject> items, Map<Integer, Set<String>> upMap, int id, String uid, boolean up, int type) {
        JSONObject item = items.get(id);
        if (item == null) {
            return gone();
        }
        Set<String> ups = upMap.computeIfAbsent(id, k -> new HashSet<>());
        if (up && ups.add(uid)) {
            JSONObject post = type == 2 ? item : posts.get(item.getIntValue("postId"));
            notify(item.getString("uid"), uid, type, post, type == 3 ? item : null, null);
        } else if (!up) {
            ups.remove(uid);
        }
        return Result.ok();
    }

    private void notify(String to, String from, int type, JSONObject post, JSONObject comment, JSONObject replyComment) {
        if (to == null || to.equals(from)) {
            return;
        }
        notices.add(data("id", (int) b.nextId(), "type", type, "toUid", to, "uid", from,
                "anonymous", comment != null && type < 2 ? comment.getIntValue("anonymous") : 0, "createTime", b.tick(),
                "postId", post == null ? 0 : post.getIntValue("id"),
                "commentId", comment == null ? 0 : comment.getIntValue("id"),
                "replyCommentId", replyComment == null ? 0 : replyComment.getIntValue("id")));
        b.addUnread(to, type < 2 ? "comment" : "up", 1);
    }

    private JSONObject noticeView(JSONObject notice, String viewer) {
        JSONObject view = data("id", notice.get("id"), "type", notice.get("type"), "anonymous", notice.get("anonymous"),
                "createTime", notice.get("createTime"), "user", author(notice, viewer));
        JSONObject post = posts.get(notice.getIntValue("postId"));
        if (post != null) {
            view.put("post", postView(post, viewer));
        }
        JSONObject comment = comments.get(notice.getIntValue("commentId"));
        if (comment != null) {
            view.put("comment", commentView(comment, viewer));
        }
        JSONObject replyComment = comments.get(notice.getIntValue("replyCommentId"));
        if (replyComment != null) {
            view.put("replyComment", commentView(replyComment, viewer));
        }
        return view;
    }

    private JSONArray noticeList(Request r, String uid, boolean commentNotices) {
        return timeList(r, notices, n -> n.getString("toUid").equals(uid) && (n.getIntValue("type") < 2) == commentNotices, uid);
    }

    private Result deleteNotices(String uid, boolean commentNotices) {
        if (!notices.removeIf(n -> n.getString("toUid").equals(uid) && (n.getIntValue("type") < 2) == commentNotices)) {
            return Result.error(9998, "Nothing to delete");
        }
        return Result.ok();
    }
}
