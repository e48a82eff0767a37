/*
 * Shared constants: the preferences file name, the intro flag key, and vibration lengths in
 * milliseconds.
 */
package com.zenlevik.voiceboardremote.models;

public class GlobalSettings {
    public static final String SHARED_PREFERENCES_FILE_NAME = "VoiceboardRemote";
    public static final String INTRO_MODE_KEY = "show_intro";
    public static final int VIBRATE_TIME = 250;
    public static final int SHORT_VIBRATE_TIME = 150;
}
