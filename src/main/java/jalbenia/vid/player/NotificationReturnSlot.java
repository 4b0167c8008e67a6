/*
 * Opens a transparent activity that reposts the notification panel and reads the "DO" extra, then
 * always finishes. Each known command is matched, but none of them does anything.
 */
package jalbenia.vid.player;

import android.app.Activity;
import android.os.Bundle;

import jalbenia.vid.inputgallary.gallery.GridViewAdapterVideoNew;
import jalbenia.vid.popupvideo.R;

public class NotificationReturnSlot extends Activity {
    public static String url3;
    public static int currentSongIndex = 0;
    public static int flag_open_video = 1;
    String action;
    NotificationPanel nPanel;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transp);
        // Copies the gallery's currentpos only on the first create in the process, because the
        // flag then stays above 1.
        if (flag_open_video == 1) {
            currentSongIndex = GridViewAdapterVideoNew.currentpos;
            flag_open_video++;
        }
        try {
            nPanel = new NotificationPanel(this);
            // A missing extras bundle throws here and leaves action null, which finishes the
            // activity.
            action = (String) getIntent().getExtras().get("DO");
        } catch (Exception e) {
        }
        if (action == null) {
            finish();
        } else if (action.equals("playpause")) {
        } else if (action.equals("stop")) {
        } else if (action.equals("next")) {
        } else if (action.equals("openvideo")) {
        }
        finish();
    }
}
