/*
 * Seeds the emoticon cache with a package named "gone", then opens ChatActivity with another
 * account as the chat partner, against a server from Backend. It waits until the seeded package's
 * info file is removed and the cache lists at least one package. After that, the expression button
 * is clicked and the cache must hold categories. The server is stopped in finally, whatever the
 * outcome.
 */
package com.alvevo.international.widget.emoticon;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.business.msg.ChatTestSupport;
import com.alvevo.international.business.msg.ui.ChatActivity;
import com.alvevo.international.data.account.CacheManager;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.emoji.EmoticonPackage;
import com.alvevo.stub.Backend;
import com.alvevo.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EmoticonPackageSyncTest {

    /** Job 6: the chat's emoticon panel syncs the packages: a new one is downloaded and unzipped, a gone one deleted. */
    @Test
    public void chatPanelSyncsPackagesFromTheServer() throws Exception {
        com.alvevo.international.data.db.sqlite.BaseDao.close();
        StubServer server = Backend.start(0);
        try {
            JSONObject me = ChatTestSupport.login(server, "15550000031");
            JSONObject other = ChatTestSupport.login(server, "15550000032");
            // Only "me" is signed in on this device; "other" only supplies the partner's uid for
            // the chat intent.
            ChatTestSupport.signIn(me);
            EmoticonPackage gone = new EmoticonPackage();
            gone.setName("gone");
            gone.setEmojis(new ArrayList<>());
            File goneDir = EmoticonPackageCache.getInstance().getPackageDir("gone");
            // The info file and an empty logo.ic make the folder look like an installed package.
            // The wait below then watches for that info file to disappear.
            CacheManager.writeSerializable(gone, new File(goneDir, "info"));
            assertTrue(new File(goneDir, "logo.ic").createNewFile());
            EmoticonPackageCache.getInstance().getPackages(false);

            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
            intent.putExtra("user", new User(other.getJSONObject("user").getString("uid"), "Bee", ""));
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();

            // the gone package's files are deleted (its folder may stay, as getPackageDir makes it)
            ChatTestSupport.waitFor(() -> !new File(goneDir, "info").exists()
                    && !EmoticonPackageCache.getInstance().getPackages(false).isEmpty());
            chat.findViewById(R.id.btn_expression).performClick();
            assertFalse(EmoticonPackageCache.getInstance().getCategories().isEmpty());
        } finally {
            // Runs even when a wait or assertion throws, so the server does not outlive this test.
            server.stop();
        }
    }
}
