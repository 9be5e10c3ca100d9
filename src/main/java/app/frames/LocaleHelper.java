/*
 * Applies the language code saved under "code" in the "LangPrefs" preferences, default "en", to
 * the context's Resources, then resolves string ids through them.
 */
package app.frames;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleHelper {
    Resources resources;

    public LocaleHelper(Context context) {
        this.resources = context.getResources();
        Configuration configuration = this.resources.getConfiguration();
        // The changed Configuration is written back into that Resources object, so other lookups
        // through the same object also use this locale.
        configuration.locale = new Locale(context.getSharedPreferences("LangPrefs", Context.MODE_PRIVATE).getString("code", "en"));
        this.resources.updateConfiguration(configuration, null);
    }

    public String getLocalizedString(int resId) {
        return this.resources.getString(resId);
    }
}
