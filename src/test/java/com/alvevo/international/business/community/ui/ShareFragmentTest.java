/*
 * Robolectric tests of sharing. The first opens a post's more menu, picks share and taps the
 * system share button, then checks that the chooser wraps a send intent whose text is the post
 * content, the share hint and the post's share link. The second builds an SMS share directly and
 * checks the resulting sendto intent.
 */
package com.alvevo.international.business.community.ui;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.component.share.ShareBuilder;
import com.alvevo.international.component.share.SharePlatform;
import com.alvevo.international.model.bean.community.PostBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareFragmentTest {

    @Test
    public void systemShareOfAPostHandsItsLinkAndTextToTheChooser() throws Exception {
        Forum.start();
        String other = Forum.login("13800000041").getString("token");
        Forum.loginApp("13800000042");
        JSONObject post = Forum.post(other, "share me");
        Intent intent = new Intent(App.instance, PostDetailsActivity.class)
                .putExtra("postKey", JSON.parseObject(post.toJSONString(), PostBean.class));
        PostDetailsActivity activity = Robolectric.buildActivity(PostDetailsActivity.class, intent).setup().windowFocusChanged(true).get();

        activity.findViewById(R.id.btn_more).performClick();
        // The first item of the more menu opens the share fragment.
        Forum.pick(0);
        ShareFragment share = (ShareFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ShareFragment).findFirst().get();
        share.getView().findViewById(R.id.btn_share_system).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // For a post with id 7 this expects "share me ", then the hint string, then the link
        // ending in /share/7, with nothing between hint and link.
        assertEquals("share me " + App.getResString(R.string.share_from_hint)
                + "http://www.sample-app.example/share/" + post.getIntValue("id"), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void smsShareOpensAnSmsWithTheText() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        new ShareBuilder(activity).setPlatform(SharePlatform.SMS).setText("see this").share();

        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // smsto: carries no recipient, and the text travels in the sms_body extra.
        assertEquals("smsto:", sms.getDataString());
        assertEquals("see this", sms.getStringExtra("sms_body"));
    }
}
