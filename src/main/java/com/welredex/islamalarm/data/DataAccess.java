/*
 * Single access point for the app's stored data, combining the default SharedPreferences with the
 * alarms, passages and images tables. getInstance builds one shared instance. Its constructor
 * opens the three tables and wipes the preferences once if the reset flag is unset. When the
 * stored count is 0, it seeds images and a locale-chosen translation on a background thread, then
 * bumps the count. The remaining methods either read and write single preference keys named in
 * IDataAccess or forward to a table.
 */
package com.welredex.islamalarm.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welredex.islamalarm.model.Alarm;
import com.welredex.islamalarm.model.Image;
import com.welredex.islamalarm.model.Passage;

import java.util.ArrayList;
import java.util.Locale;

public class DataAccess implements IDataAccess {

    private AlarmsTable alarmsTable;
    private PassagesTable passagesTable;
    private ImagesTable imagesTable;
    private SharedPreferences sharedPreferences;

    /**
     * Created lazily and kept for the life of the process, so the constructor's seeding and count
     * increment run once per process start.
     */
    private static IDataAccess instance = null;

    private DataAccess(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        alarmsTable = new AlarmsTable(context);
        passagesTable = new PassagesTable(context);
        imagesTable = new ImagesTable(context);

        // Remove all the prefs once and start all over from scratch
        if (!getReset()) {
            // commit writes synchronously, so the clear is finished before setReset stores the
            // flag. The clear also drops PREFS_COUNT, so getCount below then reads 0 and seeding
            // runs.
            sharedPreferences.edit().clear().commit();
            setReset(true);
        }

        if (getCount() == 0) {


            Runnable r = new Runnable() {
                public void run() {
                        // Images load first, then the translation, off the calling thread.
                        // incrementCount below runs without waiting, so the count is already 1
                        // while seeding may still be in progress.
                        imagesTable.init();

                        String language = Locale.getDefault().getLanguage();

                        // The default locale's language code picks the first translation by
                        // prefix. The "uk" prefix shares the file chosen for "ru", and any
                        // unmatched language gets the same name that getTranslationFile returns by
                        // default.
                        if (language.startsWith("hi")) {
                            updateTranslationFile("hi.hindi");
                        } else if (language.startsWith("ar")) {
                            updateTranslationFile("ar.muyassar");
                        } else if (language.startsWith("fr")) {
                            updateTranslationFile("fr.hamidullah");
                        } else if (language.startsWith("de")) {
                            updateTranslationFile("de.zaidan");
                        } else if (language.startsWith("id")) {
                            updateTranslationFile("id.indonesian");
                        } else if (language.startsWith("tr")) {
                            updateTranslationFile("tr.golpinarli");
                        } else if (language.startsWith("ru")) {
                            updateTranslationFile("ru.porokhova");
                        } else if (language.startsWith("uk")) {
                            updateTranslationFile("ru.porokhova");
                        } else {
                            updateTranslationFile("en.yusufali");
                        }
                }
            };

            Thread t = new Thread(r);
            t.start();
        }

        incrementCount();
    }


    /**
     * Synchronized so that concurrent first calls cannot build two instances. A context passed
     * after the first call is ignored.
     */
    public synchronized static IDataAccess getInstance(Context context) {
        if (instance == null) {
            instance = new DataAccess(context);
        }

        return instance;
    }

    public int getCount() {
        return sharedPreferences.getInt(PREFS_COUNT, 0);
    }

    public void incrementCount() {
        int currentCount = getCount();
        sharedPreferences.edit().putInt(PREFS_COUNT, ++currentCount).apply();
    }

    public boolean getReset() { return sharedPreferences.getBoolean(HAS_RESET, false); }

    public void setReset(boolean reset) { sharedPreferences.edit().putBoolean(HAS_RESET, reset).apply(); }

    public boolean hasPremium() {
        return sharedPreferences.getBoolean(HAS_PREMIUM, false);
    }

    public void setPremium(boolean purchasedPremium) {
        sharedPreferences.edit().putBoolean(HAS_PREMIUM, purchasedPremium).apply();
    }

    /**
     * Replaces all stored passages with the named asset file, then records the name, so
     * getTranslationFile reports the file loaded last.
     */
    public void updateTranslationFile(String translationName) {
            passagesTable.init(translationName);
            sharedPreferences.edit().putString(PASSAGES_TRANSLATION, translationName).apply();
    }

    public String getTranslationFile() {
        return sharedPreferences.getString(PASSAGES_TRANSLATION, "en.yusufali");
    }

    public void setHijriAdj(int hijriAdj) {
        sharedPreferences.edit().putInt(PREF_HIJRI_ADJ, hijriAdj).apply();
    }

    public int getHijriAdj() {
        return sharedPreferences.getInt(PREF_HIJRI_ADJ, 0);
    }

    public int getColorIndex() {
        return sharedPreferences.getInt(COLOR_INDEX, 2);
    }

    public void setColorIndex(int colorIndex) {
        sharedPreferences.edit().putInt(COLOR_INDEX, colorIndex).apply();
    }

    public ArrayList<Alarm> getAlarms() {
        return alarmsTable.getAlarms();
    }

    public void deleteAlarm(int alarmId) {
        alarmsTable.deleteAlarm(alarmId);
    }

    public void updateAlarm(Alarm alarm) {
        alarmsTable.updateAlarm(alarm);
    }

    /**
     * One above the largest stored alarm index; for example, a largest index of 5 yields 6.
     */
    public int getNewIndex() {
        return alarmsTable.getMaxIndex() + 1;
    }

    public Passage getPassage() {
        return passagesTable.getRandomPassage();
    }

    /**
     * Each call also moves the images table on to its next image.
     */
    public Image getImage() {
        return imagesTable.getImage();
    }

    public String getDefaultToneUri() { return sharedPreferences.getString(DEFAULT_TONE_URI, ""); }

    public void setDefaultToneUri(String toneUri) {
        sharedPreferences.edit().putString(DEFAULT_TONE_URI, toneUri).apply();
    }

    public String getDefaultNotifUri() { return sharedPreferences.getString(DEFAULT_NOTIF_URI, ""); }

    public void setDefaultNotifUri(String notifUri) {
        sharedPreferences.edit().putString(DEFAULT_NOTIF_URI, notifUri).apply();
    }
}
