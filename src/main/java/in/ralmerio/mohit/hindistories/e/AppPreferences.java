/*
 * Typed getters and setters over one private SharedPreferences file, each bound to a fixed key.
 * Reads fall back to 0 for ints, an empty string for strings and a per-key default for booleans. A
 * fresh install therefore sees zero counts, empty story names, last-page remembering on and
 * notifications set by a resource flag. Writes go through apply, which updates the in-memory
 * values at once and saves to disk in the background.
 */
package in.ralmerio.mohit.hindistories.e;

import android.content.Context;
import android.content.SharedPreferences;

import in.ralmerio.mohit.bhagwadgita.english.R;

public class AppPreferences {
    private final Context context;
    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(
                "in.ralmerio.mohit.kv.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
    }

    private boolean readBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Missing int keys read as 0, which the counters and the bookmark use as their starting value.
     */
    private int readInt(String key) {
        return prefs.getInt(key, 0);
    }

    private String readString(String key) {
        return prefs.getString(key, "");
    }

    /**
     * Each write opens its own editor and applies a single key.
     */
    private void writeBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private void writeInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private void writeString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void setBookmark(int value) {
        writeInt("bookmark", value);
    }

    /**
     * Returns the stored value plus one and stores plus two, so each call advances the stored
     * value by two: stored 4 returns 5 and leaves 6, and the next call returns 7.
     */
    public int nextBookmark() {
        int current = readInt("bookmark");
        setBookmark(current + 2);
        return current + 1;
    }

    public boolean isAppReviewRequested() {
        return readBoolean("didAlreadyRequestAppReviewOnce", false);
    }

    public boolean isDarkModeEnabled() {
        return readBoolean("enableDarkMode", false);
    }

    public String getFontSize() {
        return readString("fontSize");
    }

    public int getLastFirstVisibleParaPosition() {
        return readInt("lastFirstVisibleParaPosition");
    }

    public String getLastReadStory() {
        return readString("lastReadStory");
    }

    public int getLaunchCount() {
        return readInt("launchCount");
    }

    public int getLifeLaunchCount() {
        return readInt("lifeLaunchCount");
    }

    public boolean isRememberLastReadPage() {
        return readBoolean("rememberLastReadPage", true);
    }

    public boolean isNotificationShown() {
        // The default is read from the notification_default_value resource on each call instead of
        // being a constant.
        return prefs.getBoolean("showNotification", context.getResources().getBoolean(R.bool.notification_default_value));
    }

    public String getStoryOfTheDay() {
        return readString("storyOfTheDay");
    }

    public int getTapCount() {
        return readInt("tc");
    }

    public String getTargetLanguage() {
        // A missing or empty value yields "hi", so saving an empty string brings back that
        // default.
        String targetLanguage = readString("targetLanguage");
        if (targetLanguage.isEmpty()) {
            return "hi";
        }
        return targetLanguage;
    }

    public void incrementLaunchCount() {
        // Because apply updates memory before returning, two increments in a row on one thread
        // count both.
        int currentCount = getLaunchCount();
        writeInt("launchCount", currentCount + 1);
    }

    public void incrementLifeLaunchCount() {
        writeInt("lifeLaunchCount", getLifeLaunchCount() + 1);
    }

    public void incrementTapCount() {
        writeInt("tc", getTapCount() + 1);
    }

    /**
     * Only launchCount is reset; lifeLaunchCount keeps counting across resets.
     */
    public void resetLaunchCount() {
        writeInt("launchCount", 0);
    }

    public void setAppReviewRequested(boolean value) {
        writeBoolean("didAlreadyRequestAppReviewOnce", value);
    }

    public void setDarkModeEnabled(boolean value) {
        writeBoolean("enableDarkMode", value);
    }

    public void setFontSize(String value) {
        writeString("fontSize", value);
    }

    public void setLastFirstVisibleParaPosition(int lastPosition) {
        writeInt("lastFirstVisibleParaPosition", lastPosition);
    }

    public void setLastReadStory(String value) {
        writeString("lastReadStory", value);
    }

    public void setRememberLastReadPage(boolean value) {
        writeBoolean("rememberLastReadPage", value);
    }

    public void setNotificationShown(boolean value) {
        writeBoolean("showNotification", value);
    }

    public void setStoryOfTheDay(String value) {
        writeString("storyOfTheDay", value);
    }

    public void setTargetLanguage(String value) {
        writeString("targetLanguage", value);
    }
}
