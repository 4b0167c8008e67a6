/*
 * Robolectric tests of the main screen. Opening a file lists and plays its folder, and taps on the
 * grid and the repeat button change the shared statics. A plain launch lists the Movies folder
 * without playing anything or starting the background service.
 */
package jalbenia.vid.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;

import jalbenia.vid.inputgallary.gallery.GridViewAdapterVideoNew;
import jalbenia.vid.popupvideo.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        Device.reset();
    }

    @Test
    public void opensAVideoListsItsFolderAndPlaysATappedEntry() throws Exception {
        // Files are made out of name order, with a non-video among them; the grid should show the
        // three videos sorted, leaving notes.txt out.
        folder.newFile("b.mp4");
        File opened = folder.newFile("a.mkv");
        folder.newFile("c.3gp");
        folder.newFile("notes.txt");

        MainActivity main = Device.open(opened);

        assertEquals(opened.getPath(), shadowOf(MainActivity.mVodView).getVideoPath());
        // a.mkv sorts first, so the opened file is index 0.
        assertEquals(0, GridViewAdapterVideoNew.currentpos);
        GridView gallery = main.findViewById(R.id.gallery);
        assertEquals(3, gallery.getAdapter().getCount());
        String[] names = {"a.mkv", "b.mp4", "c.3gp"};
        for (int i = 0; i < names.length; i++) {
            TextView entry = (TextView) gallery.getAdapter().getView(i, null, gallery);
            assertEquals(names[i], entry.getText().toString());
        }

        // Position 2 is c.3gp in the sorted list; the tap should set currentpos, url and the
        // view's path, and start playback.
        gallery.performItemClick(null, 2, 2);
        assertEquals(2, GridViewAdapterVideoNew.currentpos);
        assertEquals(new File(folder.getRoot(), "c.3gp").getPath(), MainActivity.url);
        assertEquals(MainActivity.url, shadowOf(MainActivity.mVodView).getVideoPath());
        assertEquals(true, MainActivity.mVodView.isPlaying());

        Button repeat = main.findViewById(R.id.btnRepeat);
        // From playMode 0 after reset, three clicks go to 1, 2 and back to 0, and each click
        // changes the button's text.
        int[] modes = {1, 2, 0};
        for (int mode : modes) {
            String before = repeat.getText().toString();
            repeat.performClick();
            assertEquals(mode, MainActivity.playMode);
            assertEquals(false, before.equals(repeat.getText().toString()));
        }
    }

    @Test
    public void fromTheLauncherListsTheMoviesFolderAndPlaysNothing() throws Exception {
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
        new File(movies, "m.mp4").createNewFile();

        // With no intent data, url stays null and the folder falls back to the public Movies
        // directory.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, ((GridView) main.findViewById(R.id.gallery)).getAdapter().getCount());
        assertNull(shadowOf(MainActivity.mVodView).getVideoPath());
        // With no url, the Background button returns before starting any service.
        main.findViewById(R.id.btnBackground).performClick();
        assertNull(shadowOf(Device.app()).getNextStartedService());
    }
}
