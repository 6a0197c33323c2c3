/*
 * Exercises the me tab of MainActivity against a stub server, with a registered, signed-in user.
 * Before each test, MainActivity is built on the tab at index 3 and the UserCenterFragment's view
 * is found. Setup then waits until both that view and UserConfig show the user's nick. Helpers tap
 * views inside the tab, answer the picture picker with a picked image, and send touch events to
 * the record button. Results are checked in UserConfig's cached user and in the tab's views after
 * polling with await.
 */
package com.alvevo.international.business.user.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.business.main.ui.MainActivity;
import com.alvevo.international.business.msg.ui.ChatMediaTest;
import com.alvevo.international.business.self.ui.DegreeAuthActivity;
import com.alvevo.international.business.self.ui.EditInfoActivity;
import com.alvevo.international.business.self.ui.EditMateStandardActivity;
import com.alvevo.international.business.self.ui.EditUserInfoActivity;
import com.alvevo.international.business.setting.ui.SettingsActivity;
import com.alvevo.international.component.audio.VoiceRecorder;
import com.alvevo.international.component.picture.ui.PictureImageGridActivity;
import com.alvevo.international.component.preview.ui.PreviewCommonActivity;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import static com.alvevo.international.business.register.ui.AccountFlow.await;
import static com.alvevo.international.business.register.ui.AccountFlow.awaitStarted;
import static com.alvevo.international.business.register.ui.AccountFlow.open;
import static com.alvevo.international.business.register.ui.AccountFlow.picked;
import static com.alvevo.international.business.register.ui.AccountFlow.registered;
import static com.alvevo.international.business.register.ui.AccountFlow.shows;
import static com.alvevo.international.business.register.ui.AccountFlow.startServer;
import static com.alvevo.international.business.register.ui.AccountFlow.type;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab of MainActivity: own profile, avatar, album, voice, editors and settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatMediaTest.FileWritingMediaRecorder.class)
public class UserCenterFragmentTest {

    private StubServer server;
    /**
     * The controller is kept so a test can pause and resume the main screen around another
     * activity.
     */
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;
    /**
     * Stays null if no UserCenterFragment is found, and every later findViewById on it would then
     * throw.
     */
    private View me;

