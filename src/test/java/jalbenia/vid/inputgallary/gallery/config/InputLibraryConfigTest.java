/*
 * Checks that InputLibraryConfig starts with input type "video" and video count "single", and that
 * values set on one instance are read back both through getSettings and by a newly constructed
 * instance, so they are kept outside that object.
 */
package jalbenia.vid.inputgallary.gallery.config;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputLibraryConfigTest {
    @Test
    public void keepsTheInputTypeAndVideoCountWithTheirDefaults() {
        Context app = RuntimeEnvironment.getApplication();
        InputLibraryConfig settings = InputLibraryConfig.getSettings(app);
        assertEquals("video", settings.get_Input_Type());
        assertEquals("single", settings.get_Videocount_Type());

        settings.set_Input_Type("image");
        settings.set_Videocount_Type("multiple");
        assertEquals("image", InputLibraryConfig.getSettings(app).get_Input_Type());
        assertEquals("multiple", new InputLibraryConfig(app).get_Videocount_Type());
    }
}
