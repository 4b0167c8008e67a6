/*
 * Stores two string settings, an input kind and a video count, in a private SharedPreferences
 * file, using one shared instance that getSettings creates on its first call. Each setter writes
 * straight away with commit. Each getter returns "video" or "single" when nothing has been stored
 * yet.
 */
package jalbenia.vid.inputgallary.gallery.config;

import android.content.Context;
import android.content.SharedPreferences;

public class InputLibraryConfig {
    private static InputLibraryConfig config;
    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;
    private String VIDEO_TEXT_SETTINGS = "InputLibrarySettings";
    String input = "video";
    String videoCount = "single";

    public InputLibraryConfig(Context ctx) {
        this.appSharedPrefs = ctx.getSharedPreferences(this.VIDEO_TEXT_SETTINGS, Context.MODE_PRIVATE);
        this.prefsEditor = this.appSharedPrefs.edit();
    }

    /**
     * The context passed on the first call is kept for the life of the process, and later contexts
     * are ignored.
     */
    public static InputLibraryConfig getSettings(Context ctx) {
        if (config == null) {
            config = new InputLibraryConfig(ctx);
        }
        return config;
    }

    public void set_Input_Type(String inputType) {
        prefsEditor.putString(input, inputType).commit();
    }

    public String get_Input_Type() {
        return this.appSharedPrefs.getString(this.input, "video");
    }

    public void set_Videocount_Type(String inputType) {
        prefsEditor.putString(videoCount, inputType).commit();
    }

    public String get_Videocount_Type() {
        return this.appSharedPrefs.getString(this.videoCount, "single");
    }
}
