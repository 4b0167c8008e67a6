/*
 * Plays one video at a time in a VideoView, lists the video files of that video's folder in the
 * grid, and hands playback to the PlayAudio service or the lock screen and later takes it back.
 * onCreate takes the path from the launching intent, lists and sorts the folder, and marks the
 * open file's index in the shared adapter state before playing the file from the start. The
 * Background button and the screen-off receiver pause the view and pass control on. onResume then
 * checks which of the two handed back, and continueFrom resumes the view at that player's
 * position.
 */
package jalbenia.vid.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jalbenia.vid.inputgallary.gallery.GalleryModel;
import jalbenia.vid.inputgallary.gallery.GridViewAdapterVideoNew;
import jalbenia.vid.lockscreen.lockscreen;
import jalbenia.vid.popupvideo.R;

/**
 * The start and main screen: plays a video in mVodView and lists the video files of its folder in
 * the gallery grid. The statics are read by PlayAudio, lockscreen and NotificationPanel.
 */
public class MainActivity extends Activity {
    /**
     * Matched against an extension that has already been lowercased, so these entries must stay
     * lowercase; "Clip.MP4" has its last dot at index 4, so substring gives "MP4", which
     * lowercases to "mp4", a match.
     */
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("3gp", "avi", "flv", "m4v",
            "mkv", "mov", "mp4", "mpeg", "mpg", "ts", "webm", "wmv");
    /**
     * Indexed by playMode, so the order must match the values 0, 1 and 2 described below.
     */
    private static final String[] REPEAT_MODES = {"Repeat: off", "Repeat: this video",
            "Repeat: next video"};
    /**
     * Path of the open video; it stays null until an intent brings data or a grid entry is tapped,
     * and the Background button does nothing while it is null.
     */
    public static String url;
    public static VideoView mVodView;
    /**
     * Set before the lock screen is started, so a second screen-off broadcast does not start
     * another; onResume clears it when the lock screen hands back.
     */
    public static boolean lockcseen = false;
    // 0 stops at the end of a video, 1 plays the same again, 2 plays the next.
    public static int playMode = 0;
    public static boolean back_ground_flag_on = false;
    private Button repeat;

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a playing video moves to the lock screen; the broadcast is ignored while the
            // view is paused or a lock screen is already open.
            if (mVodView.isPlaying() && !lockcseen) {
                lockcseen = true;
                mVodView.pause();
                startActivity(new Intent(MainActivity.this, lockscreen.class));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mVodView = findViewById(R.id.videoView);
        Uri data = getIntent().getData();
        if (data != null) {
            url = data.getPath();
        }
        // Back from the notification or the lock screen, the folder of the video open is listed.
        File folder = url != null ? new File(url).getParentFile()
                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        final List<GalleryModel> videos = listVideos(folder);
        // If several entries match, the last one wins; with no match, currentpos keeps its old
        // value.
        for (int i = 0; i < videos.size(); i++) {
            if (videos.get(i).url.equals(url)) {
                GridViewAdapterVideoNew.currentpos = i;
            }
        }
        GridView gallery = findViewById(R.id.gallery);
        gallery.setAdapter(new GridViewAdapterVideoNew(this, videos));
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GridViewAdapterVideoNew.currentpos = position;
                url = videos.get(position).url;
                play(0);
            }
        });

        repeat = findViewById(R.id.btnRepeat);
        repeat.setText(REPEAT_MODES[playMode]);
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles 0, 1, 2, 0: from 2, (2 + 1) % 3 is 0.
                playMode = (playMode + 1) % 3;
                repeat.setText(REPEAT_MODES[playMode]);
            }
        });

        findViewById(R.id.btnBackground).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (url == null) {
                    return;
                }
                back_ground_flag_on = true;
                Intent audio = new Intent(MainActivity.this, PlayAudio.class);
                // Below API 16 the service learns what to do from the DO extra; from 16 on, from
                // the intent action.
                if (Build.VERSION.SDK_INT < 16) {
                    audio.putExtra("DO", "Started");
                } else {
                    audio.setAction("jalbenia.vid.customnotification.action.startforeground");
                }
                audio.putExtra("currentSongIndex", GridViewAdapterVideoNew.currentpos);
                startService(audio);
                mVodView.pause();
                moveTaskToBack(true);
            }
        });

        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        if (data != null) {
            play(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 40 marks that PlayAudio's open command handed playback back; it is reset to 1 first, so
        // a later resume does not take over a released player again.
        if (PlayAudio.flag_open_video == 40) {
            PlayAudio.flag_open_video = 1;
            GridViewAdapterVideoNew.currentpos = PlayAudio.currentSongIndex;
            continueFrom(PlayAudio.url1, PlayAudio.objPlayer);
            // Released there, so the player's later commands find none.
            PlayAudio.objPlayer = null;
        } else if (lockscreen.bacpress) {
            lockscreen.bacpress = false;
            lockcseen = false;
            continueFrom(lockscreen.url3, lockscreen.objPlayer1);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    /** Takes over the file and place of the player that sounded while the screen was away. */
    private void continueFrom(String file, MediaPlayer player) {
        url = file;
        // The position is read before release, because a released MediaPlayer can no longer report
        // it.
        int position = player.getCurrentPosition();
        player.release();
        play(position);
    }

    private void play(int position) {
        mVodView.setVideoPath(url);
        // Seeking before start makes playback begin at the place taken over; 0 plays from the
        // beginning.
        mVodView.seekTo(position);
        mVodView.start();
    }

    private static List<GalleryModel> listVideos(File folder) {
        List<GalleryModel> videos = new ArrayList<>();
        // A null folder (the file has no parent) or an unreadable one yields an empty list instead
        // of an exception.
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return videos;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            // With no dot, lastIndexOf gives -1, so the whole name is compared.
            String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            if (file.isFile() && VIDEO_EXTENSIONS.contains(extension)) {
                videos.add(new GalleryModel(file.getPath(), false));
            }
        }
        return videos;
    }
}
