package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.briterix.tsp.app.TspApplication;

/**
 * The app's own records, apart from the user's settings: launch time, workout counts and
 * timestamps, heart-rate monitor failures.
 */
public final class DataStore {

    private static DataStore instance;

    public final SharedPreferences prefs;
    public final SharedPreferences.Editor editor;

    private DataStore(SharedPreferences prefs) {
        this.prefs = prefs;
        this.editor = prefs.edit();
    }

    public static synchronized DataStore getInstance() {
        if (instance == null) {
            instance = new DataStore(TspApplication.instance.getSharedPreferences("data_store", Context.MODE_PRIVATE));
        }
        return instance;
    }
}
