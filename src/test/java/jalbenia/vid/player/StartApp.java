package jalbenia.vid.player;

import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;

import jalbenia.vid.popupvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, the Android host here standing in for a device: opens
 * MainActivity on the video file given as -Dvideo=..., as the launcher would, and prints what the
 * screen shows. Not one of the tests: run it with -Dtest=StartApp (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        File video = new File(System.getProperty("video"));
        MainActivity main = Device.open(video.getAbsoluteFile());
        System.out.println("Playing: " + shadowOf(MainActivity.mVodView).getVideoPath());
        System.out.println(((Button) main.findViewById(R.id.btnRepeat)).getText());
        GridView gallery = main.findViewById(R.id.gallery);
        for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
            System.out.println("Gallery " + i + ": "
                    + ((TextView) gallery.getAdapter().getView(i, null, gallery)).getText());
        }
    }
}
