package brivotix.simcardownernamejaniye.TokanData;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences, one instance per application. A key never set reads as "".
 */
public class PreferencesUtils {

    private static PreferencesUtils instance;
    private final Context appContext;
    private final SharedPreferences preferences;

    private PreferencesUtils(Context appContext) {
        this.appContext = appContext;
        // One private file named "app_prefs" holds every key.
        this.preferences = appContext.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized, so threads calling it at the same time share one instance.
     */
    public static synchronized PreferencesUtils getInstance(Context context) {
        // Holding only the application context keeps an activity from being retained.
        Context appContext = context.getApplicationContext();
        // A new instance is made only when the application context differs from the one held.
        if (instance == null || instance.appContext != appContext) {
            instance = new PreferencesUtils(appContext);
        }
        return instance;
    }

    public String getPrefString(String key) {
        return preferences.getString(key, "");
    }

    /** Called from worker threads too; apply() saves in the background. */
    public void setPrefString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
