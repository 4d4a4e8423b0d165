/*
 * Turns a candle Date into an axis label, building a new SimpleDateFormat on each call so no
 * formatter state is shared between calls or threads.
 */
package com.github.jalvitra.klinechart.formatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a candle time for the time axis as month-day hour:minute, e.g. "03-15 14:30", in the
 * device's time zone.
 */
public class DateFormatter {

    public String format(Date date) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(date);
    }
}
