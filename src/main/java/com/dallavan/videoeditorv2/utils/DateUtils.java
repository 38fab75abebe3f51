/*
 * Same day means equal year and day of year, each read in its own calendar's time zone.
 */
package com.dallavan.videoeditorv2.utils;

import java.util.Calendar;

public class DateUtils {

    public static boolean isSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }
}
