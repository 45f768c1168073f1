package app.channels;

import android.content.Context;

/**
 * Holds the screen that the in-app review is asked for.
 */
public class AppRater {
    /**
     * ReviewCompleteListener casts this to Activity, so it must be an Activity and not an
     * application context.
     */
    public Context context;

    public AppRater(Context context) {
        this.context = context;
    }
}
