/*
 * Contract for the app's stored settings, alarms, passages and images; the string constants are
 * the SharedPreferences keys that the implementation reads and writes.
 */
package com.welredex.islamalarm.data;

import com.welredex.islamalarm.model.Alarm;
import com.welredex.islamalarm.model.Image;
import com.welredex.islamalarm.model.Passage;

import java.util.ArrayList;

public interface IDataAccess {

    public static final String PREFS_COUNT = "prefs_count";
    public static final String HAS_RESET = "has_reset";
    public static final String HAS_PREMIUM = "has_premium";
    public static final String PASSAGES_TRANSLATION = "passages_translation";
    public static final String PREF_HIJRI_ADJ = "hijri_adj";
    public static final String COLOR_INDEX = "color_index";
    public static final String DEFAULT_TONE_URI = "default_tone_uri";
    public static final String DEFAULT_NOTIF_URI = "default_notif_uri";

    public static final int TRANSLATION_ARABIC = 0;
    public static final int TRANSLATION_ENGLISH = 1;
    public static final int TRANSLATION_DEUTSCH = 2;
    public static final int TRANSLATION_FRENCH = 3;

    /**
     * Counter kept in preferences; the implementation treats 0 as not yet seeded.
     */
    public int getCount();
    public void incrementCount();
    public boolean getReset();
    public void setReset(boolean reset);
    public boolean hasPremium();
    public void setPremium(boolean purchasedPremium);
    /**
     * Loads the named translation file into passage storage and remembers the name.
     */
    public void updateTranslationFile(String translationName);
    public String getTranslationFile();
    public void setHijriAdj(int hijriAdj);
    public int getHijriAdj();
    public int getColorIndex();
    public void setColorIndex(int colorIndex);

    public ArrayList<Alarm> getAlarms();
    public void deleteAlarm(int alarmId);
    public void updateAlarm(Alarm alarm);
    /**
     * Index for a new alarm, one past the current maximum.
     */
    public int getNewIndex();

    /**
     * Returns a randomly chosen passage, while the image call steps through images in turn.
     */
    Passage getPassage();
    Image getImage();

    String getDefaultToneUri();
    void setDefaultToneUri(String newDefaultUri);

    String getDefaultNotifUri();
    void setDefaultNotifUri(String newDefaultUri);
}
