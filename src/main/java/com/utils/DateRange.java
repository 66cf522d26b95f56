package com.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The printable parts of an event's dates, from its start and end dates as the event list sends
 * them ("yyyy-MM-dd", a time after the date is ignored): the days of month ("12", "14"), the
 * short month names ("Mar", "Apr") and, from formatDate(), the months with the year ("Mar 2017",
 * "Mar-Apr 2017", "Dec 2017-Jan 2018"). A date that does not parse is kept as it came, with empty
 * months.
 */
public class DateRange {

    /**
     * Replaced by the day of month when the date parses; otherwise left as given, possibly null.
     */
    public String startDate;
    public String endDate;
    public String startMonth = "";
    public String endMonth = "";

    private Calendar start;
    private Calendar end;

    public DateRange(String startDate, String endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        start = parse(startDate);
        end = parse(endDate);
        if (start != null) {
            // No leading zero: "2017-03-05" gives "5".
            this.startDate = String.valueOf(start.get(Calendar.DAY_OF_MONTH));
            startMonth = month(start);
        }
        if (end != null) {
            this.endDate = String.valueOf(end.get(Calendar.DAY_OF_MONTH));
            endMonth = month(end);
        }
    }

    public String getStartMonth() {
        return startMonth;
    }

    public String formatDate() {
        // Without a parsed start the result is empty, even if the end parsed.
        if (start == null) {
            return "";
        }
        String startYear = String.valueOf(start.get(Calendar.YEAR));
        // An end that did not parse, or one in the same month and year, gives a single "Mar 2017".
        if (end == null || (startMonth.equals(endMonth) && end.get(Calendar.YEAR) == start.get(Calendar.YEAR))) {
            return startMonth + " " + startYear;
        }
        String endYear = String.valueOf(end.get(Calendar.YEAR));
        if (startYear.equals(endYear)) {
            return startMonth + "-" + endMonth + " " + startYear;
        }
        return startMonth + " " + startYear + "-" + endMonth + " " + endYear;
    }

    private static Calendar parse(String date) {
        // A string shorter than ten characters cannot hold yyyy-MM-dd. A longer one is cut to its
        // first ten, so "2017-03-12 09:00" reads as "2017-03-12".
        if (date == null || date.length() < 10) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Strict parsing, so "2017-02-30" fails instead of rolling over to March 2.
        format.setLenient(false);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(date.substring(0, 10)));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    private static String month(Calendar calendar) {
        // Locale.US keeps English month abbreviations whatever the device language.
        return new SimpleDateFormat("MMM", Locale.US).format(calendar.getTime());
    }
}
