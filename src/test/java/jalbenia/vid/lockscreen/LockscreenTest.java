/*
 * Robolectric tests of the lock screen, which carries a video's sound on while the screen is off.
 * Each test resets the app's statics, makes videos with thumbnails, and records every MediaPlayer
 * created, so playing() can count the ones still sounding. screenOff opens the main screen at 5 s,
 * sends the screen-off broadcast and builds the lock screen from the activity that broadcast
 * started. The tests then drive its buttons and back key, a file that fails to open, and the
 * phone's call state.
 */
package jalbenia.vid.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jalbenia.vid.player.Device;
import jalbenia.vid.player.MainActivity;
import jalbenia.vid.popupvideo.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LockscreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final List<MediaPlayer> players = new ArrayList<>();
    private File a;
    private File b;
    private ActivityController<lockscreen> screen;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        a = Device.video(folder, "a.mp4", 60000, true);
        b = Device.video(folder, "b.mp4", 60000, true);
        // Every player the app makes is recorded here, released ones included, so the tests can
        // check that none is left playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** Opens the main screen on a video at 5 s, and the screen goes off. */
    private lockscreen screenOff(File video) {
        Device.open(video);
        MainActivity.mVodView.seekTo(5000);
        Device.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The broadcast reaches the registered receiver only once the main looper runs, and only
        // then has the lock screen been started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(Device.app()).getNextStartedActivity();
        screen = Robolectric.buildActivity(lockscreen.class, started).setup();
        return screen.get();
    }

    private static String text(lockscreen lock, int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    private int playing() {
        int count = 0;
        for (MediaPlayer player : players) {
            try {
                // A released player throws IllegalStateException on isPlaying; it counts as
                // silent.
                count += player.isPlaying() ? 1 : 0;
            } catch (IllegalStateException released) {
            }
        }
        return count;
    }

    @Test
    public void takesOverWhenTheScreenGoesOffAndGoesBackToTheVideo() {
        lockscreen lock = screenOff(a);
        assertTrue(MainActivity.lockcseen);
        assertFalse(MainActivity.mVodView.isPlaying());
        assertEquals("a.mp4", text(lock, R.id.textSongName));
        assertEquals("Video Popup Player", text(lock, R.id.textAlbumName));
        ImageView thumbnail = lock.findViewById(R.id.imageViewAlbumArt);
        assertNotNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
        assertTrue(lockscreen.objPlayer1.isPlaying());
        int position = lockscreen.objPlayer1.getCurrentPosition();
        // Sound starts where the video stood, at 5000 ms; the upper bound leaves room for time
        // played since.
        assertTrue(position >= 5000 && position < 6000);

        lock.findViewById(R.id.btnPause).performClick();
        assertFalse(lockscreen.objPlayer1.isPlaying());
        lock.findViewById(R.id.btnPause).performClick();
        assertTrue(lockscreen.objPlayer1.isPlaying());

        MediaPlayer first = lockscreen.objPlayer1;
        lock.findViewById(R.id.btnNext).performClick();
        assertEquals("b.mp4", text(lock, R.id.textSongName));
        assertEquals(1, playing());
        // Next releases the previous player instead of keeping two; END is the released state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        shadowOf(lockscreen.objPlayer1).setCurrentPosition(3000);

        // Delete closes the lock screen and starts the main screen. Building that intent runs
        // onResume's lock-screen branch, which should continue b at the 3000 ms set above and
        // release the lock screen's player.
        lock.findViewById(R.id.btnDelete).performClick();
        assertTrue(lock.isFinishing());
        Robolectric.buildActivity(MainActivity.class, shadowOf(Device.app()).getNextStartedActivity()).setup();
        assertEquals(b.getPath(), shadowOf(MainActivity.mVodView).getVideoPath());
        assertEquals(3000, MainActivity.mVodView.getCurrentPosition());
        assertTrue(MainActivity.mVodView.isPlaying());
        assertFalse(MainActivity.lockcseen);
        assertEquals(0, playing());
    }

    @Test
    public void backKeyStopsTheSoundAndCloses() {
        lockscreen lock = screenOff(a);
        lock.onBackPressed();
        assertTrue(lock.isFinishing());
        assertEquals(0, playing());
        assertFalse(MainActivity.lockcseen);

        screen.destroy();
        // After destroy, the lock screen must no longer hear of call state changes.
        assertFalse(Device.listeningForCalls(lock));
    }

    @Test
    public void closesOnAFileItCannotOpen() throws Exception {
        File broken = folder.newFile("broken.mp4");
        // Setting this path as a data source now throws, as an unreadable file would.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getPath()), new IOException("cannot open"));
        assertTrue(screenOff(broken).isFinishing());
    }

    @Test
    public void nextSkipsAnEntryWithoutThumbnailWithOnePlayerAndStopsAtTheLast() throws Exception {
        // c has no thumbnail and sits between b and d in the sorted folder, so next from b lands
        // on d; a second next at the last file keeps d and still leaves one player.
        Device.video(folder, "c.mp4", 60000, false);
        File d = Device.video(folder, "d.mp4", 60000, true);
        lockscreen lock = screenOff(b);

        lock.findViewById(R.id.btnNext).performClick();
        assertEquals(d.getPath(), lockscreen.url3);
        assertEquals("d.mp4", text(lock, R.id.textSongName));
        assertEquals(1, playing());

        lock.findViewById(R.id.btnNext).performClick();
        assertEquals(d.getPath(), lockscreen.url3);
        assertEquals(1, playing());
    }

    @Test
    public void callsPauseTheSoundAndItPlaysOnAfter() {
        lockscreen lock = screenOff(a);
        TelephonyManager phone = (TelephonyManager) lock.getSystemService(Context.TELEPHONY_SERVICE);

        // Ringing and an answered call each pause the sound, and idle resumes it.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(lockscreen.objPlayer1.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(lockscreen.objPlayer1.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(lockscreen.objPlayer1.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(lockscreen.objPlayer1.isPlaying());
    }
}
