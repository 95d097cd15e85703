/*
 * Static helpers for the app's screens: pixel and dp conversion, reading the user's date pattern
 * and 12- or 24-hour setting and using them as Joda-Time patterns to format DateTime values,
 * looking up drawable ids by name, finding the earliest enabled alarm, and mapping a color code to
 * a color and matching theme. The formatting methods call the format-string methods, which read
 * the system settings on every call, so a changed setting shows on the next call. The class keeps
 * no state beyond its constant patterns.
 */
package com.welredex.islamalarm.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;

import com.welredex.islamalarm.R;
import com.welredex.islamalarm.model.Alarm;

import java.lang.reflect.Field;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Utilities {

    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Prints e.g. 9:05 PM; TIME_FORMAT_24 prints the same time as 21:05.
     */
    public static final String TIME_FORMAT_12 = "h:mm a";
    public static final String TIME_FORMAT_24 = "HH:mm";

    private Utilities() {
    }

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.length() == 0;
    }

    /**
     * Divides by densityDpi / 160, the scale against a 160 dpi baseline, and truncates: at 480 dpi
     * the scale is 3, so 100 px gives 33.33 and returns 33.
     */
    public static int convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return (int)dp;
    }

    /**
     * Inverse of convertPixelsToDp, also truncated: 10 dp at 420 dpi is 10 * 2.625 = 26.25,
     * returned as 26.
     */
    public static int convertDpToPixels(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int)px;
    }

    public static String getDateFormatString(Context context) {
        // look for the date format stored in the system settings
        String dateFormatString = Settings.System.getString(context.getContentResolver(), "date_format");
        // if there isn't one use the system default
        if(dateFormatString == null || TextUtils.isEmpty(dateFormatString)) {
            // acquire a date format instance using the system's default format style
            Format dateFormat = DateFormat.getDateFormat(context);
            // use it to get a formatting string corresponding to its pattern
            dateFormatString = ((SimpleDateFormat)dateFormat).toLocalizedPattern();
            if(dateFormatString == null || TextUtils.isEmpty(dateFormatString)) {
                // settle for the default format in lieu of anything else
                dateFormatString = DEFAULT_DATE_FORMAT;
            }
        }
        return dateFormatString;
    }

    /**
     * Falls back to true, the 24-hour clock, if the system call throws.
     */
    public static boolean is24HourClock(Context context) {
        boolean is24Hour = true;
        try { is24Hour = DateFormat.is24HourFormat(context); }
        catch (Exception e) {}
        return is24Hour;
    }

    public static String getTimeFormatString(Context context) {
        return is24HourClock(context) ? TIME_FORMAT_24 : TIME_FORMAT_12;
    }

    /**
     * Reads the static int field of that name from R.drawable by reflection; the argument to
     * getInt is ignored for a static field. A missing name or any other failure yields -1 instead
     * of an exception.
     */
    public static int getResId(String drawableName) {
        int resId = -1;
        try {
            Field field = R.drawable.class.getDeclaredField(drawableName);
            resId = field.getInt(field);
        }
        catch (Exception e) {}

        return resId;
    }

    public static String getCommonDateString(Context context, DateTime dt){
        String dateFormatString = getDateFormatString(context);
        DateTimeFormatter dateFormat = DateTimeFormat.forPattern(dateFormatString);

        return dateFormat.print(dt);
    }

    /**
     * Prefixes the weekday name in the default locale, giving e.g. "Monday, " followed by the date
     * in the user's pattern.
     */
    public static String getCommonDayPlusDateString(Context context, DateTime dt){
        String dateFormatString = getDateFormatString(context);
        DateTimeFormatter dateFormat = DateTimeFormat.forPattern(dateFormatString);

        return dt.dayOfWeek().getAsText() + ", " + dateFormat.print(dt);
    }

    public static String getCommonDayPlusTimeString(Context context, DateTime dt){
        String timeFormatString = getTimeFormatString(context);
        DateTimeFormatter dateFormat = DateTimeFormat.forPattern(timeFormatString);
        DateTime current = new DateTime();


        // Only the weekday and the time of day are compared, not the full date: with now at
        // Tuesday 08:00 on a 24-hour clock, a Tuesday 09:30 value gets the R.string.today text
        // before 09:30, while a Tuesday 07:00 one reads "Tuesday, 07:00".
        if(dt.getDayOfWeek() == current.getDayOfWeek() && dt.getMillisOfDay() > current.getMillisOfDay())
            return context.getResources().getString(R.string.today) + ", " + dateFormat.print(dt);
        else
            return dt.dayOfWeek().getAsText() + ", " + dateFormat.print(dt);
    }

    /**
     * Returns 0 when the list is empty or no alarm is on; otherwise the smallest value
     * Alarm.getMilliseconds gives for the current minute, e.g. enabled alarms giving 9000 and 4000
     * yield 4000.
     */
    public static long getNextAlarmMillis(ArrayList<Alarm> alarms){
        long nextMillis = 0;
        if(alarms.size() == 0) return nextMillis;
        else {
            DateTime current = new DateTime();
            // The base time is cut to the whole minute, so every alarm is measured from the same
            // instant with no seconds.
            current = current.withSecondOfMinute(0);
            current = current.withMillisOfSecond(0);
            Alarm nextAlarm = null;
            for (Alarm alarm : alarms) {
                if (alarm.on) {
                    long millis = alarm.getMilliseconds(current.getMillis());
                    // The first enabled alarm is always taken; after that an equal value never
                    // replaces it, so ties keep the earlier alarm, though a kept value of 0 is
                    // replaced by any later one.
                    if (nextAlarm == null || nextMillis == 0 || millis < nextMillis) {
                        nextAlarm = alarm;
                        nextMillis = millis;
                    }
                }
            }
        }

        return nextMillis;
    }

    /**
     * Codes 0 to 15 each select one palette color; any other code, negative included, falls back
     * to nephritis, the same as code 3.
     */
    public static int getPrimaryColor(Context context, int colorCode){
        switch(colorCode){
            case 0: return ContextCompat.getColor(context, R.color.turquoise);
            case 1: return ContextCompat.getColor(context, R.color.green_sea);
            case 2: return ContextCompat.getColor(context, R.color.emerald);
            case 3: return ContextCompat.getColor(context, R.color.nephritis);
            case 4: return ContextCompat.getColor(context, R.color.sun_flower);
            case 5: return ContextCompat.getColor(context, R.color.orange);
            case 6: return ContextCompat.getColor(context, R.color.carrot);
            case 7: return ContextCompat.getColor(context, R.color.pumpkin);
            case 8: return ContextCompat.getColor(context, R.color.peter_river);
            case 9: return ContextCompat.getColor(context, R.color.belize_hole);
            case 10: return ContextCompat.getColor(context, R.color.alizarin);
            case 11: return ContextCompat.getColor(context, R.color.pomegranate);
            case 12: return ContextCompat.getColor(context, R.color.amethyst);
            case 13: return ContextCompat.getColor(context, R.color.wisteria);
            case 14: return ContextCompat.getColor(context, R.color.asbestos);
            case 15: return ContextCompat.getColor(context, R.color.wet_asphalt);
            default: return ContextCompat.getColor(context, R.color.nephritis);
        }
    }

    /**
     * Lists the same sixteen names in the same order as getPrimaryColor, so a code gives a theme
     * and color of the same name, with the same nephritis fallback.
     */
    public static int getPrimaryTheme(int colorCode){
        switch(colorCode){
            case 0: return R.style.ThemeTurquoise;
            case 1: return R.style.ThemeGreenSea;
            case 2: return R.style.ThemeEmerald;
            case 3: return R.style.ThemeNephritis;
            case 4: return R.style.ThemeSunFlower;
            case 5: return R.style.ThemeOrange;
            case 6: return R.style.ThemeCarrot;
            case 7: return R.style.ThemePumpkin;
            case 8: return R.style.ThemePeterRiver;
            case 9: return R.style.ThemeBelizeHole;
            case 10: return R.style.ThemeAlizarin;
            case 11: return R.style.ThemePomegranate;
            case 12: return R.style.ThemeAmethyst;
            case 13: return R.style.ThemeWisteria;
            case 14: return R.style.ThemeAsbestos;
            case 15: return R.style.ThemeWetAsphalt;
            default: return R.style.ThemeNephritis;
        }
    }
}
