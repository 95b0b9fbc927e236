package lib.common.data;

import android.app.Application;
import android.content.SharedPreferences;

/**
 * Keeps the Application for the library classes that have no context of their own, and their
 * settings in its SharedPreferences.
 */
public class DataModule {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static SharedPreferences getSettings() {
        return application.getSharedPreferences("lib.common.data", 0);
    }
}
