/*
 * Shows each dialog over a Robolectric activity and idles the main looper so its views exist. It
 * then clicks controls found by the dialog's own ids and checks both the shared calls list and
 * isShowing. Overridden callbacks and listeners add a tag to calls, so each expected list states
 * which callbacks ran and in what order. Picker dialogs are also measured, laid out and drawn
 * through drawDialog before their OK button is clicked.
 */
package com.alvevo.international.widget.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvevo.international.R;

import com.alvevo.international.widget.ShadowTextBoundsPaint;
import org.robolectric.annotation.Config;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Each dialog as its callers build it: it shows, and the tap hands the choice back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTextBoundsPaint.class)
public class DialogsTest {

    private Activity activity;
    /**
     * JUnit builds a new instance for each test method, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs every main-looper task that is due, so work posted by show() is done before views are
     * looked up.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageDialogRunsTheConfirmedActionAndCancelOnlyCloses() {
        MessageDialog dialog = new MessageDialog(activity, "Delete this post?") {
            @Override
            public void onConfirmClick(View view) {
                // super runs first, so the base confirm behaviour still applies, and the isShowing
                // check below expects it to close the dialog.
                super.onConfirmClick(view);
                calls.add("deleted");
            }
        };
        dialog.show();
        idle();
        assertEquals("Delete this post?", ((TextView) dialog.findViewById(R.id.tv_text)).getText().toString());
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("deleted"), calls);

        MessageDialog second = new MessageDialog(activity, "Delete this post?") {
            @Override
            public void onConfirmClick(View view) {
                // This override skips super and only records "again". The later check that calls
                // is still just "deleted" therefore shows that cancel never reached
                // onConfirmClick.
                calls.add("again");
            }
        };
        second.show();
        idle();
        second.findViewById(R.id.btn_cancel).performClick();
        assertFalse(second.isShowing());
        assertEquals(List.of("deleted"), calls);
    }

    @Test
    public void tipDialogShowsItsTextsAndConfirms() {
        TipDialog dialog = new TipDialog(activity, "Your video is under review", "Got it", "About a day") {
            @Override
            public void onConfirmClick(View view) {
                calls.add("ok");
                // The tag is added before super, so "ok" is recorded even if the base call
                // dismisses the dialog.
                super.onConfirmClick(view);
            }
        };
        dialog.show();
        idle();
        // The fourth constructor string is expected to make tv_sub_text visible and to carry that
        // text.
        TextView sub = dialog.findViewById(R.id.tv_sub_text);
        assertEquals(View.VISIBLE, sub.getVisibility());
        assertEquals("About a day", sub.getText().toString());
        assertEquals("Got it", ((TextView) dialog.findViewById(R.id.btn_confirm)).getText().toString());
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals(List.of("ok"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void listDialogHandsBackTheTappedRowAndCloses() {
        ListDialog dialog = new ListDialog(activity)
                .setItems(new String[]{"Save photo", "Report"})
                .setOnItemClickListener(position -> calls.add("row " + position));
        dialog.show();
        idle();
        ListView list = dialog.findViewById(R.id.list_view);
        // Robolectric's ListView shadow creates the row views from the adapter here; without it,
        // getChildAt(1) would have no row to read.
        shadowOf(list).populateItems();
        assertEquals("Report", ((TextView) list.getChildAt(1).findViewById(R.id.tv_text)).getText().toString());
        // Taps position 1, so the listener records "row 1"; the dialog is then expected to close
        // on its own.
        shadowOf(list).performItemClick(1);
        assertEquals(List.of("row 1"), calls);
        assertFalse(dialog.isShowing());
    }

    /**
     * Measures the decor view at exactly 480 wide and at most 800 tall, lays it out at its
     * measured height, and draws it onto a 480x800 bitmap. It then idles so anything posted during
     * the draw has run.
     */
    private void drawDialog(android.app.Dialog dialog) {
        View content = dialog.getWindow().getDecorView();
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 480, content.getMeasuredHeight());
        content.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        idle();
    }

    @Test
    public void pickerDialogHandsBackTheWheelsRowOnConfirm() {
        com.alvevo.international.widget.WheelView degreeView = new com.alvevo.international.widget.WheelView(activity);
        degreeView.setValues("High school", "Bachelor", "Master", "Doctor");
        degreeView.setCyclic(false);
        // Index 2 of the four values is "Master", so confirming without touching the wheel must
        // report "2 Master".
        degreeView.setInitIndex(2);
        PickerDialog dialog = new PickerDialog(activity) {
            @Override
            protected void onConfirm(PickerDialog dialog) {
                // The wheel is read after super, so the tag shows its index and value as they
                // stand at confirm time.
                super.onConfirm(dialog);
                calls.add(degreeView.getCurrentIndex() + " " + degreeView.getCurrentValue());
            }
        };
        dialog.addColumn(degreeView);
        dialog.show();
        idle();
        drawDialog(dialog);
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(List.of("2 Master"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void datePickerHandsBackTheDateOnItsWheels() {
        DatePickerDialog dialog = new DatePickerDialog(activity)
                .setDate(1990, 5, 20)
                .setDateListener((year, month, day) -> calls.add(year + "-" + month + "-" + day));
        dialog.show();
        idle();
        drawDialog(dialog);
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(List.of("1990-5-20"), calls);
        assertFalse(dialog.isShowing());
    }
}
