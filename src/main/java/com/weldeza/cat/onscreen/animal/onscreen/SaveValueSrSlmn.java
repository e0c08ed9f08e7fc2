/*
 * Stores a few app settings and state flags in a private SharedPreferences file: icon and sound
 * toggles, a service-running flag, a direction value, and screen width and height. One editor is
 * created in the constructor and reused, each setter writes one key and commits it at once, and
 * each getter reads its key with a fixed default.
 */
package com.weldeza.cat.onscreen.animal.onscreen;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveValueSrSlmn {
    private static final String KEY_DIRECTION = "direction";
    private static final String KEY_SCREEN_HEIGHT = "screenheight";
    private static final String KEY_SCREEN_WIDTH = "screenWidrh";
    private static final String KEY_SERVICE_RUNNING = "serviceisrunning";
    /**
     * Shared by all setters; because every put is committed straight away, no pending edit carries
     * over from one call to the next.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences pref;
    private static final String KEY_SNAKE_SIZE = "snakeSize";
    private static final String KEY_PLAY_SOUND = "isPlayingSound";
    private static final String KEY_SHOW_ICON = "isShowingIcon";

    public SaveValueSrSlmn(Context context) {
        // The file is named by the trimmed app_name string, so changing that resource starts from
        // empty preferences.
        this.pref = context.getSharedPreferences(context.getString(R.string.app_name).trim(), Context.MODE_PRIVATE);
        this.editor = this.pref.edit();
    }

    public void setShowIcon(boolean show) {
        // commit() writes synchronously on the calling thread, and its boolean result is dropped
        // here, so a failed write goes unreported.
        this.editor.putBoolean(KEY_SHOW_ICON, show).commit();
    }

    public boolean getShowIcon() {
        return this.pref.getBoolean(KEY_SHOW_ICON, false);
    }

    public void setPlaySound(boolean play) {
        this.editor.putBoolean(KEY_PLAY_SOUND, play).commit();
    }

    public boolean getPlaySound() {
        // Sound defaults to on, unlike the other boolean flags, which default to false.
        return this.pref.getBoolean(KEY_PLAY_SOUND, true);
    }

    public void saveWidth(int width) {
        this.editor.putInt(KEY_SCREEN_WIDTH, width).commit();
    }

    public void saveHeight(int height) {
        this.editor.putInt(KEY_SCREEN_HEIGHT, height).commit();
    }

    public void setServiceRunning(boolean running) {
        this.editor.putBoolean(KEY_SERVICE_RUNNING, running).commit();
    }

    public boolean isServiceRunning() {
        return this.pref.getBoolean(KEY_SERVICE_RUNNING, false);
    }

    public void setKeyDirection(int i) {
        this.editor.putInt(KEY_DIRECTION, i).commit();
    }

    public int getDirection() {
        // Returns 0 until setKeyDirection has stored a value.
        return this.pref.getInt(KEY_DIRECTION, 0);
    }
}
