/*
 * Turns a date into Hijri text (day, month name and year) using Joda's IslamicChronology. The date
 * is first shifted by the day adjustment stored in DataAccess, which is reached through MainApp's
 * application context.
 */
package com.welredex.islamalarm.utilities;

import com.welredex.islamalarm.data.DataAccess;
import com.welredex.islamalarm.main.MainApp;

import org.joda.time.DateTime;
import org.joda.time.chrono.IslamicChronology;

public class HijriCalendar {

    private static final String[] MONTHS = {"Muharram", "Safar", "Rabi al-Awwal", "Rabi al-Thani",
            "Jumada al-Awwal", "Jumada al-Thani", "Rajab", "Shaban", "Ramadan", "Shawwal",
            "Dhu al-Qidah", "Dhu al-Hijjah"};

    private HijriCalendar() {
    }

    /**
     * The Hijri date of dt, moved by the stored adjustment in days, e.g. "9 Ramadan 1447".
     */
    public static String getHijriDate(DateTime dt) {
        int adjustment = DataAccess.getInstance(MainApp.getAppContext()).getHijriAdj();
        DateTime hijri = dt.plusDays(adjustment).withChronology(IslamicChronology.getInstance());
        // Joda months run from 1 to 12, hence the -1 when indexing MONTHS.
        return hijri.getDayOfMonth() + " " + MONTHS[hijri.getMonthOfYear() - 1] + " " + hijri.getYear();
    }
}
