package app.scoring;

import app.cipher.DateUtils;

/**
 * What the leaderboard asks the server for (w07): the board (points or games), the period and the country filter.
 */
public class HistoryQuery {
    public Order order;
    public int mode;        // 0 = points board, 1 = games board
    public String filter;   // country code, "" = global

    public HistoryQuery() {
        reset();
    }

    public HistoryQuery(HistoryQuery other) {
        order = new Order();
        order.index = other.order.index;
        order.back = other.order.back;
        mode = other.mode;
        filter = other.filter;
    }

    public void reset() {
        order = new Order();
        mode = 0;
        filter = "";
    }

    // Takes over the board the server answered with
    public void setMeta(HistoryQuery meta) {
        mode = meta.mode;
    }

    // The title's drop-down: switches between the points and the games board
    public void clearFilter() {
        mode = (mode == 0) ? 1 : 0;
    }

    /**
     * The period shown: its kind (4 day, 3 week, 2 month, 1 year, as the tabs number them)
     * and how many periods back from the current one.
     */
    public static class Order {
        public int index = 4;
        int back = 0;

        public void select(int index) {
            this.index = index;
            back = 0;
        }

        // -1 goes to the previous period, +1 to the next one (never past the current one)
        public void step(int direction) {
            back -= direction;
            if (back < 0)
                back = 0;
        }

        // A day of the period, packed as yyyymmdd
        public int getPeriod() {
            int today = DateUtils.today();
            switch (index) {
                case 4: return DateUtils.shiftDate(today, -back, 0, 0);
                case 3: return DateUtils.shiftDate(today, -7 * back, 0, 0);
                case 2: return DateUtils.shiftDate(today, 0, -back, 0);
                default: return DateUtils.shiftDate(today, 0, 0, -back);
            }
        }

        public String label() {
            int day = getPeriod();
            switch (index) {
                case 4:
                    return DateUtils.formatWeekdayDate(day);
                case 3:
                    DateUtils.WeekSpan span = new DateUtils.WeekSpan();
                    DateUtils.fillWeekSpan(day, span);
                    return DateUtils.formatDayMonth(span.start) + " - " + DateUtils.formatDayMonth(span.end);
                case 2:
                    return DateUtils.formatMonthYear(day);
                default:
                    return "" + DateUtils.yearOf(day);
            }
        }
    }
}
