package jalbenia.vid.player;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Forces landscape by adding an invisible, zero-size window that requests landscape orientation.
 * The orientation lasts while the window is attached.
 */
public class ScreenOrientationEnforcer {

    private final WindowManager windows;

    private final View view;

    public ScreenOrientationEnforcer(final Context context) {

        this.windows = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.view = new View(context);

    }

    public void start() {

        // Errors from addView are ignored, so the orientation is simply not enforced.
        try{
            // register a window
            windows.addView( view, generateLayout() );

            // unhide the view (only needs to be done once)
            view.setVisibility( View.VISIBLE );

    }catch(Exception e){
    }
    }

    public void stop() {
        // isAttachedToWindow exists only from API 19. Below that, a window token shows that the
        // view is attached.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
            if(view.getWindowToken() != null){
                windows.removeView(view);
            }
        }else{
            if(view.isAttachedToWindow()){
                windows.removeView(view);
            }
        }

    }

    private WindowManager.LayoutParams generateLayout() {

        final WindowManager.LayoutParams layout = new WindowManager.LayoutParams();

        /* ensure this is above the activity layer */
        layout.type = WindowManager.LayoutParams.TYPE_TOAST;

        /* don't take focus or touch events */
        layout.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layout.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        // create a zero-size window
        layout.width = 0;
        layout.height = 0;

        /* we aren't going to render to this, so pick a format that will do it quickly */
        layout.format = PixelFormat.TRANSPARENT;

        // Fully transparent, so the overlay is never visible.
        layout.alpha = 0;

        /* enforce landscape */
        layout.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

        return layout;

    }

}
