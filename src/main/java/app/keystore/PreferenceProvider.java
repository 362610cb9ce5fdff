/*
 * Every caller gets the same file, named NAME, opened in private mode so only the calling
 * application, or apps sharing its user ID, can read it.
 */
package app.keystore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The secure store's own private preferences file.
 */
public final class PreferenceProvider {

    static final String NAME = "app.keystore";

    private PreferenceProvider() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
