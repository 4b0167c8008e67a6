package jalbenia.vid.player;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;

import jalbenia.vid.inputgallary.gallery.GridViewAdapterVideoNew;
import jalbenia.vid.lockscreen.lockscreen;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: what the tests need of the Robolectric device. Media files that its media player
 * plays (and, with a frame, that its thumbnail maker shows), the app's own intents delivered, and
 * the notification shade's taps.
 */
public final class Device {
    private Device() {
    }

    /** The app's statics outlive a test in Robolectric's sandbox: each test starts as a new process. */
    public static void reset() {
        MainActivity.url = null;
        MainActivity.lockcseen = false;
        MainActivity.playMode = 0;
        MainActivity.back_ground_flag_on = false;
        PlayAudio.flag_open_video = 1;
        PlayAudio.objPlayer = null;
        NotificationReturnSlot.flag_open_video = 1;
        lockscreen.bacpress = false;
        lockscreen.objPlayer1 = null;
        GridViewAdapterVideoNew.currentpos = 0;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static File video(TemporaryFolder folder, String name, int durationMs, boolean thumbnail)
            throws IOException {
        String path = folder.newFile(name).getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        if (thumbnail) {
            // The thumbnail maker reads the size and length, then takes the frame at half the length.
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
            ShadowMediaMetadataRetriever.addFrame(path, durationMs * 500L,
                    Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        }
        return new File(path);
    }

    /** Opens the main screen on a video, as the launcher does with ACTION_VIEW. */
    public static MainActivity open(File video) {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(video))).setup().get();
    }

    /** Hands the service intent that the app sent last to the running PlayAudio, or starts one. */
    public static ServiceController<PlayAudio> deliver(ServiceController<PlayAudio> running) {
        Intent intent = shadowOf(app()).getNextStartedService();
        if (running == null) {
            running = Robolectric.buildService(PlayAudio.class, intent).create();
        }
        return running.withIntent(intent).startCommand(0, 1);
    }

    /** Whether anything still hears of the phone's calls. */
    public static boolean listeningForCalls(Context context) {
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Iterable<?> listeners = ReflectionHelpers.callInstanceMethod(shadowOf(phone), "getListenersForFlags",
                ReflectionHelpers.ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE));
        return listeners.iterator().hasNext();
    }

    public static Notification notification(int id) {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(id);
    }

    /** The notification's view as the shade shows it. */
    public static View shade(int id) {
        return notification(id).contentView.apply(app(), new FrameLayout(app()));
    }

    /** Taps a button of the notification posted under id; its command reaches the running PlayAudio. */
    public static void tap(ServiceController<PlayAudio> running, int id, int viewId) {
        shade(id).findViewById(viewId).performClick();
        deliver(running);
    }
}
