/*
 * Checks that profile edits survive a save. Each test edits a screen, submits it, waits for the
 * screen to finish, then reopens it or reads the stored user to see the value again. setUp starts
 * the stub server and sets up the registered account Cleo on 5550100020, and stopServer stops the
 * server. The tests cover the three texts chosen by the state extra, nick and occupation, the nick
 * length limit while composing, adding, changing and deleting a degree, and the mate standard
 * picked on wheel dialogs, which is read again from the server before the screen reopens.
 */
package com.alvevo.international.business.self.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.api.UserApi2;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.widget.ShadowTextBoundsPaint;
import com.alvevo.stub.Backend;
import com.alvevo.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.alvevo.international.business.register.ui.AccountFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Profile editing: texts, the profile form, the degree; each shown again when the screen reopens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditingTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        registered("5550100020", "Cleo", 0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void signFamilyAndLeisureTextsAreSaved() {
        // States 0, 1 and 2 pick the three texts, and the same intent reopens the screen to read
        // the saved text back.
        for (int state = 0; state < 3; state++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditInfoActivity.class).putExtra("state", state);
            EditInfoActivity edit = open(EditInfoActivity.class, intent);
            type(edit, R.id.et_content, "Text " + state);
            edit.findViewById(R.id.submit).performClick();
            await("saved", edit::isFinishing);
            assertEquals("Text " + state, text(open(EditInfoActivity.class, intent), R.id.et_content));
        }
    }

    @Test
    public void editedNickAndProfessionAreSaved() {
        EditUserInfoActivity edit = open(EditUserInfoActivity.class);
        type(edit, R.id.edit_nick, "Cleo B");
        type(edit, R.id.edit_occupation, "Pilot");
        edit.findViewById(R.id.submit).performClick();
        await("saved", edit::isFinishing);
        EditUserInfoActivity again = open(EditUserInfoActivity.class);
        assertEquals("Cleo B", text(again, R.id.edit_nick));
        assertEquals("Pilot", text(again, R.id.edit_occupation));
    }

    @Test
    public void aNickComposedByTheKeyboardIsCutToTheLimit() {
        EditUserInfoActivity edit = open(EditUserInfoActivity.class);
        TextView nick = edit.findViewById(R.id.edit_nick);
        // Clears the field so that only the composed text counts toward the limit.
        type(edit, R.id.edit_nick, "");
        // Text composed through the input connection, as a keyboard sends it, is cut too: the
        // 27-character string keeps its first 20, Alexandrina Rose Mon.
        nick.onCreateInputConnection(new EditorInfo()).setComposingText("Alexandrina Rose Montgomery", 1);
        assertEquals("Alexandrina Rose Mon", nick.getText().toString());
    }

    @Test
    public void degreeIsAddedChangedAndDeleted() {
        DegreeAuthActivity add = open(DegreeAuthActivity.class);
        // Tapping the degree row opens a picker dialog, and OK takes its current value.
        tap(add, R.id.layout_degree);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        type(add, R.id.et_school, "City College");
        tap(add, R.id.submit);
        await("added", add::isFinishing);

        DegreeAuthActivity change = open(DegreeAuthActivity.class);
        assertEquals("City College", text(change, R.id.et_school));
        // Once a degree exists, the delete button is shown.
        assertEquals(View.VISIBLE, change.findViewById(R.id.delete).getVisibility());
        type(change, R.id.et_school, "State University");
        tap(change, R.id.submit);
        await("changed", change::isFinishing);
        assertEquals("State University", UserConfig.getUser().getDegree().getSchool());

        DegreeAuthActivity delete = open(DegreeAuthActivity.class);
        tap(delete, R.id.delete);
        await("deleted", delete::isFinishing);
        // Deleting leaves no degree on the stored user.
        assertNull(UserConfig.getUser().getDegree());
    }

    @Test
    @Config(shadows = ShadowTextBoundsPaint.class)
    public void mateStandardIsSavedAndShownAgainFromTheServer() {
        EditMateStandardActivity edit = open(EditMateStandardActivity.class);
        // Age reads Any before anything is picked.
        assertEquals("Any", text(edit, R.id.tv_age));
        // Each picker is opened by clicking the parent row of its value view.
        for (int value : new int[]{R.id.tv_age, R.id.tv_height}) {
            ((View) edit.findViewById(value).getParent()).performClick();
            // the wheels take their current values when drawn (text bounds measured by the shadow)
            View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            // A view only draws at a size after measure and layout, so the decor view is given a
            // box 480 wide and at most 800 high before the draw.
            picker.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            picker.layout(0, 0, 480, picker.getMeasuredHeight());
            picker.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        }
        edit.findViewById(R.id.submit).performClick();
        await("saved", edit::isFinishing);
        // Reads the profile from the server again, so the reopened screen shows values that came
        // back from the server.
        await("profile read again", call(new UserApi2(App.instance).getSelfPersonalCenter(false)));
        EditMateStandardActivity again = open(EditMateStandardActivity.class);
        assertEquals("20years-25years", text(again, R.id.tv_age));
        assertEquals("140cm-145cm", text(again, R.id.tv_height));
    }
}
