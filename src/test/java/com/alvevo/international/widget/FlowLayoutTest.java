/*
 * Builds a FlowLayout from an attribute set with spacing and maxLines and adds seven 100 by 40 px
 * chips. It then measures and lays out the layout at 330 px wide to check the row breaks, the
 * height cap and the index the click listener reports.
 */
package com.alvevo.international.widget;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvevo.international.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    /** Label chips as the post editor adds them: rows wrap, maxLines caps the height, a tap names the chip. */
    @Test
    public void laysOutTagsInRowsAndReportsTheTappedTag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.horizontalSpacing, "10px")
                .addAttribute(R.attr.verticalSpacing, "5px")
                .addAttribute(R.attr.maxLines, "2")
                .build();
        FlowLayout flow = new FlowLayout(activity, attrs);
        List<Integer> taps = new ArrayList<>();
        flow.setOnItemClickLister((index, view) -> taps.add(index));
        for (int i = 0; i < 7; i++) {
            TextView tag = new TextView(activity);
            tag.setText("label " + i);
            flow.addView(tag, new ViewGroup.LayoutParams(100, 40));
        }

        // The width is exact and the height unspecified, so the measured height comes from the
        // rows.
        flow.measure(View.MeasureSpec.makeMeasureSpec(330, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 330, flow.getMeasuredHeight());

        // Three 100 px chips with 10 px gaps fit in 330 px; the third row is past maxLines.
        assertEquals(40 + 5 + 40, flow.getMeasuredHeight());
        // Third chip: 100 + 10 + 100 + 10 = 220.
        assertEquals(220, flow.getChildAt(2).getLeft());
        assertEquals(0, flow.getChildAt(3).getLeft());
        // Second row top: the 40 px row plus the 5 px vertical gap.
        assertEquals(45, flow.getChildAt(3).getTop());
        // The seventh chip is laid out on a third row at 2 × 45 = 90, though that row is not
        // counted in the height.
        assertEquals(90, flow.getChildAt(6).getTop());

        flow.getChildAt(4).performClick();
        // Only the tapped chip's index, 4, is reported.
        assertEquals(List.of(4), taps);
    }
}
