package com.alvevo.international.business.register.ui;

import android.content.Intent;
import android.widget.TextView;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.stub.Backend;
import com.alvevo.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.alvevo.international.business.register.ui.AccountFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditRegInfoActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void profileIsPickedAndStaysUntilTheLocationIsKnown() {
        signIn("5550100050");
        EditRegInfoActivity edit = open(EditRegInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                EditRegInfoActivity.class).putExtra("clearTop", true));
        type(edit, R.id.edit_nick, "Fay");
        type(edit, R.id.edit_occupation, "Nurse");
        tap(edit, R.id.btn_next);
        assertTrue(shows(edit, App.getResString(R.string.toast_reg_info_location_error)));

        for (int row : new int[]{R.id.layout_sex, R.id.layout_birth, R.id.layout_height, R.id.layout_weight,
                R.id.layout_income, R.id.layout_drink, R.id.layout_smoke, R.id.layout_pet}) {
            tap(edit, row);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        }
        assertEquals("Female", ((TextView) edit.findViewById(R.id.tv_sex)).getText().toString());

        tap(edit, R.id.btn_next);
        assertTrue(shows(edit, App.getResString(R.string.toast_reg_info_location_error)));
        assertTrue(!UserConfig.getRegStep().isUserInfo());
    }
}
