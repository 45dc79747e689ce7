/*
 * Converts between packed int dates and a small mutable DateTime holder whose month is zero-based
 * like Calendar.MONTH, and builds calendar arithmetic and text formatting on top of that. Each
 * operation unpacks through toDateTime, works on a GregorianCalendar or a parsed Date, and packs
 * results back through toInt, so the minus one in toDateTime and the plus one in toInt must stay
 * paired. fillWeekSpan chains weekdayIndex and shiftDate to find a week range, while the format
 * methods render text with SimpleDateFormat.
 */
package app.cipher;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

// Dates are packed as ints: year * 10000 + month (1-12) * 100 + day; 0 means no date.
public class DateUtils {

    public static class DateTime {
        public int year;
        /**
         * Holds 0 to 11, matching Calendar.MONTH; toInt adds one when packing.
         */
        public int month;
        public int day;
        public int hour;
        public int minute;
        public int second;

        public DateTime(int use) {}
        /**
         * Called first by both setters so fields from an earlier use, such as the time of day left
         * by setNow, do not linger after setDate.
         */
        private void clear() { year = 0; month = 0; day = 0; hour = 0; minute = 0; second = 0; }
        public static int zero() { return 0; }
        public void setLenient(boolean lenient) {}
        public void setDate(int d, int m0, int y) {
            clear();
            day = d;
            month = m0;
            year = y;
        }
        public void setNow() {
            clear();
            // Calendar.getInstance uses the default time zone, so today and formatTimestamp follow
            // the local clock.
            Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
            second = c.get(Calendar.SECOND);
        }
    }

    public static class WeekSpan {
        /**
         * Both ends are packed dates, and 0 means no day was found.
         */
        public int start = 0;
        public int end = 0;
    }

    public static DateTime toDateTime(int yymmdd) {
        if (yymmdd == 0) return null;
        try {
            // Splits by decimal digits, so 1230307 gives day 7, month index 3 - 1 = 2 and year
            // 123; nothing checks the ranges here.
            int d = yymmdd % 100;
            int m0 = ((yymmdd / 100) % 100) - 1;
            int y = yymmdd / 10000;
            DateTime out = new DateTime(DateTime.zero());
            out.setDate(d, m0, y);
            out.setLenient(false);
            return out;
        } catch (Exception e) {
            e.getLocalizedMessage();
            return null;
        }
    }

    // Fills the Monday-to-Sunday week containing the given day.
    public static void fillWeekSpan(int oneDay, WeekSpan target) {
        // Both ends are reset first so a failed search leaves 0 rather than an older span.
        if (oneDay == 0 || target == null) return;
        target.start = 0;
        target.end = 0;
        int current = oneDay;
        // Walks back one day at a time, and seven steps cover every weekday, so start becomes the
        // Monday on or before oneDay; if none is found, start stays 0, shiftDate returns 0 for it,
        // and end is 0 too.
        for (int i = 0; i < 7; i++) {
            if (weekdayIndex(current) == 1) {
                target.start = current;
                break;
            }
            current = shiftDate(current, -1, 0, 0);
        }
        int next = target.start;
        // Six single-day shifts from the Monday land on the following Sunday.
        for (int i = 0; i < 6; i++) {
            next = shiftDate(next, 1, 0, 0);
        }
        target.end = next;
    }

    // Monday is 1, Sunday is 7.
    public static int weekdayIndex(int yymmdd) {
        DateTime dt = toDateTime(yymmdd);
        // The zero-based month goes straight into GregorianCalendar, which uses the same
        // numbering.
        Calendar c = new GregorianCalendar(dt.year, dt.month, dt.day);
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY: return 7;
            case Calendar.MONDAY: return 1;
            case Calendar.TUESDAY: return 2;
            case Calendar.WEDNESDAY: return 3;
            case Calendar.THURSDAY: return 4;
            case Calendar.FRIDAY: return 5;
            case Calendar.SATURDAY: return 6;
        }
        return 0;
    }

    public static int shiftDate(int yymmdd, int dd, int mm, int yy) {
        DateTime dt = toDateTime(yymmdd);
        if (dt != null) {
            Calendar c = new GregorianCalendar(dt.year, dt.month, dt.day);
            // Day, then month, then year: Calendar.add clamps the day when the target month is
            // shorter, so adding one month to day 31 ends on the last day of the next month, and
            // reordering these steps changes results near month ends.
            if (dd != 0) c.add(Calendar.DATE, dd);
            if (mm != 0) c.add(Calendar.MONTH, mm);
            if (yy != 0) c.add(Calendar.YEAR, yy);
            DateTime out = new DateTime(DateTime.zero());
            out.setDate(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH), c.get(Calendar.YEAR));
            out.setLenient(false);
            return toInt(out);
        }
        return 0;
    }

    public static String formatWeekdayDate(int yymmdd) {
        DateTime time = toDateTime(yymmdd);
        if (time == null) return "";
        // Rebuilds a yyyy-MM-dd string with a one-based month, parses it into a Date and formats
        // it with the output pattern; a parse failure returns an empty string, and the three
        // formatters below repeat this with other patterns.
        DateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        try {
            date = parser.parse(StringUtils.formatThreeInts("%04d-%02d-%02d", time.year, time.month + 1, time.day));
        } catch (Exception e) {
            return "";
        }
        // Weekday and month names follow the default locale.
        return new SimpleDateFormat("EEEE, d MMM").format(date);
    }

    public static String formatDateLong(int yymmdd) {
        DateTime time = toDateTime(yymmdd);
        if (time == null) return "";
        DateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        try {
            date = parser.parse(StringUtils.formatThreeInts("%04d-%02d-%02d", time.year, time.month + 1, time.day));
        } catch (Exception e) {
            return "";
        }
        return new SimpleDateFormat("d MMM yyyy").format(date);
    }

    public static String formatDayMonth(int yymmdd) {
        DateTime time = toDateTime(yymmdd);
        if (time == null) return "";
        DateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        try {
            date = parser.parse(StringUtils.formatThreeInts("%04d-%02d-%02d", time.year, time.month + 1, time.day));
        } catch (Exception e) {
            return "";
        }
        return new SimpleDateFormat("d MMM").format(date);
    }

    public static String formatMonthYear(int yymmdd) {
        DateTime time = toDateTime(yymmdd);
        if (time == null) return "";
        DateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        try {
            date = parser.parse(StringUtils.formatThreeInts("%04d-%02d-%02d", time.year, time.month + 1, time.day));
        } catch (Exception e) {
            return "";
        }
        return new SimpleDateFormat("MMM yyyy").format(date);
    }

    public static int today() {
        DateTime c = new DateTime(DateTime.zero());
        c.setNow();
        return toInt(c);
    }

    public static String formatTimestamp() {
        DateTime c = new DateTime(DateTime.zero());
        c.setNow();
        // Yields twelve zero-padded digits: year modulo 100, one-based month, day, 24-hour hour,
        // minute and second.
        return StringUtils.formatSixInts("%02d%02d%02d%02d%02d%02d", c.year % 100, c.month + 1, c.day, c.hour, c.minute, c.second);
    }

    public static int toInt(DateTime time) {
        // Reverses toDateTime's split: year 123, month index 2 and day 7 pack to 1230000 + 300 + 7
        // = 1230307.
        return time.year * 10000 + (time.month + 1) * 100 + time.day;
    }

    public static int yearOf(int yymmdd) {
        if (yymmdd == 0) return 0;
        // Integer division drops the four month and day digits.
        return yymmdd / 10000;
    }

}
