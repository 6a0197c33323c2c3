/*
 * Robolectric test of the compose screen, with the main screen's community list open. An empty
 * post is refused, and a text post is sent, opens its details page and appears in the list. Two
 * generated photos are reordered by drag and must be uploaded in the new order, and a vote post is
 * sent with two options. Each result is checked on the server against the newest entry of the
 * user's own post list.
 */
package com.alvevo.international.business.community.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.business.main.ui.MainActivity;
import com.alvevo.international.business.register.ui.AccountFlow;
import com.alvevo.international.component.picture.model.PictureMedia;
import com.alvevo.international.component.picture.ui.PictureImageGridActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostPublishActivityTest {

    /**
     * TemporaryFolder holds the generated image files and removes them after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * post_type 0 opens a plain post and 1 a vote post, as used below.
     */
    private static PostPublishActivity open(int type) {
        return AccountFlow.open(PostPublishActivity.class,
                new Intent(App.instance, PostPublishActivity.class).putExtra("post_type", type));
    }

    /**
     * Takes the first entry of the user's own published list as the newest; each check runs right
     * after a publish.
     */
    private static JSONObject newestPost(String token) throws Exception {
        return Forum.call(token, "forum/getMyForumPublishList.json", "pageUpTime", "0", "pageSize", "15")
                .getJSONArray("postList").getJSONObject(0);
    }

    /**
     * Writes a blank PNG of the given size and wraps it as picked media, with its compress path
     * set to the same file; the widths, 40 and 30, later tell the two photos apart.
     */
    private PictureMedia photo(String name, int width, int height) throws Exception {
        File file = folder.newFile(name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        PictureMedia media = new PictureMedia(file.getPath(), 1);
        media.setCompressPath(file.getPath());
        return media;
    }

    @Test
    public void textPhotoAndVotePostsArePublishedAndShownInTheList() throws Exception {
        Forum.start();
        String me = Forum.loginApp("13800000021").getString("token");
        MainActivity main = AccountFlow.open(MainActivity.class,
                new Intent(App.instance, MainActivity.class).putExtra("initFragmentIndex", 2));
        // Finds the community list fragment of the main screen opened at tab index 2; its list is
        // checked after the text post.
        RecyclerView posts = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CommunityPostListFragment).findFirst().get()
                .getView().findViewById(R.id.recycler_view);

        // an empty post shows the code's message; a text post opens its page and joins the list
        PostPublishActivity text = open(0);
        AccountFlow.tap(text, R.id.submit);
        // Submitting with neither text nor photo must show the empty content message.
        Forum.waitFor(() -> Forum.shows(text, R.string.str_empty_content_and_photo));
        AccountFlow.type(text, R.id.et_content, "hello community");
        AccountFlow.tap(text, R.id.submit);
        AccountFlow.awaitStarted(PostDetailsActivity.class);
        assertEquals("hello community", newestPost(me).getString("content"));
        // The compose screen finishes, and the main list then shows the new post.
        Forum.waitFor(() -> text.isFinishing() && Forum.listShows(posts, "hello community"));

        // two photos picked, the second dragged in front, uploaded in that order
        PostPublishActivity photos = open(0);
        RecyclerView album = (RecyclerView) photos.findViewById(R.id.recycler_view);
        // The single child shown before picking is clicked next and opens the picture picker.
        Forum.waitFor(() -> album.getChildCount() == 1);
        album.getChildAt(0).performClick();
        Intent picker = AccountFlow.awaitStarted(PictureImageGridActivity.class);
        ArrayList<PictureMedia> picked = new ArrayList<>();
        picked.add(photo("wide.png", 40, 30));
        picked.add(photo("tall.png", 30, 40));
        // The picker's result is handed straight to the compose screen as a PictureMedia list
        // under result.
        shadowOf(photos).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("result", picked));
        // Three children once both photos have been added.
        Forum.waitFor(() -> album.getChildCount() == 3);
        // The ItemTouchHelper is taken as the last decoration, and its private mCallback is read
        // by reflection. Calling onMove directly then moves the photo at position 1 in front of
        // position 0 without simulating a drag gesture.
        ItemTouchHelper helper = (ItemTouchHelper) album.getItemDecorationAt(album.getItemDecorationCount() - 1);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(helper)).onMove(album,
                album.findViewHolderForAdapterPosition(1), album.findViewHolderForAdapterPosition(0));
        AccountFlow.type(photos, R.id.et_content, "two photos");
        AccountFlow.tap(photos, R.id.submit);
        Forum.waitFor(photos::isFinishing);
        JSONArray sent = newestPost(me).getJSONArray("photos");
        assertEquals(2, sent.size());
        // After the move, tall (width 30) goes first and wide (width 40) second.
        assertEquals(30, sent.getJSONObject(0).getIntValue("width"));
        assertEquals(40, sent.getJSONObject(1).getIntValue("width"));

        // a vote post with two options
        PostPublishActivity vote = open(1);
        AccountFlow.type(vote, R.id.et_content, "which one?");
        RecyclerView options = (RecyclerView) vote.findViewById(R.id.recycler_view);
        // Waits until at least two option rows are bound before typing into them.
        Forum.waitFor(() -> options.getChildCount() >= 2);
        ((EditText) options.getChildAt(0).findViewById(R.id.et_vote_content)).setText("tea");
        ((EditText) options.getChildAt(1).findViewById(R.id.et_vote_content)).setText("coffee");
        AccountFlow.tap(vote, R.id.submit);
        Forum.waitFor(vote::isFinishing);
        // Both options must reach the server as votes.
        assertEquals(2, newestPost(me).getJSONArray("votes").size());
    }
}