    @Before
    public void openTheTab() throws Exception {
        server = startServer();
        registered("72000999", "Maya", 0);
        // Setup drives the activity through create, start and resume; giving it window focus as
        // well matches a screen the user is looking at.
        mainScreen = Robolectric.buildActivity(MainActivity.class,
                new Intent(App.instance, MainActivity.class).putExtra("initFragmentIndex", 3)).setup().windowFocusChanged(true);
        main = mainScreen.get();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserCenterFragment) me = f.getView();
        }
        await("own profile", () -> shows(me, "Maya") && UserConfig.getUser().getNick().equals("Maya"));
        // the tab's first load, posted for after its resume, runs before a test starts
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The picker hands a real JPEG back to the main screen. */
    private void pick(Intent request) throws Exception {
        // The picked image is delivered to the main screen with RESULT_OK as the result of the
        // given request, as if the picker had returned it.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, picked());
    }

    /** Taps a view of the tab, or a button inside one of its profile rows (the rows pass their buttons' taps on). */
    private void tapIn(int id, int... inner) {
        // The last-click-time tag is cleared on the outer view and again on the inner button
        // before the click. Only inner[0] is used, and idling the main looper afterwards runs work
        // the tap posted.
        View view = me.findViewById(id);
        view.setTag(R.id.last_click_time, null);
        if (inner.length > 0) view = view.findViewById(inner[0]);
        view.setTag(R.id.last_click_time, null);
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void avatarIsChangedAndAnAlbumPhotoAddedAndDeleted() throws Exception {
        String before = UserConfig.getUser().getImgUrl();
        // The new avatar URL must differ from the old one and start with the stub server's base
        // URL.
        tapIn(R.id.btn_camera);
        pick(awaitStarted(PictureImageGridActivity.class));
        await("avatar changed", () -> !UserConfig.getUser().getImgUrl().equals(before)
                && UserConfig.getUser().getImgUrl().startsWith(server.baseUrl()));

        RecyclerView album = me.findViewById(R.id.user_album);
        // Position 0 is the add tile. Source 1 of the dialog leads to the picker, and one photo
        // makes 2 items: the add tile plus the photo.
        await("add tile", () -> album.findViewHolderForAdapterPosition(0) != null);
        album.findViewHolderForAdapterPosition(0).itemView.performClick();
        ListView sources = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        // A real row view for position 1 is passed to the click, not just its position.
        sources.performItemClick(sources.getAdapter().getView(1, null, sources), 1, 1);
        pick(awaitStarted(PictureImageGridActivity.class));
        await("photo added", () -> UserConfig.getUser().getPhotos().size() == 1 && album.getAdapter().getItemCount() == 2);

        await("photo tile", () -> album.findViewHolderForAdapterPosition(1) != null);
        album.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Deleting in the preview and confirming must leave no photos and only the add tile, 1
        // item.
        PreviewCommonActivity preview = open(PreviewCommonActivity.class, awaitStarted(PreviewCommonActivity.class));
        preview.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        await("photo deleted", () -> UserConfig.getUser().getPhotos().isEmpty() && album.getAdapter().getItemCount() == 1);
    }

    private void touch(View view, int action) {
        // Down time and event time are both now, and the touch lands at the view's centre with no
        // meta state.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2, view.getHeight() / 2, 0));
    }

    @Test
    public void voiceIsRecordedPlayedAndDeleted() {
        // The audio permission is granted before the tap that opens the record dialog.
        shadowOf(App.instance).grantPermissions("android.permission.RECORD_AUDIO");
        tapIn(R.id.info_voice, R.id.btn_start_record);
        Dialog record = ShadowDialog.getLatestDialog();
        assertTrue(record instanceof RecordDialog);
        View button = record.findViewById(R.id.record_view);
        touch(button, MotionEvent.ACTION_DOWN);
        await("recording", VoiceRecorder::isRecording);
        // Advancing the main looper by 3500 ms while the button is held gives the recording that
        // length before the release.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3500));
        touch(button, MotionEvent.ACTION_UP);
        await("recorded", () -> record.findViewById(R.id.layout_recorded).getVisibility() == View.VISIBLE);

        // Every media source reports a 3500 ms duration and no preparation delay, so playback can
        // start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3500, 0));
        record.findViewById(R.id.play_view).performClick();
        await("playing", com.alvevo.international.component.audio.AudioPlayer::isPlaying);

        record.findViewById(R.id.btn_sure).setTag(R.id.last_click_time, null);
        record.findViewById(R.id.btn_sure).performClick();
        await("voice saved", () -> !record.isShowing() && UserConfig.getUser().getVoice() != null);

        // The edit button of the voice row opens a dialog whose sure button deletes the voice,
        // which leaves UserConfig's voice null.
        tapIn(R.id.info_voice, R.id.btn_edit);
        Dialog saved = ShadowDialog.getLatestDialog();
        saved.findViewById(R.id.btn_sure).performClick();
        await("voice deleted", () -> !saved.isShowing() && UserConfig.getUser().getVoice() == null);
    }

    @Test
    public void profileRowsOpenTheirEditorsAndSettingsOpen() {
        // Each row lists the outer view id, the inner button id or 0 to tap the row itself, and
        // the activity the tap must start.
        Object[][] rows = {{R.id.btn_user_info, 0, EditUserInfoActivity.class}, {R.id.degree_layout, 0, DegreeAuthActivity.class},
                {R.id.flow_mate_standard, R.id.btn_add_flow, EditMateStandardActivity.class},
                {R.id.info_sign, R.id.btn_info, EditInfoActivity.class}, {R.id.info_family, R.id.btn_info, EditInfoActivity.class},
                {R.id.info_leisure, R.id.btn_info, EditInfoActivity.class}, {R.id.btn_settings, 0, SettingsActivity.class}};
        for (Object[] row : rows) {
            if ((Integer) row[1] == 0) tapIn((Integer) row[0]);
            else tapIn((Integer) row[0], (Integer) row[1]);
            // Each tap must start its own activity before the loop moves on to the next row.
            awaitStarted((Class<? extends Activity>) row[2]);
        }
    }

    /** Back from the profile editor, the tab shows what was saved. */
    @Test
    public void theTabShowsTheEditedProfileWhenTheUserComesBack() {
        tapIn(R.id.btn_user_info);
        // The main screen is paused before the editor opens and resumed after it finishes, so the
        // tab shows the change only if its resume path picks up the saved nick.
        mainScreen.pause();
        EditUserInfoActivity edit = open(EditUserInfoActivity.class, awaitStarted(EditUserInfoActivity.class));
        type(edit, R.id.edit_nick, "Mira");
        edit.findViewById(R.id.submit).performClick();
        await("saved", edit::isFinishing);
        mainScreen.resume();
        await("shown", () -> shows(me, "Mira"));
    }
}
