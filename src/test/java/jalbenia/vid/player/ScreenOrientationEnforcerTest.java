/*
 * Checks under Robolectric that ScreenOrientationEnforcer, built on the application context, adds
 * exactly one window on start whose layout asks for landscape at zero width and height, and that
 * stop removes that window again.
 */
package jalbenia.vid.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ScreenOrientationEnforcerTest {
    @Test
    public void startAddsAZeroSizeLandscapeWindowAndStopRemovesIt() {
        // The shadow of the application's window manager keeps the list of added views, so the
        // test can count them.
        ShadowWindowManagerImpl windows = Shadow.extract(Device.app().getSystemService(Context.WINDOW_SERVICE));
        ScreenOrientationEnforcer enforcer = new ScreenOrientationEnforcer(Device.app());

        enforcer.start();
        List<View> views = windows.getViews();
        assertEquals(1, views.size());
        WindowManager.LayoutParams layout = (WindowManager.LayoutParams) views.get(0).getLayoutParams();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, layout.screenOrientation);
        assertEquals(0, layout.width);
        assertEquals(0, layout.height);

        // Drains tasks queued on the main looper, so stop runs after any pending posted work.
        shadowOf(Looper.getMainLooper()).idle();
        enforcer.stop();
        assertEquals(0, windows.getViews().size());
    }
}
