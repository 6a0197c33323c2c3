/*
 * Robolectric tests of the notices screen. The first seeds the stub server with two comments and a
 * like on the app user's post, plus a comment on a post that is then deleted. It then works the
 * comment tab (reply, delete) and the like tab (open the post, clear all), checking the server's
 * notice lists after each step. The second test starts the home screen as a tapped community push
 * would and expects it to forward to the notices screen. Tab pages are found as fragments by their
 * key_type argument: 0 for comments, 1 for likes.
 */
package com.alvevo.international.business.community.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.business.main.ui.HomeActivity;
import com.alvevo.international.business.register.ui.AccountFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PostNoticeActivityTest {

    /** The page of the given tab once it is shown. */
    private static View page(PostNoticeActivity activity, int type) throws Exception {
        // A one-element array lets the lambda store the fragment it finds, since a lambda cannot
        // assign a local variable.
        Fragment[] found = new Fragment[1];
        Forum.waitFor(() -> {
            found[0] = activity.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f.getArguments().getInt("key_type") == type).findFirst().orElse(null);
            // A fragment can be added before its view is created, so both the fragment and its
            // view are required.
            return found[0] != null && found[0].getView() != null;
        });
        return found[0].getView();
    }

    /**
     * Counts the notices on the first page, up to 15, of the given notice-list endpoint.
     */
    private static int notices(String token, String path) throws Exception {
        return Forum.call(token, path, "pageUpTime", "0", "pageSize", "15").getJSONArray("noticeList").size();
    }

    @Test
    public void commentAndLikeNoticesAreRepliedToOpenedDeletedAndCleared() throws Exception {
        Forum.start();
        String other = Forum.login("13800000051").getString("token");
        String me = Forum.loginApp("13800000052").getString("token");
        JSONObject post = Forum.post(me, "my post");
        String postId = post.getString("id");
        Forum.call(other, "forum/createComment.json", "postId", postId, "content", "first", "anonymous", "0");
        Forum.call(other, "forum/createComment.json", "postId", postId, "content", "second", "anonymous", "0");
        Forum.call(other, "forum/forumUp.json", "postId", postId);
        // a deleted post takes its notices along, so no notice lacks its post
        String gone = Forum.post(me, "gone post").getString("id");
        Forum.call(other, "forum/createComment.json", "postId", gone, "content", "on gone", "anonymous", "0");
        Forum.call(me, "forum/deleteForum.json", "postId", gone);

        PostNoticeActivity activity = AccountFlow.open(PostNoticeActivity.class);
        View comments = page(activity, 0);
        RecyclerView commentList = comments.findViewById(R.id.recycler_view);
        // Both comment notices must be on screen before the menu is used.
        Forum.waitFor(() -> Forum.listShows(commentList, "second") && Forum.listShows(commentList, "first"));

        // reply from a notice; the menu sets the reply target a moment later
        EditText input = comments.findViewById(R.id.et_content);
        String hint = String.valueOf(input.getHint());
        Forum.row(commentList, "second").performClick();
        Forum.pick(0);
        Forum.waitFor(() -> !hint.equals(String.valueOf(input.getHint())));
        input.setText("thanks");
        comments.findViewById(R.id.btn_send).performClick();
        Forum.waitFor(() -> Forum.shows(activity, R.string.community_reply_success));
        // The reply is expected as the first child of the comment at server index 1, which the
        // test takes to be second.
        assertEquals("thanks", Forum.call(me, "forum/getCommentList.json", "postId", postId, "page", "0", "size", "15")
                .getJSONObject("post").getJSONArray("comments").getJSONObject(1).getJSONArray("child")
                .getJSONObject(0).getString("content"));

        // delete one
        Forum.row(commentList, "first").performClick();
        // The fourth item of the notice's menu deletes it, and the confirm dialog follows.
        Forum.pick(3);
        Forum.confirm();
        // Of the two comment notices, only second may remain, on the server and in the list.
        Forum.waitFor(() -> notices(me, "forum/getCommentNoticeList.json") == 1 && !Forum.listShows(commentList, "first"));

        // the like tab: a like notice opens its post, then all likes are cleared
        AccountFlow.tap(activity, R.id.tab_admire);
        RecyclerView likeList = page(activity, 1).findViewById(R.id.recycler_view);
        Forum.waitFor(() -> Forum.listShows(likeList, "my post"));
        Forum.row(likeList, "my post").performClick();
        // The first menu item of a like notice opens its post.
        Forum.pick(0);
        assertEquals(PostDetailsActivity.class.getName(),
                AccountFlow.awaitStarted(PostDetailsActivity.class).getComponent().getClassName());

        // The first option of the message box clears the like notices, once confirmed.
        AccountFlow.tap(activity, R.id.btn_msg_box);
        Forum.pick(0);
        Forum.confirm();
        Forum.waitFor(() -> notices(me, "forum/getUpNoticeList.json") == 0 && !Forum.listShows(likeList, "my post"));
        // Clearing likes leaves the single comment notice in place.
        assertEquals(1, notices(me, "forum/getCommentNoticeList.json"));
    }

    @Test
    public void aTappedCommunityPushOpensTheNotices() throws Exception {
        Forum.start();
        Forum.loginApp("13800000053");
        // type 5 with an empty customData object is what the home screen receives from a tapped
        // community push.
        AccountFlow.open(HomeActivity.class, new Intent(App.instance, HomeActivity.class)
                .putExtra("type", "5").putExtra("customData", "{}"));
        // The forwarded intent marks its origin as fromNotification under KEY_ACTIVITY_FROM.
        assertEquals("fromNotification",
                AccountFlow.awaitStarted(PostNoticeActivity.class).getStringExtra("KEY_ACTIVITY_FROM"));
    }
}
