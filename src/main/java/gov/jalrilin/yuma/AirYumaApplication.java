/*
 * Keeps the application context in a static field, set once in onCreate, so code that has no
 * Context of its own can reach it.
 */
package gov.jalrilin.yuma;

import android.app.Application;
import android.content.Context;

/**
 * The application; keeps its context for the static loaders, which cache files under it.
 */
public class AirYumaApplication extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
