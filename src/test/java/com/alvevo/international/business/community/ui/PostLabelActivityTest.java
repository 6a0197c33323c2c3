/*
 * Robolectric test of the label screens. Another account posts once under the server's third label
 * and once with no label. The app user then picks that label in the picker, opens its page from
 * the grid mode, sees only the labelled post and starts publishing under the label. Each outcome
 * is read from Robolectric's shadow of the activity: the picker's result code and intent, and the
 * next activity started by the grid and by the page.
 */
package com.alvevo.international.business.community.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.model.bean.community.PostLabelBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostLabelActivityTest {

    @Test
    public void labelsArePickedAndBrowsedAndALabelsPostsArePublishedUnderIt() throws Exception {
        Forum.start();
        String other = Forum.login("13800000061").getString("token");
        Forum.loginApp("13800000062");
        JSONObject labels = Forum.call(other, "forum/getLabels.json");
        // The label at server index 2; the same label is tapped in both lists below.
        JSONObject travel = labels.getJSONArray("labels").getJSONObject(2);
        Forum.call(other, "forum/createForum.json", "type", "0", "content", "on the road", "anonymous", "0",
                "label", "[" + travel.toJSONString() + "]");
        // An unlabelled post, so that the label page's count of 1 shows the posts are filtered.
        Forum.post(other, "no label");

        // the picker hands the tapped label back
        PostLabelActivity picker = Robolectric.buildActivity(PostLabelActivity.class).setup().windowFocusChanged(true).get();
        RecyclerView pickerList = picker.findViewById(R.id.recycler_view);
        Forum.waitFor(() -> pickerList.getAdapter() != null && pickerList.getChildCount() >= 5);
        // When item 0 has a negative view type it is treated as an extra leading row, so server
        // label 2 sits at adapter position 3; otherwise it sits at 2.
        pickerList.findViewHolderForAdapterPosition(pickerList.getAdapter().getItemViewType(0) < 0 ? 3 : 2).itemView.performClick();
        ShadowActivity shadowPicker = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadowPicker.getResultCode());
        // The result intent carries the chosen PostLabelBean under label, and its id must match
        // the server's third label.
        assertEquals(travel.getIntValue("id"), ((PostLabelBean) shadowPicker.getResultIntent().getParcelableExtra("label")).getId());

        // the grid opens a label's page
        Intent gridIntent = new Intent(App.instance, PostLabelActivity.class).putExtra("extra_type", 1);
        PostLabelActivity grid = Robolectric.buildActivity(PostLabelActivity.class, gridIntent).setup().windowFocusChanged(true).get();
        RecyclerView gridList = grid.findViewById(R.id.recycler_view);
        Forum.waitFor(() -> gridList.getChildCount() >= 5);
        gridList.findViewHolderForAdapterPosition(gridList.getAdapter().getItemViewType(0) < 0 ? 3 : 2).itemView.performClick();
        Intent details = shadowOf(grid).getNextStartedActivity();
        assertEquals(PostLabelDetailsActivity.class.getName(), details.getComponent().getClassName());

        // the label's page lists its posts only and publishes under it
        PostLabelDetailsActivity page = Robolectric.buildActivity(PostLabelDetailsActivity.class, details).setup().windowFocusChanged(true).get();
        RecyclerView posts = (RecyclerView) page.findViewById(R.id.recycler_view);
        Forum.waitFor(() -> posts.findViewById(R.id.tv_content) != null);
        // Exactly 1: the labelled post, not the unlabelled one.
        assertEquals(1, ((com.alvevo.international.business.community.adapter.PostListAdapter) posts.getAdapter()).getDataCount());
        // The publish button reveals a further option; it is waited for because it appears only
        // after the click.
        page.findViewById(R.id.btn_pulish).performClick();
        Forum.waitFor(() -> page.findViewById(R.id.btn_pulish_default) != null);
        page.findViewById(R.id.btn_pulish_default).performClick();
        Intent publish = shadowOf(page).getNextStartedActivity();
        assertEquals(PostPublishActivity.class.getName(), publish.getComponent().getClassName());
        // The publish screen receives the same label under post_label.
        assertEquals(travel.getIntValue("id"), ((PostLabelBean) publish.getParcelableExtra("post_label")).getId());
    }
}
