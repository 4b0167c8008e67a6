/*
 * Robolectric tests of the PlayAudio background service and its notification 101. background opens
 * the main screen at 5 s, presses Background and starts the service with the intent the app sent.
 * The tests then tap the notification's buttons through Device, let videos run out by idling the
 * main looper, and switch the phone's call state. They also repeat the flow below API 16, where
 * the DO extra replaces actions. playing() and playIcon() read the name and the play button's icon
 * from the notification as the shade draws it.
 */
package jalbenia.vid.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import jalbenia.vid.inputgallary.gallery.GalleryModel;
import jalbenia.vid.inputgallary.gallery.GridViewAdapterVideoNew;
import jalbenia.vid.popupvideo.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayAudioTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File a;
    private File b;
    private File c;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        // Three 60 s videos without thumbnails, sorted a, b, c in the main screen's list.
        a = Device.video(folder, "a.mp4", 60000, false);
        b = Device.video(folder, "b.mp4", 60000, false);
        c = Device.video(folder, "c.mp4", 60000, false);
    }

    /** Opens the main screen on a video at 5 s and presses Background. */
    private ServiceController<PlayAudio> background(File video) {
        MainActivity main = Device.open(video);
        MainActivity.mVodView.seekTo(5000);
        main.findViewById(R.id.btnBackground).performClick();
        return Device.deliver(null);
    }

    private static String playing() {
        return ((TextView) Device.shade(101).findViewById(R.id.textSongName)).getText().toString();
    }

    private static int playIcon() {
        ImageView play = Device.shade(101).findViewById(R.id.play);
        return shadowOf(play.getDrawable()).getCreatedFromResId();
    }

    private static void playToTheEnd() {
        // One minute matches the 60000 ms length of each video, so one idle lets the current video
        // reach its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    }

    @Test
    public void backgroundGoesOnFromTheVideosPlaceWithTheNotification() throws Exception {
        ServiceController<PlayAudio> service = background(b);

        assertTrue(PlayAudio.objPlayer.isPlaying());
        // Exactly 5000 ms: the sound starts at the video view's place.
        assertEquals(5000, PlayAudio.objPlayer.getCurrentPosition());
        // The service runs in the foreground under notification id 101.
        assertEquals(101, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals("b.mp4", playing());
        assertEquals(R.drawable.pause_white_60, playIcon());

        // A second start on the same running service, with the API 16+ start action.
        startOnAFileThatCannotPlay(service, new Intent("jalbenia.vid.customnotification.action.startforeground"));
    }

    /** A start that makes its player with create, on a file that cannot be decoded: the format message. */
    private void startOnAFileThatCannotPlay(ServiceController<PlayAudio> service, Intent start) throws IOException {
        File broken = folder.newFile("broken.mp4");
        // The data source for this path throws, so creating a player on it fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getPath()), new IOException("cannot decode"));
        // The start reads the file to play from MainActivity.url, so pointing that at the broken
        // file is enough.
        MainActivity.url = broken.getPath();
        // startId 2, since the service is already running from the first start.
        service.withIntent(start).startCommand(0, 2);
        assertEquals("Audio Format Not Supported in background for this video.", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void playButtonTogglesTheSoundAndItsIcon() {
        ServiceController<PlayAudio> service = background(a);

        Device.tap(service, 101, R.id.play);
        assertFalse(PlayAudio.objPlayer.isPlaying());
        assertEquals(R.drawable.play_gray_60, playIcon());

        Device.tap(service, 101, R.id.play);
        assertTrue(PlayAudio.objPlayer.isPlaying());
        assertEquals(R.drawable.pause_white_60, playIcon());
    }

    /** The folder with an entry that is no video after a and after c. */
    private void flagTwoEntries() throws Exception {
        // Replaces the shared list: index 0 is a, 1 is flagged x.txt, 2 is c and 3 is flagged
        // y.txt; b is not in it.
        GridViewAdapterVideoNew.mGalleryModelList = new ArrayList<>(Arrays.asList(
                new GalleryModel(a.getPath(), false), new GalleryModel(folder.newFile("x.txt").getPath(), true),
                new GalleryModel(c.getPath(), false), new GalleryModel(folder.newFile("y.txt").getPath(), true)));
    }

    @Test
    public void nextButtonSkipsOneFlaggedEntryAndWrapsToTheFirst() throws Exception {
        ServiceController<PlayAudio> service = background(a);
        flagTwoEntries();

        // From index 0, next finds index 1 flagged and moves on to index 2, c, with no toast.
        Device.tap(service, 101, R.id.next);
        assertEquals(2, PlayAudio.currentSongIndex);
        assertEquals("c.mp4", playing());
        assertNull(ShadowToast.getLatestToast());

        // From index 2, index 3 is flagged and the list ends, so next wraps to 0 and shows the
        // first-file toast.
        Device.tap(service, 101, R.id.next);
        assertEquals(a.getPath(), PlayAudio.url1);
        assertEquals(0, PlayAudio.currentSongIndex);
        assertTrue(PlayAudio.objPlayer.isPlaying());
        assertEquals("First Video of Folder", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeButtonStopsTheSoundAndTheService() {
        ServiceController<PlayAudio> service = background(a);
        ShadowMediaPlayer sound = shadowOf(PlayAudio.objPlayer);

        Device.tap(service, 101, R.id.cross);
        assertEquals(ShadowMediaPlayer.State.END, sound.getState());
        assertNull(Device.notification(101));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void openButtonContinuesTheVideoOnTheMainScreen() {
        ServiceController<PlayAudio> service = background(a);
        // In the real folder list a, b, c, next moves from a to b, index 1.
        Device.tap(service, 101, R.id.next);
        ShadowMediaPlayer sound = shadowOf(PlayAudio.objPlayer);
        sound.setCurrentPosition(7000);

        // Open stops the service and starts the main screen. onResume's hand-back branch takes b,
        // the 7000 ms position and index 1, and releases the service's player.
        Device.tap(service, 101, R.id.imageViewAlbumArt);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        Intent reopen = shadowOf(Device.app()).getNextStartedActivity();
        Robolectric.buildActivity(MainActivity.class, reopen).setup();

        assertEquals(b.getPath(), shadowOf(MainActivity.mVodView).getVideoPath());
        assertEquals(7000, MainActivity.mVodView.getCurrentPosition());
        assertTrue(MainActivity.mVodView.isPlaying());
        assertEquals(1, GridViewAdapterVideoNew.currentpos);
        assertEquals(ShadowMediaPlayer.State.END, sound.getState());
    }

    @Test
    public void endOfAVideoFollowsThePlayMode() throws Exception {
        // Mode 2 plays the next video at each end: a goes to c past flagged x, then c wraps to a
        // past flagged y, without the toast that the next button shows.
        MainActivity.playMode = 2;
        background(a);
        flagTwoEntries();
        playToTheEnd();
        assertEquals(2, PlayAudio.currentSongIndex);
        assertEquals("c.mp4", playing());
        playToTheEnd();
        assertEquals(a.getPath(), PlayAudio.url1);
        assertTrue(PlayAudio.objPlayer.isPlaying());
        assertNull(ShadowToast.getLatestToast());

        // Mode 1 restarts the same file.
        MainActivity.playMode = 1;
        playToTheEnd();
        assertEquals(a.getPath(), PlayAudio.url1);
        assertTrue(PlayAudio.objPlayer.isPlaying());

        // Mode 0 stops at the end, and the notification goes back to the play icon.
        MainActivity.playMode = 0;
        playToTheEnd();
        assertFalse(PlayAudio.objPlayer.isPlaying());
        assertEquals(R.drawable.play_gray_60, playIcon());
    }

    @Test
    public void callsPauseTheSoundAndItPlaysOnAfter() {
        ServiceController<PlayAudio> service = background(a);
        TelephonyManager phone = (TelephonyManager) Device.app().getSystemService(Context.TELEPHONY_SERVICE);

        // Ringing and off-hook each pause; idle resumes each time.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(PlayAudio.objPlayer.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(PlayAudio.objPlayer.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(PlayAudio.objPlayer.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(PlayAudio.objPlayer.isPlaying());

        // Destroying the service must also stop its call-state listening.
        service.destroy();
        assertFalse(Device.listeningForCalls(Device.app()));
    }

    @Test
    public void belowApi16TheDoExtraDrivesTheNotificationCompatPlayer() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field, so it is set through reflection and restored in
        // finally, so later tests in the same sandbox see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 15);
        try {
            ServiceController<PlayAudio> service = background(a);
            assertEquals("a.mp4", playing());
            assertTrue(PlayAudio.objPlayer.isPlaying());

            Device.tap(service, 101, R.id.play);
            assertFalse(PlayAudio.objPlayer.isPlaying());
            assertEquals(R.drawable.play_gray_60, playIcon());

            Device.tap(service, 101, R.id.next);
            assertEquals("b.mp4", playing());

            Device.tap(service, 101, R.id.cross);
            assertNull(Device.notification(101));
            assertTrue(shadowOf(service.get()).isStoppedBySelf());

            // The close button stopped the first service, so a second background starts a new one.
            service = background(a);
            Device.tap(service, 101, R.id.imageViewAlbumArt);
            // 40 is the value MainActivity.onResume looks for to take over PlayAudio's player.
            assertEquals(40, PlayAudio.flag_open_video);
            assertEquals(MainActivity.class.getName(),
                    shadowOf(Device.app()).getNextStartedActivity().getComponent().getClassName());

            // The same broken-file check, this time started by the DO extra as below API 16.
            startOnAFileThatCannotPlay(service, new Intent().putExtra("DO", "Started"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
