/*
 * Starts a server from Backend, sets a token, and creates a first EmoticonPanel that is never
 * attached, only to start the package sync. It then polls until the cache holds packages. A second
 * panel is bound to an EditText and shown, its tab strip is counted, and an emoji click is checked
 * against the text at the cursor.
 */
package com.alvevo.international.widget.emoticon;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alvevo.international.R;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.widget.emoticon.model.EmojiBean;
import com.alvevo.stub.Backend;
import com.alvevo.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmoticonPanelTest {

    /**
     * Kept in a field so tearDown can stop it even when the test fails partway through.
     */
    private StubServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The chat input's panel: it syncs the server's sticker packages, the next panel shows them as
     * tabs after the emoji tab, and tapping an emoji types it at the cursor.
     */
    @Test
    public void showsTheEmojiAndStickerTabsAndTypesAnEmoji() throws Exception {
        server = Backend.start(0);
        UserConfig.setToken("token-1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // This panel is never added to a layout; the test relies on creating it to start the sync
        // that the loop below waits for.
        new EmoticonPanel(activity).setVisibility(View.GONE);
        long end = System.currentTimeMillis() + 10_000;
        // Idles the looper and sleeps 20 ms per round, for up to ten seconds, until the cache
        // lists a package.
        while (EmoticonPackageCache.getInstance().getPackages(false).isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        EmoticonPanel panel = new EmoticonPanel(activity);
        panel.setVisibility(View.GONE);
        EditText input = new EditText(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(input);
        root.addView(panel);
        activity.setContentView(root);
        panel.bind(null, input);
        panel.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();

        // The tab views sit in the first child of emoticon_category. Two tabs means the emoji tab
        // plus one sticker tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) panel.findViewById(R.id.emoticon_category)).getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        assertEquals(true, tabs.getChildAt(0).isSelected());

        input.setText("hi ");
        // The cursor is put at 3, the end of "hi ", so the emoji is expected to land after the
        // space.
        input.setSelection(3);
        panel.onEmoticonClick(new EmojiBean("grin", "1f601"));
        assertEquals("hi \uD83D\uDE01", input.getText().toString());
    }
}
