/*
 * Drives the community post list inside MainActivity against a forum test server. Posts are
 * created through direct server calls, the list is opened on the tab at index 2, and each row
 * action is clicked and then confirmed by polling either the server or the views. One test covers
 * liking and unliking, voting, reporting, opening details, rolling back a refused like and
 * deleting the user's own post. The other checks that text rows keep their text in a list that
 * mixes text posts with photo-only posts.
 */
package com.alvevo.international.business.community.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.business.community.ui.CommunityPostListFragment;
import com.alvevo.international.business.community.ui.Forum;
import com.alvevo.international.business.community.ui.PostDetailsActivity;
import com.alvevo.international.business.main.ui.MainActivity;
import com.alvevo.international.business.register.ui.AccountFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PostListAdapterTest {

    /**
     * Fetches a post's detail as the given user, so flags such as up and voteId reflect that user.
     */
    private static JSONObject detail(String token, JSONObject post) throws Exception {
        return Forum.call(token, "forum/getForumDetail.json", "postId", post.getString("id")).getJSONObject("postDetail");
    }

    @Test
    public void rowsAreLikedUnlikedVotedReportedOpenedAndDeleted() throws Exception {
        Forum.start();
        // Another user owns the posts that are liked, voted on and reported; me is the user logged
        // into the app.
        String other = Forum.login("13800000081").getString("token");
        String me = Forum.loginApp("13800000082").getString("token");
        JSONObject vote = Forum.call(other, "forum/createForum.json", "type", "1", "content", "pick", "anonymous", "0",
                "vote", "[{\"content\":\"a\"},{\"content\":\"b\"}]").getJSONObject("post");
        JSONObject text = Forum.post(other, "like me");
        Forum.post(me, "delete me");

        // Index 2 opens the tab that holds CommunityPostListFragment.
        Intent intent = new Intent(App.instance, MainActivity.class).putExtra("initFragmentIndex", 2);
        MainActivity activity = AccountFlow.open(MainActivity.class, intent);
        RecyclerView list = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CommunityPostListFragment).findFirst().get()
                .getView().findViewById(R.id.recycler_view);
        // Waits for both rows, because the list fills from the server asynchronously.
        Forum.waitFor(() -> Forum.listShows(list, "like me") && Forum.listShows(list, "pick"));

        // Two clicks on the same like button toggle it, and each state is confirmed on the server
        // before the next click.
        Forum.row(list, "like me").findViewById(R.id.layout_admire).performClick();
        Forum.waitFor(() -> detail(me, text).getBooleanValue("up"));
        Forum.row(list, "like me").findViewById(R.id.layout_admire).performClick();
        Forum.waitFor(() -> !detail(me, text).getBooleanValue("up"));

        Forum.row(list, "pick").findViewById(R.id.btn_vote).performClick();
        // voteId stays 0 until this user has voted.
        Forum.waitFor(() -> detail(me, vote).getIntValue("voteId") != 0);

        Forum.row(list, "like me").findViewById(R.id.btn_more).performClick();
        // Two picks in a row, item 1 and then item 0 of the choice that follows; the report counts
        // as sent once its success toast is shown.
        Forum.pick(1);
        Forum.pick(0);
        Forum.waitFor(() -> Forum.shows(activity, R.string.toast_others_center_report_success));

        // Tapping the row itself, not one of its buttons, opens the details screen.
        Forum.row(list, "like me").performClick();
        AccountFlow.awaitStarted(PostDetailsActivity.class);

        // a like the server refuses (the post is gone) is rolled back
        Forum.call(other, "forum/deleteForum.json", "postId", text.getString("id"));
        View admire = Forum.row(list, "like me").findViewById(R.id.iv_admire);
        Forum.row(list, "like me").findViewById(R.id.layout_admire).performClick();
        // The like shows as selected at once, before the server answers; the wait then sees it
        // turn back after the server refuses it.
        assertTrue(admire.isSelected());
        Forum.waitFor(() -> !admire.isSelected());

        // my own post is deleted from its menu
        Forum.row(list, "delete me").findViewById(R.id.btn_more).performClick();
        Forum.pick(1);
        // Confirms the delete. The wait needs both the server's list of the user's posts to be
        // empty and the row to be gone from the screen.
        Forum.confirm();
        Forum.waitFor(() -> Forum.call(me, "forum/getMyForumPublishList.json", "pageUpTime", "0", "pageSize", "15")
                .getJSONArray("postList").isEmpty() && !Forum.listShows(list, "delete me"));
    }

    @Test
    public void textPostsKeepTheirTextInRowsReusedFromPhotoPosts() throws Exception {
        Forum.start();
        String other = Forum.login("13800000083").getString("token");
        Forum.loginApp("13800000084");
        // Six text posts, then six photo-only posts with empty content, so both row kinds share
        // the list.
        for (int i = 1; i <= 6; i++) {
            Forum.post(other, "text " + i);
        }
        for (int i = 1; i <= 6; i++) {
            Forum.call(other, "forum/createForum.json", "type", "0", "content", "", "anonymous", "0",
                    "photo", "[{\"url\":\"" + Forum.server.baseUrl() + "none.jpg\",\"width\":320,\"height\":240}]");
        }

        Intent intent = new Intent(App.instance, MainActivity.class).putExtra("initFragmentIndex", 2);
        MainActivity activity = AccountFlow.open(MainActivity.class, intent);
        RecyclerView list = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CommunityPostListFragment).findFirst().get()
                .getView().findViewById(R.id.recycler_view);
        Forum.waitFor(() -> Forum.listShows(list, "text 6"));
        // Each text row's content view must be visible, whichever kind of row its view was last
        // bound to.
        for (int i = 6; i >= 1; i--) {
            assertEquals(View.VISIBLE, Forum.row(list, "text " + i).findViewById(R.id.tv_content).getVisibility());
        }
    }
}
