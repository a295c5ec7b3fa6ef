// Stand-in for storage.prefs.PreferencesFactory (a preferences library of the app's vendor; no registry serves it).
// Opens the private SharedPreferences stored in the given file.
package storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferencesFactory {

    private PreferencesFactory() {
    }

    /** @param fileName the file name, e.g. "settings.xml" (SharedPreferences adds ".xml" itself, so it is dropped) */
    public static SharedPreferences create(Context context, String fileName) {
        String name = fileName.endsWith(".xml") ? fileName.substring(0, fileName.length() - 4) : fileName;
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
