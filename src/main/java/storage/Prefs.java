/*
 * Keeps small persistent flags in a private SharedPreferences file, namely whether ads were
 * removed and the day of the last passed licence check. It also handles days stored as yyyymmdd
 * integers: today and toDay build them, and lastOkDay adds an offset in days, months and years to
 * one.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.util.Calendar;
import java.util.UUID;

public class Prefs {
    private static final String FILE = "quarzo_launcher";
    /**
     * Static, so one id is shared by the whole process; the synchronized getter creates it only
     * once.
     */
    private static String sessionId;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static synchronized String getSessionId() {
        if (sessionId == null) {
            // The first 8 characters of a random UUID string, which are hex digits.
            sessionId = UUID.randomUUID().toString().substring(0, 8);
        }
        return sessionId;
    }

    public static void setAdsRemoved(Context context) {
        // apply writes to disk in the background, but the new value is readable at once.
        prefs(context).edit().putBoolean("ads_removed", true).apply();
    }

    public static boolean isAdsRemoved(Context context) {
        return prefs(context).getBoolean("ads_removed", false);
    }

    // Day of the last licence check that passed, as yyyymmdd (0 when none)
    public static int loadCache(Context context) {
        return prefs(context).getInt("license_ok_day", 0);
    }

    public static void saveCache(Context context) {
        prefs(context).edit().putInt("license_ok_day", today()).apply();
    }

    public static int today() {
        return toDay(Calendar.getInstance());
    }

    public static int lastOkDay(int day, int days, int months, int years) {
        Calendar calendar = Calendar.getInstance();
        // Clearing first zeroes the time-of-day fields, so only the date set below counts.
        calendar.clear();
        // day / 10000 is the year, day / 100 % 100 the month less one because Calendar months
        // start at 0, and day % 100 the day of the month.
        calendar.set(day / 10000, day / 100 % 100 - 1, day % 100);
        // Days are added, then months, then years. Calendar clamps to the month's length, so
        // adding a month to a 31st lands on the last day of a shorter month.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        calendar.add(Calendar.MONTH, months);
        calendar.add(Calendar.YEAR, years);
        return toDay(calendar);
    }

    private static int toDay(Calendar calendar) {
        // The reverse of the split in lastOkDay: year × 10000 + (zero-based month + 1) × 100 +
        // day.
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
