/*
 * Keeps a video's audio playing in a background service after the video screen is left, and drives
 * it from a custom notification whose buttons send start intents back to this same service.
 * onStartCommand routes by platform level: below API 16 the command arrives as a "DO" extra and
 * the notification is built with NotificationCompat; from 16 it arrives as the intent action and
 * the service runs in the foreground. The start command must come first, since it creates
 * objPlayer, remoteView and nManager, which the other commands use. Play, pause, next and stop
 * work on one static player, and "next" moves through GridViewAdapterVideoNew.mGalleryModelList,
 * skipping items whose flag is true. A CallStateListener pauses the audio during calls.
 */
package jalbenia.vid.player;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import jalbenia.vid.inputgallary.gallery.GridViewAdapterVideoNew;
import jalbenia.vid.popupvideo.R;

public class PlayAudio extends Service{
    private final String LOG_TAG = "NotificationService";
    NotificationManager nManager;
    String action;
    static NotificationPanel nPanel;
    RemoteViews remoteView;
    NotificationCompat.Builder nBuilder;
    /**
     * Path of the file now loaded, taken from MainActivity.url on start and from the gallery list
     * on next or completion.
     */
    public static String url1;
    /**
     * Null before the first start and after stopPlayer; every command handler checks for null and
     * shuts the service down in that case.
     */
    public static MediaPlayer objPlayer;
    /**
     * Position in GridViewAdapterVideoNew.mGalleryModelList of the item playing, used as the base
     * for the next-item choice.
     */
    static int currentSongIndex;
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while an instance is alive.
     */
    static PlayAudio playAudioContext;
    // Kept so that onDestroy can stop the call-state updates.
    PhoneStateListener phoneStateListener;

    /**
     * Set to 100 on every start command and to 40 when openPlayer hands playback back to
     * MainActivity.
     */
    public static int flag_open_video = 1;

