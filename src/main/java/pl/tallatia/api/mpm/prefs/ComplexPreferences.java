/*
 * Stores whole objects in a named private SharedPreferences file by turning them into JSON with
 * one shared Gson instance, and reads them back as the given class. The instance keeps one editor
 * for its whole life, so putObject calls only reach storage at commit, and getObject, which reads
 * the preferences directly, does not see a value put but not yet committed.
 */
package pl.tallatia.api.mpm.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * SharedPreferences that keep whole objects, written as JSON.
 */
public class ComplexPreferences {

    private static final Gson GSON = new Gson();

    private final SharedPreferences preferences;
    /**
     * One editor for every put, so several putObject calls are written together by a single
     * commit.
     */
    private final SharedPreferences.Editor editor;

    private ComplexPreferences(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static ComplexPreferences getComplexPreferences(Context context, String name) {
        return new ComplexPreferences(context, name);
    }

    public void putObject(String key, Object object) {
        editor.putString(key, GSON.toJson(object));
    }

    public void commit() {
        editor.commit();
    }

    /**
     * The object stored under the key, or null when there is none.
     */
    public <T> T getObject(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        return json == null ? null : GSON.fromJson(json, type);
    }
}
