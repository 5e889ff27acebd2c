package pl.tallatia.cofinapp.module.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Objects kept as JSON (Gson) in a named SharedPreferences file; puts are written by commit.
 */
public class ComplexPreferences {

    private final SharedPreferences preferences;
    /**
     * One editor is kept per instance, so puts pile up until commit, and nothing is written
     * without it.
     */
    private final SharedPreferences.Editor editor;
    private final Gson gson = new Gson();

    private ComplexPreferences(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static ComplexPreferences getComplexPreferences(Context context, String name) {
        return new ComplexPreferences(context, name);
    }

    public void putObject(String key, Object object) {
        // For a null object Gson writes "null", which getObject reads back as null.
        editor.putString(key, gson.toJson(object));
    }

    public void commit() {
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * Null when nothing is stored under the key.
     */
    public <T> T getObject(String key, Class<T> type) {
        // Puts that have not been committed are not visible here.
        String json = preferences.getString(key, null);
        return json == null ? null : gson.fromJson(json, type);
    }
}
