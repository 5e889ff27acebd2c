package pl.talrirel.mkm;

import android.app.Application;
import android.content.Context;

/**
 * Application class; keeps the application context for classes that have none of their own.
 */
public class MKMApp extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context, not an activity, so the static field holds nothing tied to a
        // screen.
        context = getApplicationContext();
    }

    /**
     * Null before onCreate has run.
     */
    public static Context getContext() {
        return context;
    }
}
