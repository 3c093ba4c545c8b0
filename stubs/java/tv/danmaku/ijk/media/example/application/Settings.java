/*
 * Stand-in for the ijkplayer example's Settings (tv.danmaku.ijk.media.example.application), which
 * no registry serves: the player settings, kept in the app's default preferences.
 */
package tv.danmaku.ijk.media.example.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Settings {
    private final SharedPreferences prefs;

    public Settings(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /** Which player the video view makes ("2": IjkMediaPlayer, the only one the stand-in view makes). */
    public void setPlayerType(String type) {
        prefs.edit().putString("pref.player", type).apply();
    }

    public boolean getEnableBackgroundPlay() {
        return prefs.getBoolean("pref.enable_background_play", false);
    }
}
