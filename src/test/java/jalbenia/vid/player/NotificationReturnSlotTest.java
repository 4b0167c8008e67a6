/*
 * Robolectric tests of NotificationReturnSlot. Started with the DO extra, it posts notification 2
 * naming the open video and finishes, and that notification's buttons send commands to PlayAudio.
 */
package jalbenia.vid.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import jalbenia.vid.popupvideo.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class NotificationReturnSlotTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        Device.reset();
    }

    @Test
    public void postsThePanelWhoseButtonsCommandThePlayer() throws Exception {
        MainActivity main = Device.open(Device.video(folder, "a.mp4", 60000, false));
        NotificationReturnSlot slot = Robolectric.buildActivity(NotificationReturnSlot.class,
                new Intent(Device.app(), NotificationReturnSlot.class).putExtra("DO", "playpause")).setup().get();
        // The slot is finishing once set up, while notification 2 already shows a.mp4.
        assertTrue(slot.isFinishing());
        assertEquals("a.mp4", ((TextView) Device.shade(2).findViewById(R.id.textSongName)).getText().toString());

        // Before any background sound, a button's player service finds none and stops.
        Device.shade(2).findViewById(R.id.play).performClick();
        assertTrue(shadowOf(Device.deliver(null).get()).isStoppedBySelf());

        // A play tap pauses a sound only after Background has started PlayAudio with a player.
        main.findViewById(R.id.btnBackground).performClick();
        ServiceController<PlayAudio> service = Device.deliver(null);

        Device.tap(service, 2, R.id.play);
        assertFalse(PlayAudio.objPlayer.isPlaying());

        // The arrays pair by index: each button's tap should start the service with the action
        // ending in the matching command. These intents are checked but not delivered.
        int[] buttons = {R.id.next, R.id.cross, R.id.imageViewAlbumArt};
        String[] commands = {"next", "stopforeground", "open"};
        for (int i = 0; i < buttons.length; i++) {
            Device.shade(2).findViewById(buttons[i]).performClick();
            assertEquals("jalbenia.vid.customnotification.action." + commands[i],
                    shadowOf(Device.app()).getNextStartedService().getAction());
        }
    }

    @Test
    public void finishesWhenStartedWithoutExtras() {
        // Built with no intent extras, the slot still finishes.
        NotificationReturnSlot slot = Robolectric.buildActivity(NotificationReturnSlot.class).setup().get();
        assertTrue(slot.isFinishing());
    }
}
