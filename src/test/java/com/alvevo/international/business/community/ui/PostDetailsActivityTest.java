/*
 * End-to-end Robolectric test of the post details screen against the stub server. A second account
 * creates a vote post with 17 comments; then the app user opens it, pages the comments, votes,
 * comments, replies, likes, reports and deletes. Each UI step is followed by polling either the
 * adapter or the server through Forum.call inside Forum.waitFor. The steps must stay in this
 * order, because later counts and server indexes assume the comments added or removed earlier.
 */
package com.alvevo.international.business.community.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.business.community.adapter.PostCommentAdapter;
import com.alvevo.international.business.register.ui.AccountFlow;
import com.alvevo.international.model.bean.community.PostBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class PostDetailsActivityTest {

    /**
     * Reads page 0 of the post's comments, up to 50, as the given token; 50 is more than the 18
     * the test ever creates, so one call sees them all.
     */
    private static JSONArray comments(String token, int postId) throws Exception {
        return Forum.call(token, "forum/getCommentList.json", "postId", "" + postId, "page", "0", "size", "50")
                .getJSONObject("post").getJSONArray("comments");
    }

    @Test
    public void voteAndCommentsPagedWrittenRepliedLikedReportedAndDeleted() throws Exception {
        Forum.start();
        String other = Forum.login("13800000011").getString("token");
        String me = Forum.loginApp("13800000012").getString("token");
        JSONObject post = Forum.call(other, "forum/createForum.json", "type", "1", "content", "tea or coffee",
                "anonymous", "0", "vote", "[{\"content\":\"tea\"},{\"content\":\"coffee\"}]").getJSONObject("post");
        int postId = post.getIntValue("id");
        // 17 comments are seeded so the first load shows the 15 waited for below, and one more
        // page brings the other 2.
        for (int i = 0; i < 17; i++) {
            Forum.call(other, "forum/createComment.json", "postId", "" + postId, "content", "c" + i, "anonymous", "0");
        }

        // The post reaches the screen as a PostBean parsed from the server's JSON, under the key
        // postKey.
        Intent intent = new Intent(App.instance, PostDetailsActivity.class)
                .putExtra("postKey", JSON.parseObject(post.toJSONString(), PostBean.class));
        PostDetailsActivity activity = AccountFlow.open(PostDetailsActivity.class, intent);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        Forum.waitFor(() -> list.getAdapter() != null && ((PostCommentAdapter) list.getAdapter()).getDataCount() == 15);
        PostCommentAdapter adapter = (PostCommentAdapter) list.getAdapter();
        activity.onLoadMore();
        Forum.waitFor(() -> adapter.getDataCount() == 17);

        // vote in the header
        list.findViewById(R.id.btn_vote).performClick();
        // The vote is checked on the server: voteId in the post detail turns nonzero once this
        // user has voted.
        Forum.waitFor(() -> Forum.call(me, "forum/getForumDetail.json", "postId", "" + postId)
                .getJSONObject("postDetail").getIntValue("voteId") != 0);

        // comment
        AccountFlow.type(activity, R.id.et_content, "mine");
        AccountFlow.tap(activity, R.id.btn_send);
        // 18 is the 17 seeded comments plus mine, required both in the adapter and on the server.
        Forum.waitFor(() -> adapter.getDataCount() == 18 && comments(me, postId).size() == 18);

        // reply to the other user's first comment; the menu sets the reply target a moment later
        EditText input = (EditText) activity.findViewById(R.id.et_content);
        // The current hint is kept so the wait below can see it change, which shows the reply
        // target is set before the reply is typed.
        String hint = String.valueOf(input.getHint());
        Forum.row(list, "c0").performClick();
        // Picks the first item of the comment's menu, which here starts the reply.
        Forum.pick(0);
        Forum.waitFor(() -> !hint.equals(String.valueOf(input.getHint())));
        AccountFlow.type(activity, R.id.et_content, "a reply");
        AccountFlow.tap(activity, R.id.btn_send);
        // The server is expected to list c0 first, so the reply is looked for as the one child of
        // index 0.
        Forum.waitFor(() -> comments(me, postId).getJSONObject(0).getJSONArray("child").size() == 1
                && Forum.listShows(list, "a reply"));

        // like a comment through its row
        Forum.row(list, "c1").findViewById(R.id.layout_admire).performClick();
        // c1 is expected at server index 1, and its up flag turns true after the like.
        Forum.waitFor(() -> comments(me, postId).getJSONObject(1).getBooleanValue("up"));

        // report the other user's comment with the first reason
        Forum.row(list, "c1").performClick();
        // The second menu item opens the list of report reasons, and the next pick takes the first
        // reason.
        Forum.pick(1);
        Forum.pick(0);
        Forum.waitFor(() -> Forum.shows(activity, R.string.toast_others_center_report_success));

        // delete my own comment
        Forum.row(list, "mine").performClick();
        // On my own comment the second menu item deletes it, and the confirm dialog must be
        // accepted.
        Forum.pick(1);
        Forum.confirm();
        // Back to 17 once mine is gone; listShows scrolls through the whole list looking for it.
        Forum.waitFor(() -> comments(me, postId).size() == 17 && !Forum.listShows(list, "mine"));
        // The quotes make this match only a content value exactly equal to mine.
        assertFalse(comments(me, postId).toJSONString().contains("\"mine\""));
    }
}