    @Override
    public IBinder onBind(Intent objIndent) {
        // Binding is refused, so the service is driven only by start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        playAudioContext = this;

        // Any exception while registering the call listener is swallowed, so the service still
        // plays, just without pausing for calls.
        try {
            phoneStateListener = new CallStateListener();
            TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (mgr != null) {
                mgr.listen(phoneStateListener,
                        PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
        }


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        flag_open_video = 100;

        if(Build.VERSION.SDK_INT < 16){

            codebelow16(intent);
        }
        else{

            codeAbove16(intent);
        }
        // If the process is killed, the service is not restarted with a null intent, which the
        // handlers below would dereference.
        return Service.START_NOT_STICKY;
    }

    private void codebelow16(Intent intent) {
        // The value is "Started" from the starter, or one of the names that setListeners puts on
        // the notification buttons.
        action = (String) intent.getExtras().get("DO");
        flag_open_video = 100;
        if (action.equals("Started")) {

            currentSongIndex = intent.getIntExtra("currentSongIndex", 0);
            // A player that an earlier start left is let go before it is replaced.
            if (objPlayer != null) objPlayer.release();

            // The flag is used once and then cleared. When it is set, the player is built and
            // prepared by hand; otherwise MediaPlayer.create does both and returns null if the
            // file cannot be opened.
            if (MainActivity.back_ground_flag_on) {

                MainActivity.back_ground_flag_on = false;

                url1 = MainActivity.url;
                objPlayer = new MediaPlayer();
                try {

                    objPlayer.setDataSource(url1);
                    // prepare blocks until the source is ready; on IOException only the stack
                    // trace is printed, and the isPlaying test below decides what happens next.
                    objPlayer.prepare();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            } else {

                url1 = MainActivity.url;
                objPlayer = MediaPlayer.create(PlayAudio.this,
                        Uri.parse(url1));
            }

            // Resumes the audio at the point the video had reached, so playback continues rather
            // than restarts. create gives no player for a file it cannot play.
            if (objPlayer != null) {
                objPlayer.seekTo(MainActivity.mVodView.getCurrentPosition());
                objPlayer.start();
            }

            // Only a player that actually started gets a notification; otherwise the user is told
            // and the service ends.
            if (objPlayer != null && objPlayer.isPlaying()) {

                ShowNotification(this);

                // The completion listener is attached only once playback has begun, so
                // auto-advance applies only to a working player.
                playinBackground(objPlayer);

            } else {

                Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.",Toast.LENGTH_LONG).show();
                stopSelf();

            }
        }
        else if (action.equals("playpause")) {
            playpausePlayer();
        } else if (action.equals("stop")){
            stopPlayer();
        } else if(action.equals("next")){

            PlayNextVideo();
        } else if(action.equals("openvideo")){

            openPlayer();
        }
    }

    @TargetApi(value = 16)
    private void codeAbove16(Intent intent) {

        // These action strings match the ones showNotification puts on its buttons, apart from
        // startforeground, which comes from the starter.
        if(intent.getAction().equals("jalbenia.vid.customnotification.action.startforeground")){

            currentSongIndex = intent.getIntExtra("currentSongIndex", 0);
            // A player that an earlier start left is let go before it is replaced.
            if (objPlayer != null) objPlayer.release();

            if (MainActivity.back_ground_flag_on) {

                MainActivity.back_ground_flag_on = false;

                url1 = MainActivity.url;
                objPlayer = new MediaPlayer();
                try {

                    objPlayer.setDataSource(url1);
                    objPlayer.prepare();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            } else {

                url1 = MainActivity.url;
                objPlayer = MediaPlayer.create(PlayAudio.this,
                        Uri.parse(url1));
            }

            if (objPlayer != null) {
                objPlayer.seekTo(MainActivity.mVodView.getCurrentPosition());
                objPlayer.start();
            }

            if (objPlayer != null && objPlayer.isPlaying()) {

                // showNotification calls startForeground, so the service keeps foreground priority
                // while the audio plays.
                showNotification(this);
                playinBackground(objPlayer);

            } else {

                Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.",Toast.LENGTH_LONG).show();
                stopSelf();

            }

        }else if(intent.getAction().equals("jalbenia.vid.customnotification.action.open")){

            openPlayer();

        }else if(intent.getAction().equals("jalbenia.vid.customnotification.action.play")){

            playpausePlayer();
        }else if(intent.getAction().equals("jalbenia.vid.customnotification.action.next")){

            PlayNextVideo();
        }else if(intent.getAction().equals("jalbenia.vid.customnotification.action.stopforeground")){

            // Passing true also removes the notification before stopPlayer releases the player and
            // ends the service.
            stopForeground(true);
            stopPlayer();
        }
    }

    /**
     * Posts with id 101, the same id that every later update and notificationCancel use. Kept in
     * nBuilder so later updates can rebuild it after remoteView changes.
     */
    private void ShowNotification(PlayAudio context) {
        nBuilder = new NotificationCompat.Builder(context)
                .setContentTitle("Video Popup player")
                .setSmallIcon(R.drawable.notification)
                .setOngoing(true).setAutoCancel(true);
        remoteView = new RemoteViews(context.getPackageName(),
                R.layout.vbig_notification);
        try {
            remoteView.setTextViewText(R.id.textSongName, (new File(MainActivity.url))
                    .getName());
            remoteView.setImageViewResource(R.id.play, R.drawable.pause_white_60);
        }catch(Exception ex){

        }
        setListeners(remoteView, context);
        nBuilder.setContent(remoteView);
        nManager = (NotificationManager) context
                .getSystemService(context.NOTIFICATION_SERVICE);
        nManager.notify(101, nBuilder.build());

    }

    Notification status;

    /**
     * The four PendingIntents below share request code 0 but differ in action, and the action is
     * part of intent equality, so each button keeps its own intent.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN) private void showNotification(PlayAudio context) {

        remoteView = new RemoteViews(context.getPackageName(), R.layout.vbig_notification);
        try {
            remoteView.setTextViewText(R.id.textSongName, (new File(MainActivity.url)).getName());
            remoteView.setImageViewResource(R.id.play, R.drawable.pause_white_60);
        }catch(Exception ex){

        }

        Intent playPauseIntent = new Intent(PlayAudio.this, PlayAudio.class);
        playPauseIntent.setAction("jalbenia.vid.customnotification.action.play");

        remoteView.setOnClickPendingIntent(R.id.play,PendingIntent.getService(PlayAudio.this,
                0, playPauseIntent, 0));

        Intent playNextIntent = new Intent(PlayAudio.this, PlayAudio.class);
        playNextIntent.setAction("jalbenia.vid.customnotification.action.next");

        remoteView.setOnClickPendingIntent(R.id.next,PendingIntent.getService(PlayAudio.this,
                0, playNextIntent, 0));

        Intent closeNotificationIntent = new Intent(PlayAudio.this, PlayAudio.class);
        closeNotificationIntent.setAction("jalbenia.vid.customnotification.action.stopforeground");

        remoteView.setOnClickPendingIntent(R.id.cross,PendingIntent.getService(PlayAudio.this,
                0, closeNotificationIntent, 0));

        Intent openVideo = new Intent(PlayAudio.this, PlayAudio.class);
        openVideo.setAction("jalbenia.vid.customnotification.action.open");

        remoteView.setOnClickPendingIntent(R.id.imageViewAlbumArt,PendingIntent.getService(PlayAudio.this,
                0, openVideo, 0));

        // Kept in a field whose contentView is remoteView itself, so later edits to remoteView
        // followed by notify(101, status) repost the updated controls.
        status = new Notification.Builder(context)
                        .build();

        status.contentView = remoteView;
        // FLAG_ONGOING_EVENT keeps the notification from being swiped away while audio plays.
        status.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
        status.icon = R.drawable.notification;
        // startForeground already posts id 101; the notify below posts the same notification
        // again.
        startForeground(101, status);

        nManager = (NotificationManager) context
                .getSystemService(context.NOTIFICATION_SERVICE);
        nManager.notify(101, status);

    }

    /**
     * These intents differ only in their "DO" extra, which intent equality ignores, so the
     * distinct request codes 0, 1, 2 and 4 keep each button from getting another button's
     * PendingIntent. With flags 0, a matching existing one is reused unchanged.
     */
    public static void setListeners(RemoteViews view, PlayAudio context) {

        Intent playPause = new Intent(context, PlayAudio.class);
        playPause.putExtra("DO", "playpause");
        PendingIntent playPausePending = PendingIntent.getService(context, 0, playPause, 0);
        view.setOnClickPendingIntent(R.id.play, playPausePending);

        Intent stop = new Intent(context, PlayAudio.class);
        stop.putExtra("DO", "stop");
        PendingIntent stopPending = PendingIntent.getService(context, 1, stop, 0);
        view.setOnClickPendingIntent(R.id.cross, stopPending);

        Intent openvideo = new Intent(context, PlayAudio.class);
        openvideo.putExtra("DO", "openvideo");
        PendingIntent openVideoPending = PendingIntent.getService(context, 2, openvideo, 0);
        view.setOnClickPendingIntent(R.id.imageViewAlbumArt, openVideoPending);

        Intent next = new Intent(context, PlayAudio.class);
        next.putExtra("DO", "next");
        PendingIntent nextPending = PendingIntent.getService(context, 4,
                next, 0);

        view.setOnClickPendingIntent(R.id.next, nextPending);
    }


    /**
     * Each branch swaps the play/pause icon and reposts through nBuilder below API 16 or through
     * status from 16. Exceptions are swallowed, such as when remoteView was never built.
     */
    void playpausePlayer() {
        if (objPlayer == null) {
            notificationCancel();
            stopSelf();
        } else {
            if (objPlayer.isPlaying()) {
                objPlayer.pause();
                try {
                        remoteView.setImageViewResource(R.id.play, R.drawable.play_gray_60);
                        if(Build.VERSION.SDK_INT < 16){
                            nManager.notify(101, nBuilder.build());
                        } else{
                            nManager.notify(101, status);
                        }
                } catch (Exception ex) {

                }
            } else {
                objPlayer.start();
                try {
                        remoteView.setImageViewResource(R.id.play, R.drawable.pause_white_60);
                        if(Build.VERSION.SDK_INT < 16){
                            nManager.notify(101, nBuilder.build());
                        } else{
                            nManager.notify(101, status);
                        }
                } catch (Exception ex) {

                }
            }

        }
    }

    void stopPlayer() {
        // Closes the notification shade after a button tap.
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        if (objPlayer == null) {
            notificationCancel();
            stopSelf();
        } else {
            // After release the field is nulled, so later commands take the no-player path instead
            // of touching a released player.
            objPlayer.stop();
            objPlayer.release();
            objPlayer = null;
            notificationCancel();
            stopSelf();
        }
    }

    void PlayNextVideo(){
        if (objPlayer == null) {
            notificationCancel();
            stopSelf();
        } else {
            // Chooses the next item, skipping at most one flagged item, and wraps to index 0. With
            // 5 items: from index 2 with item 3 flagged it plays 4; from index 3 with item 4
            // flagged, 3 < 3 fails, so it shows the toast and plays 0.
            if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size() - 1) {

                if (GridViewAdapterVideoNew.mGalleryModelList.get(
                        currentSongIndex + 1).getFlag() == false) {

                    playAudiobyItsPosition(currentSongIndex + 1);

                } else {
                    if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size() - 2) {

                        playAudiobyItsPosition(currentSongIndex + 2);


                    } else {

                        Toast.makeText(PlayAudio.this,
                                "First Video of Folder", Toast.LENGTH_SHORT)
                                .show();
                        playAudiobyItsPosition(0);

                    }
                }
            } else {

                Toast.makeText(PlayAudio.this, "First Video of Folder",
                        Toast.LENGTH_SHORT).show();
                playAudiobyItsPosition(0);
            }
        }
    }

    void openPlayer() {

        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        if (objPlayer == null) {
            notificationCancel();
            stopSelf();
        } else {

            // 40 marks that playback is being handed back to the video.
            flag_open_video = 40;

            Intent n = new Intent(PlayAudio.this, MainActivity.class);
            // A service has no task of its own, so the activity has to start in a new task.
            n.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(n);
            notificationCancel();
            stopSelf();

        }
    }

    private void playinBackground(MediaPlayer objPlayer) {
        objPlayer.setOnCompletionListener(new PlayCompletionListener());
    }

    class PlayCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(android.media.MediaPlayer mediaPlayer) {
            // Mode 2 advances by the same rule as PlayNextVideo but shows no toasts, mode 1
            // replays the current index, and any other mode leaves the player stopped with the
            // play icon shown.
            if (MainActivity.playMode == 2) {
                if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size() - 1) {

                    Log.e("GridViewAds", "flag==" + GridViewAdapterVideoNew.mGalleryModelList.get(
                            currentSongIndex + 1).getFlag() + "and position==" + (currentSongIndex + 1));

                    if (GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1)
                            .getFlag() == false) {

                        playAudiobyItsPosition(currentSongIndex + 1);

                    } else {
                        if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size() - 2) {

                            playAudiobyItsPosition(currentSongIndex + 2);

                        } else {

                            playAudiobyItsPosition(0);

                        }
                    }
                } else {

                    playAudiobyItsPosition(0);
                }
            }

