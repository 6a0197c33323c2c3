/*
 * Drives the chat screen under Robolectric against a fresh StubServer per test, with one signed-in
 * user chatting with a second logged-in user whose uid is passed to ChatActivity. Each test
 * performs UI actions, answers the activities the chat starts by handing results back through the
 * shadow activity, then checks two sides: the local MessageCache must hold the messages with send
 * progress 100, and message/getUnread under the other user's token must return them with matching
 * URLs. The voice test mixes real-time polling with explicit main-looper clock moves, and a shadow
 * MediaRecorder writes a file on stop so an upload has bytes to send.
 */
package com.alvevo.international.business.msg.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alvevo.international.R;
import com.alvevo.international.api.MessageApi;
import com.alvevo.international.business.msg.ChatTestSupport;
import com.alvevo.international.business.other.ui.ImageSendPreviewActivity;
import com.alvevo.international.component.audio.VoiceRecorder;
import com.alvevo.international.component.picture.model.PictureMedia;
import com.alvevo.international.data.db.MessageCache;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.message.ImageMessage;
import com.alvevo.international.model.bean.message.Message;
import com.alvevo.international.model.bean.message.VoiceMessage;
import com.alvevo.international.widget.emoticon.EmoticonPackageCache;
import com.alvevo.international.widget.emoticon.EmoticonPanel;
import com.alvevo.international.widget.emoticon.model.EmoticonBean;
import com.alvevo.international.widget.emoticon.model.EmoticonCategoryBean;
import com.alvevo.stub.Backend;
import com.alvevo.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: stickers, photos, voice and GIFs sent from the chat reach the other user; a received voice plays. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatMediaTest.FileWritingMediaRecorder.class)
public class ChatMediaTest {

    /** Robolectric's recorder writes no file; this one leaves an AMR header where the device would leave the take. */
    @Implements(MediaRecorder.class)
    public static class FileWritingMediaRecorder extends ShadowMediaRecorder {
        /**
         * Runs the Robolectric stop first, then writes the header string and 64 zero bytes to the
         * recorder's output path, so the recorded file is non-empty; any write failure fails the
         * test as an AssertionError.
         */
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write("#!AMR\n".getBytes());
                out.write(new byte[64]);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Started in setUp and stopped in tearDown; its baseUrl() prefixes every uploaded media URL
     * the tests check.
     */
    private StubServer server;
    /**
     * Login responses from ChatTestSupport: each holds a user object with a uid and a token used
     * to query the server as that user.
     */
    private JSONObject me;
    private JSONObject other;
    /**
     * Uid of the chat partner, and also the key stored() reads the message cache by.
     */
    private String otherUid;
    /**
     * The chat opened on the other user in setUp; all taps and results go through it.
     */
    private ChatActivity chat;

