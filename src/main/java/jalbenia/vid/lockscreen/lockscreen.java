/*
 * Shows a full-screen panel over the lock screen that plays the video at MainActivity.url through
 * a static MediaPlayer, starting from the main view's current position. Its buttons pause or
 * resume playback, step to the next entry of GridViewAdapterVideoNew.mGalleryModelList, or pause
 * and return to MainActivity. A call-state listener registered in onCreate pauses playback for
 * calls and restarts it on idle. It shares flag_incoming_call with onPause and onResume, which
 * save and restore the position. A media error, or a file the player cannot open, closes the
 * activity.
 */
package jalbenia.vid.lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import jalbenia.vid.inputgallary.gallery.GridViewAdapterVideoNew;
import jalbenia.vid.player.MainActivity;
import jalbenia.vid.popupvideo.R;

public class lockscreen
        extends Activity
        implements MediaPlayer.OnErrorListener {
    /**
     * Intent extra read into mForeground in onCreate; a missing extra reads as false.
     */
    static final String INTENT_KEY_APP_FOREGROUND = "app_foreground";
    public static int counter = 0;
    /**
     * Becomes true after the back-to-video button and false after the back key.
     */
    public static boolean bacpress = false;
    /**
     * Static, so it outlives this activity. The next button replaces it and the back key stops and
     * releases it.
     */
    public static MediaPlayer objPlayer1;
    public static String url3;
    /**
     * Playback position saved in onPause while a call has paused playback, and sought to in
     * onResume.
     */
    public static int pos1;
    static MainActivity context1;
    Button btnPlayPause, btnBackToVideo, btnNext;
    /**
     * Index into mGalleryModelList of the entry now playing, starting from the gallery's
     * currentpos.
     */
    private int currentSongIndex = 0;
    /**
     * True only while a call has paused playback that was running; it is never set for a player
     * that was already paused.
     */
    boolean flag_incoming_call = false;
    private boolean mForeground = false;
    // Kept so that onDestroy can stop the call-state updates.
    PhoneStateListener phoneStateListener;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mForeground = getIntent().getBooleanExtra(INTENT_KEY_APP_FOREGROUND, false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must run before setContentView, because the window rejects feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lets this panel appear above the keyguard without unlocking.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.vcustom_notification);
        currentSongIndex = GridViewAdapterVideoNew.currentpos;
        try {
            // Pause playback while a call is ringing or active
            phoneStateListener = new PhoneStateListener() {
                public void onCallStateChanged(int state, String incomingNumber) {
                    // If incoming call is received
                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        if (objPlayer1 != null) //Check music, if busy. Stop music
                            if (objPlayer1.isPlaying()) {
                                flag_incoming_call = true;
                                objPlayer1.pause();
                                // Shows the play icon, so a tap on the button resumes playback.
                                btnPlayPause.setBackgroundResource(R.drawable.lock_screen_play);
                            }
                    } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                        // On idle, playback restarts only when the call paused it, and the call's
                        // flag ends here.
                        if (objPlayer1 != null && flag_incoming_call) {
                            flag_incoming_call = false;
                            objPlayer1.start();
                            btnPlayPause.setBackgroundResource(R.drawable.lock_screen_pause);
                        }
                    } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                        //A call is dialing, active or on hold
                        if (objPlayer1 != null)  //Check music, if busy. Stop music
                            if (objPlayer1.isPlaying()) {
                                // Unlike the ringing case, the button icon is left unchanged here.
                                flag_incoming_call = true;
                                objPlayer1.pause();
                            }
                    }
                    super.onCallStateChanged(state, incomingNumber);
                }
            };
            // Any exception while setting up call handling is swallowed, so the panel still opens
            // without it.
            TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (mgr != null) {
                mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
        }
        btnPlayPause = findViewById(R.id.btnPause);
        btnBackToVideo = findViewById(R.id.btnDelete);
        btnNext = findViewById(R.id.btnNext);
        //next music play
        btnNext.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("null")
            public void onClick(View v) {
                // Nothing happens at the last entry. With 5 entries, size() - 1 is 4, so indexes 0
                // to 3 step forward and index 4 does not.
                if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size() - 1) {
                    try {
                        // Any exception in this step is swallowed by the catch below and the panel
                        // stays as it was.
                        objPlayer1.reset();
                        btnPlayPause.setBackgroundResource(R.drawable.lock_screen_pause);
                        url3 = GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).url;
                        // make next song as current song
                        currentSongIndex = currentSongIndex + 1;
                        // set the name of the song in text label
                        TextView song = findViewById(
                                R.id.textSongName);
                        song.setText(new File(url3).getName());
                        TextView appName = findViewById(R.id.textAlbumName);
                        appName.setText(" Video Popup Player");
                        ImageView imageview_mini = findViewById(R.id.imageViewAlbumArt);
                        // The thumbnail is null when the file cannot be decoded, and that decides
                        // whether the entry is skipped below.
                        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(url3, MediaStore.Video.Thumbnails.MICRO_KIND);
                        imageview_mini.setImageBitmap(thumbnail);
                        // Without a thumbnail the entry after the new current one is loaded
                        // instead, if there is one, and currentSongIndex moves on to it; the player
                        // is made below.
                        if (thumbnail == null && currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size() - 1) {
                            // For example, from index 2 of 5 entries, a thumbnail-less entry 3
                            // leads on to entry 4. At most one entry is skipped per tap, and a
                            // thumbnail-less last entry is still played.
                            objPlayer1.reset();
                            url3 = GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).url;
                            currentSongIndex = currentSongIndex + 1;
                            // set the name of the song in text label
                            song.setText(new File(url3).getName());
                            appName.setText("Video Popup Player");
                            imageview_mini = findViewById(R.id.imageViewAlbumArt);
                        }
                        // Redraws the thumbnail for whichever entry url3 now names.
                        imageview_mini.setImageBitmap(ThumbnailUtils.createVideoThumbnail(url3, MediaStore.Video.Thumbnails.MICRO_KIND));
                        // The old player is released before a new prepared one is created for
                        // url3. The completion listener set in onCreate is not set on this new
                        // player.
                        objPlayer1.release();
                        objPlayer1 = MediaPlayer.create(lockscreen.this, Uri.parse(url3));
                        // create gives null for a file the media framework cannot open.
                        if (objPlayer1 == null) {
                            finish();
                            return;
                        }
                        objPlayer1.setOnErrorListener(lockscreen.this);
                        objPlayer1.setLooping(false);
                        objPlayer1.start();
                    } catch (Exception e) {
                    }
                }
            }
        });
        //Play pause music
        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Chooses the action from the player's own state, so the icon always shows what
                // the tap did.
                if (objPlayer1.isPlaying()) {
                    objPlayer1.pause();
                    btnPlayPause.setBackgroundResource(R.drawable.lock_screen_play);
                } else {
                    objPlayer1.start();
                    btnPlayPause.setBackgroundResource(R.drawable.lock_screen_pause);
                }
            }
        });
        //Back to display
        btnBackToVideo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bacpress = true;
                // Playback is paused rather than stopped, so the shared player keeps its position.
                objPlayer1.pause();
                startActivity(new Intent(lockscreen.this, MainActivity.class));
                finish();
            }
        });
        // MainActivity.url must already hold a path here, because File rejects a null name.
        // Playback then resumes from where MainActivity.mVodView stands.
        url3 = MainActivity.url;
        TextView song = findViewById(R.id.textSongName);
        song.setText(new File(url3).getName());
        TextView appName = findViewById(R.id.textAlbumName);
        appName.setText("Video Popup Player");
        ImageView imageview_mini = findViewById(R.id.imageViewAlbumArt);
        imageview_mini.setImageBitmap(ThumbnailUtils.createVideoThumbnail(url3, MediaStore.Video.Thumbnails.MICRO_KIND));
        objPlayer1 = MediaPlayer.create(this, Uri.parse(url3));
        // create gives null for a file the media framework cannot open.
        if (objPlayer1 == null) {
            finish();
            return;
        }
        objPlayer1.setOnErrorListener(this);
        objPlayer1.setLooping(false);
        // The seek comes before start, so playback begins at the main view's position and not at
        // zero.
        objPlayer1.seekTo(MainActivity.mVodView.getCurrentPosition());
        objPlayer1.start();
        // Only this first player gets the completion listener, which shows the play icon when the
        // video ends.
        objPlayer1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                btnPlayPause.setBackgroundResource(R.drawable.lock_screen_play);
            }
        });
    }

    protected void onPause() {
        super.onPause();
        if (flag_incoming_call) {
            // The position is saved only while a call has paused playback; otherwise pos1 keeps
            // its last value.
            pos1 = objPlayer1.getCurrentPosition();
        }
    }

    protected void onDestroy() {
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            // LISTEN_NONE stops the callbacks, so they no longer reach this finished activity.
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Stops and frees the shared player and clears MainActivity.lockcseen before closing,
        // instead of returning to MainActivity as the back-to-video button does.
        objPlayer1.stop();
        objPlayer1.release();
        MainActivity.lockcseen = false;
        bacpress = false;
        finish();
    }

    protected void onResume() {
        super.onResume();
        // Restores the saved position while a call's pause lasts; playback itself is restarted,
        // and the flag cleared, by the idle call-state callback.
        if (flag_incoming_call) {
            objPlayer1.seekTo(pos1);
            btnPlayPause.setBackgroundResource(R.drawable.lock_screen_pause);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so the player does not go on to call a
        // completion listener.
        finish();
        return true;
    }
};///////////////// Class end
