/*
 * Tests forum calls against a stub backend that is started before each test and stopped after it.
 * A login by phone code runs first, so the calls carry a user token. One test creates 17 posts and
 * checks that the user's own list pages 15 at a time, newest first, and continues from the last
 * row's creation time. The other test checks that a second vote on the same post is answered with
 * code 50004 and the first choice's id.
 */
package com.alvevo.international.api;

import com.alvevo.international.App;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.model.bean.community.PostBean;
import com.alvevo.international.model.bean.community.PostPublishRequest;
import com.alvevo.international.model.bean.community.PostVoteBean;
import com.alvevo.stub.Backend;
import com.alvevo.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static com.alvevo.international.api.ApiTaskRunner.loginByCode;
import static com.alvevo.international.api.ApiTaskRunner.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForumApiTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = Backend.start(0);
        // Logs in before each test so that the forum calls are made as a signed-in user.
        loginByCode("5550200");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void ownPostsPageByTimeCursor() {
        for (int i = 1; i <= 17; i++) {
            assertTrue(run(new ForumApi(App.instance).createForum(new PostPublishRequest(0).setContent("post " + i))).isSuccess());
        }
        List<PostBean> first = run(new ForumApi(App.instance).getMyPublishList(null, 0, false)).getParcelableArrayList("postList");
        assertEquals(15, first.size());
        assertEquals("post 17", first.get(0).getContent());

        // The 15th row is the oldest on the first page. Passing its time with the flag set to true
        // asks for the posts after it, here the 2 that remain (17 - 15).
        long cursor = first.get(14).getCreateTime();
        List<PostBean> next = run(new ForumApi(App.instance).getMyPublishList(null, cursor, true)).getParcelableArrayList("postList");
        assertEquals(Arrays.asList("post 2", "post 1"), Arrays.asList(next.get(0).getContent(), next.get(1).getContent()));
        assertEquals(2, next.size());
    }

    @Test
    public void aSecondVoteAnswers50004WithTheFirstChoice() {
        ApiResult created = run(new ForumApi(App.instance).createForum(
                new PostPublishRequest(1).setContent("Tea or coffee?").setVote(Arrays.asList("Tea", "Coffee"))));
        PostBean post = created.getParcelable("postResult");
        PostVoteBean coffee = post.getVotes().get(1);

        assertTrue(run(new ForumApi(App.instance).setVote(coffee)).isSuccess());
        // A vote for the other option of the same post; the answer must still name the first
        // choice.
        ApiResult again = run(new ForumApi(App.instance).setVote(post.getVotes().get(0)));
        assertEquals(50004, again.getCode());
        assertEquals(coffee.getId(), again.getInt("voteId"));
    }
}
