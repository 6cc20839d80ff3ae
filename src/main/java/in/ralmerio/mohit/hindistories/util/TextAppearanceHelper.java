package in.ralmerio.mohit.hindistories.util;

import android.content.Context;

import in.ralmerio.mohit.hindistories.e.AppPreferences;

public class TextAppearanceHelper {

    /**
     * Maps the stored font size ("small", "medium" or "large") to a text appearance style; an
     * unset or unknown size gives the medium one.
     */
    public static int getFontTextAppearance(AppPreferences preferences, Context context) {
        String fontSize = preferences.getFontSize();
        if ("small".equals(fontSize)) {
            return android.R.style.TextAppearance_Small;
        } else if ("large".equals(fontSize)) {
            return android.R.style.TextAppearance_Large;
        }
        return android.R.style.TextAppearance_Medium;
    }
}