    @Before
    public void setUp() throws Exception {
        // Runs first, before anything in this test reads or writes the message cache.
        com.alvevo.international.data.db.sqlite.BaseDao.close();
        server = Backend.start(0);
        me = ChatTestSupport.login(server, "15550000041");
        other = ChatTestSupport.login(server, "15550000042");
        // Only me is signed into the app; other acts solely through its token in direct server
        // calls.
        ChatTestSupport.signIn(me);
        otherUid = other.getJSONObject("user").getString("uid");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("user", new User(otherUid, "Bee", ""));
        // setup() takes the activity through create, start and resume, so its views are ready for
        // the taps below.
        chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<Message> stored() {
        // Reads the locally cached messages of this conversation; every check of what was sent
        // starts here rather than from the UI.
        return MessageCache.getNewerMessages(otherUid, -1, 0);
    }

    /** The sent messages once all are stored as delivered. */
    private List<Message> awaitSent(int count) throws InterruptedException {
        // Holds only when exactly count messages are stored and each reports send progress 100, so
        // with more or fewer stored it stays false and waitFor decides the failure. For count 3
        // after a third send, a row still below 100 keeps it waiting.
        ChatTestSupport.waitFor(() -> stored().size() == count
                && stored().stream().allMatch(m -> m.getSendProgress() == 100));
        return stored();
    }

    /** The contents of the messages the other user receives, by type. */
    private JSONArray receivedByOther() throws Exception {
        // Queries the server as the other user; the tests index the returned array in send order.
        return ChatTestSupport.post(server, "message/getUnread", "token", other.getString("token")).getJSONArray("messages");
    }

    private static File png(String name) throws Exception {
        // Writes a 40 by 30 RGB PNG into the app cache dir, giving the picture tests a real file
        // whose width of 40 the sent message must report.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private static Intent picked(File file) {
        // Builds the result a picker would return: one PictureMedia whose compress path is the
        // original file, in the "result" list extra.
        PictureMedia media = new PictureMedia(file.getAbsolutePath(), 1);
        media.setCompressPath(file.getAbsolutePath());
        ArrayList<PictureMedia> result = new ArrayList<>();
        result.add(media);
        return new Intent().putParcelableArrayListExtra("result", result);
    }

    /** Runs the main looper without moving its clock until the condition holds, at most 10 s. */
    private static void awaitNow(BooleanSupplier condition) throws InterruptedException {
        // idle() runs only tasks already due, so delayed work such as a recording timer does not
        // fire early; the loop sleeps 10 ms between checks, and the final assertTrue fails once 10
        // s pass with the condition still false.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until the audio thread has run what is queued, e.g. a recording's start and its timer. */
    private static void awaitAudioThread() throws InterruptedException {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        // Posting the latch's countDown queues it behind work already on that handler, so the
        // await returns only after the earlier tasks ran; no countdown within 10 s fails the
        // assertion.
        com.alvevo.international.component.audio.AudioHandler.getHandler().post(done::countDown);
        assertTrue(done.await(10, java.util.concurrent.TimeUnit.SECONDS));
    }

    private void touchRecord(int action) {
        View record = chat.findViewById(R.id.btn_record);
        // Each event uses the current uptime as both down and event time, at point (5, 5) inside
        // the button.
        long now = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
    }

    @Test
    public void stickerAndPhotosAreSent() throws Exception {
        // Waits for the emoticon cache to offer a category of type 1 before opening the panel,
        // since the sticker is taken from it.
        ChatTestSupport.waitFor(() -> EmoticonPackageCache.getInstance().getCategories().stream().anyMatch(c -> c.getType() == 1));
        chat.findViewById(R.id.btn_expression).performClick();
        EmoticonBean sticker = null;
        // Keeps the first emoticon of the last type-1 category found; the panel click then sends
        // it as the first message.
        for (EmoticonCategoryBean<?> category : EmoticonPackageCache.getInstance().getCategories()) {
            if (category.getType() == 1) {
                sticker = category.getEmoticonBeen().get(0);
            }
        }
        ((EmoticonPanel) chat.findViewById(R.id.layout_expression)).onEmoticonClick(sticker);
        awaitSent(1);

        // picked from the grid and sent at once
        chat.findViewById(R.id.btn_seletephoto).performClick();
        // The chat's request is captured and answered directly, so the picker activity itself
        // never runs.
        Intent grid = shadowOf(chat).getNextStartedActivity();
        shadowOf(chat).receiveResult(grid, Activity.RESULT_OK, picked(png("picked.png")));
        awaitSent(2);

        // taken, previewed, then sent
        chat.findViewById(R.id.btn_takephoto).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivity();
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, picked(png("taken.png")));
        // The camera result does not send; the chat starts the preview, which is built from that
        // intent and sent, and its result code and intent are handed back to the chat.
        Intent previewIntent = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageSendPreviewActivity.class.getName(), previewIntent.getComponent().getClassName());
        ImageSendPreviewActivity preview = Robolectric.buildActivity(ImageSendPreviewActivity.class, previewIntent).setup().get();
        preview.send(preview.findViewById(R.id.image_view));
        shadowOf(chat).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        List<Message> sent = awaitSent(3);

        // Index 0 is the sticker, sent first; its stored type must be 5.
        assertEquals(5, sent.get(0).getType());
        ImageMessage taken = (ImageMessage) sent.get(2);
        // The taken photo is uploaded, so its URL starts with the server's base URL; width 40
        // comes from png().
        assertTrue(taken.getUrl(), taken.getUrl().startsWith(server.baseUrl()));
        assertEquals(40, taken.getWidth());
        JSONArray received = receivedByOther();
        // Three messages reach the other user in send order, the third carrying the same URL as
        // the local copy, and the chat list shows three rows.
        assertEquals(3, received.size());
        assertEquals(taken.getUrl(), received.getJSONObject(2).getJSONObject("content").getString("url"));
        assertEquals(3, ((RecyclerView) chat.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void voiceIsRecordedSentAndAReceivedOnePlays() throws Exception {
        // Granted first, so pressing the record button finds the permission held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        chat.findViewById(R.id.btn_voice).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.btn_record).getVisibility());

        // a take under a second is dropped
        touchRecord(MotionEvent.ACTION_DOWN);
        // The press starts recording through the audio handler, so the check waits for that
        // handler to run.
        awaitAudioThread();
        assertTrue(VoiceRecorder.isRecording());
        touchRecord(MotionEvent.ACTION_UP);
        // The release is processed while the main looper's clock stands still, so the take stays
        // under a second; the 2 s idle after it runs any delayed work, and nothing may be stored.
        awaitNow(() -> !VoiceRecorder.isRecording());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(stored().isEmpty());

        touchRecord(MotionEvent.ACTION_DOWN);
        awaitAudioThread();
        assertTrue(VoiceRecorder.isRecording());
        // Moving the main clock 2500 ms between press and release makes the take long enough to
        // send; the stored duration must be at least 2000.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2500));
        touchRecord(MotionEvent.ACTION_UP);
        VoiceMessage mine = (VoiceMessage) awaitSent(1).get(0);
        assertTrue(mine.getDuration() >= 2000);
        String url = mine.getUrl();
        assertTrue(url, url.startsWith(server.baseUrl()));
        assertEquals(url, receivedByOther().getJSONObject(0).getJSONObject("content").getString("url"));

        // the other user answers with the same recording; it is pulled into the open chat and played
        ChatTestSupport.post(server, "message/send", "token", other.getString("token"),
                "toUid", me.getJSONObject("user").getString("uid"), "type", "2",
                "content", new JSONObject().fluentPut("url", url).fluentPut("duration", 2500).toJSONString());
        // Pulls the other user's reply into the open chat; the list then holds two rows, mine at 0
        // and the reply at 1.
        new MessageApi(RuntimeEnvironment.getApplication()).createUnreadMessagesRequest().start();
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        ChatTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Gives the shadow media player a 2500 ms length for any source, so the reply can be
        // prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2500, 0));
        ChatTestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        // the row plays its voice once the download has filled the cache file
        File cached = new File(com.alvevo.international.data.account.CacheManager.getCachePath(chat, url));
        ChatTestSupport.waitFor(() -> cached.length() > 0);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_voice).performClick();
        // The played state is read back from the cache, where the reply is the second stored
        // message.
        ChatTestSupport.waitFor(() -> ((VoiceMessage) stored().get(1)).isPlayed());
    }

    @Test
    public void gifPickedFromTheHotListIsSent() throws Exception {
        chat.findViewById(R.id.btn_search_gif).performClick();
        Intent hotIntent = shadowOf(chat).getNextStartedActivity();
        // windowFocusChanged(true) is delivered after setup, which alone gives no window focus;
        // the list is then awaited until data is loaded and the first row is bound.
        HotGifActivity hot = Robolectric.buildActivity(HotGifActivity.class, hotIntent).setup().windowFocusChanged(true).get();
        RecyclerView gifs = hot.findViewById(R.id.recycler_view);
        ChatTestSupport.waitFor(() -> ((com.alvevo.international.business.msg.adapter.GifAdapter) gifs.getAdapter()).getDataCount() > 0
                && gifs.findViewHolderForAdapterPosition(0) != null);
        gifs.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a GIF opens a confirm dialog; confirming finishes the hot-list screen, whose
        // result is then handed back to the chat.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_confirm).performClick();
        assertTrue(hot.isFinishing());
        shadowOf(chat).receiveResult(hotIntent, shadowOf(hot).getResultCode(), shadowOf(hot).getResultIntent());

        ImageMessage gif = (ImageMessage) awaitSent(1).get(0);
        // The GIF is stored as an image message with subtype 1, and its URL, which must not be
        // empty, is what the other user receives.
        assertEquals(1, gif.getSubType());
        JSONObject content = receivedByOther().getJSONObject(0).getJSONObject("content");
        assertEquals(gif.getUrl(), content.getString("url"));
        assertFalse(gif.getUrl().isEmpty());
    }
}
