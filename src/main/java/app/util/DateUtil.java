package app.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    /**
     * Compares calendar days in the default time zone, not elapsed time. For example, 23:59 and
     * 00:01 the next day count as one day apart.
     */
    public static boolean isAtLeastDaysApart(long earlyTime, long lateTime, int days) {
        Date earlyDate = new Date(earlyTime);
        Date lateDate = new Date(lateTime);
        Calendar calendarEarly = Calendar.getInstance();
        calendarEarly.setTime(earlyDate);
        calendarEarly.set(Calendar.HOUR_OF_DAY, 0);
        calendarEarly.set(Calendar.MINUTE, 0);
        calendarEarly.set(Calendar.SECOND, 0);
        calendarEarly.set(Calendar.MILLISECOND, 0);
        Calendar calendarLate = Calendar.getInstance();
        calendarLate.setTime(lateDate);
        calendarLate.set(Calendar.HOUR_OF_DAY, 0);
        calendarLate.set(Calendar.MINUTE, 0);
        calendarLate.set(Calendar.SECOND, 0);
        calendarLate.set(Calendar.MILLISECOND, 0);

        // The gap between the two midnights in days, rounded so that a 23- or 25-hour day (DST
        // change) still counts as one, e.g. 172800000 ms gives 2.
        long delta = Math.round((calendarLate.getTime().getTime() - calendarEarly.getTime().getTime()) / (1000 * 60 * 60 * 24.0));
        return delta >= days;
    }
}