            else if (MainActivity.playMode == 1) {

                playAudiobyItsPosition(currentSongIndex);

            }

            else{
                try {
                    remoteView.setImageViewResource(R.id.play,R.drawable.play_gray_60);
                    if(Build.VERSION.SDK_INT < 16){
                        nManager.notify(101, nBuilder.build());
                    } else{
                        nManager.notify(101, status);
                    }
                }catch (Exception ex){}
            }

        }

    }

    /**
     * Reuses the existing player and notification instead of making new ones, so a start command
     * must have set objPlayer, remoteView and nManager.
     */
    private void playAudiobyItsPosition(int position){
        try{
            // An out-of-range position is caught here, leaving url1 and currentSongIndex
            // unchanged, so the current file is loaded again.
            PlayAudio.url1 = GridViewAdapterVideoNew.mGalleryModelList.get(position).url;
            currentSongIndex = position;
        }catch (Exception e){


        }

        try {
            // reset returns the used player to its idle state; setDataSource is only allowed from
            // idle.
            objPlayer.reset();
            objPlayer.setDataSource(url1);
            objPlayer.prepare();

        } catch (IllegalArgumentException e) {

            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        objPlayer.start();

        // Uses the file name of the new path as the title, as the start command does.
        remoteView.setTextViewText(R.id.textSongName, (new File(url1)).getName());

        try{

            remoteView.setImageViewResource(R.id.play, R.drawable.pause_white_60);
            if(Build.VERSION.SDK_INT < 16){
                nManager.notify(101, nBuilder.build());
            } else{
                nManager.notify(101, status);
            }
        }catch (Exception ex){

        }

        // A file that did not start is reported and skipped by calling PlayNextVideo, which comes
        // back here with the next position.
        if(!objPlayer.isPlaying())
        {
            Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.",Toast.LENGTH_LONG).show();
            PlayNextVideo();
        }
    }

    public void notificationCancel(){
        // A fresh service has shown no notification yet, so the manager is fetched here too.
        nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nManager.cancel(101);

    }
    @Override
    public void onDestroy() {
        // Done before anything else, so the static no longer points to an instance that is going
        // away.
        playAudioContext = null;
        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            // LISTEN_NONE unregisters the listener added in onCreate.
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();

    }

    /**
     * Pauses during ringing or an active call and resumes, if it paused, when the line goes idle.
     */
    class CallStateListener extends PhoneStateListener {
        // Set when a call paused the player, so that only such a pause ends when the line is idle.
        boolean pausedForCall = false;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {

                // If the device is ringing, pause the player
                case TelephonyManager.CALL_STATE_RINGING:
                    try {
                        if (objPlayer != null && objPlayer.isPlaying()) {
                            objPlayer.pause();
                            pausedForCall = true;
                        }
                    } catch (Exception ex) {
                    }
                    break;

                // If the call is finished, start the player from where it
                // was stopped
                case TelephonyManager.CALL_STATE_IDLE:
                    try {
                        // Starts only a player that the call paused.
                        if (objPlayer != null && pausedForCall) {
                            pausedForCall = false;
                            objPlayer.start();
                        }
                    } catch (Exception ex) {
                    }

                    break;
                // Off-hook means a call is dialing or active; it pauses just like ringing, so
                // outgoing calls pause the audio too.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    try {
                        if (objPlayer != null && objPlayer.isPlaying()) {
                            objPlayer.pause();
                            pausedForCall = true;
                        }
                    } catch (Exception ex) {
                    }
                    break;

            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

}
