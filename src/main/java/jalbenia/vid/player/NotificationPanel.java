/*
 * Posts an ongoing notification with id 2. Its custom view shows the current file name from
 * MainActivity.url and wires four buttons that start the PlayAudio service. The constructor fills
 * the static fields in order (parent, builder, remote view, then listeners), because setListeners
 * reads parent. notificationCancel removes the notification by the same id.
 */
package jalbenia.vid.player;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import java.io.File;

import jalbenia.vid.popupvideo.R;

public class NotificationPanel {
    /**
     * Holds only the last path segment: "/sdcard/a.mp4" gives "a.mp4". If reading it fails, the
     * field keeps its earlier value.
     */
    public static String name = null;
    public static Context parent;
    public static NotificationCompat.Builder nBuilder;
    public static RemoteViews remoteView;
    @SuppressWarnings("deprecation")
    public static NotificationManager nManager;

    public NotificationPanel(Context parent) {
        NotificationPanel.parent = parent;
        nBuilder = new NotificationCompat.Builder(parent)
                .setContentTitle("Video Popup player")
                .setSmallIcon(R.drawable.notification)
                .setOngoing(true)
                .setAutoCancel(true);
        remoteView = new RemoteViews(parent.getPackageName(),
                R.layout.vbig_notification);
        // A null MainActivity.url makes the File constructor throw. The exception is swallowed and
        // the song name text is left unset.
        try {
            name = new File(MainActivity.url).getName();
            remoteView.setTextViewText(R.id.textSongName, name);
        } catch (Exception e) {
        }
        setListeners(remoteView);
        nBuilder.setContent(remoteView);
        nManager = (NotificationManager) parent
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.notify(2, nBuilder.build());
    }

    /**
     * Reads the static parent field, which the constructor assigns first. Each intent carries its
     * command as the action read from API 16 on, and as the "DO" extra read below it.
     */
    public static void setListeners(RemoteViews view) {
        Intent playPause = new Intent(parent, PlayAudio.class);
        playPause.putExtra("DO", "playpause");
        playPause.setAction("jalbenia.vid.customnotification.action.play");
        // Each PendingIntent has its own request code (0, 1, 2, 4) and its own action. Intent
        // matching ignores extras, so intents that differed only in "DO" would collapse into one.
        view.setOnClickPendingIntent(R.id.play,
                PendingIntent.getService(parent, 0, playPause, 0));
        Intent stop = new Intent(parent, PlayAudio.class);
        stop.putExtra("DO", "stop");
        stop.setAction("jalbenia.vid.customnotification.action.stopforeground");
        view.setOnClickPendingIntent(R.id.cross,
                PendingIntent.getService(parent, 1, stop, 0));
        Intent openvideo = new Intent(parent, PlayAudio.class);
        openvideo.putExtra("DO", "openvideo");
        openvideo.setAction("jalbenia.vid.customnotification.action.open");
        view.setOnClickPendingIntent(R.id.imageViewAlbumArt,
                PendingIntent.getService(parent, 2, openvideo, 0));
        Intent next = new Intent(parent, PlayAudio.class);
        next.putExtra("DO", "next");
        next.setAction("jalbenia.vid.customnotification.action.next");
        view.setOnClickPendingIntent(R.id.next,
                PendingIntent.getService(parent, 4, next, 0));
    }

    /**
     * Removes the notification posted under id 2. nManager is set only after a NotificationPanel
     * has been constructed.
     */
    public void notificationCancel() {
        nManager.cancel(2);
    }
}
