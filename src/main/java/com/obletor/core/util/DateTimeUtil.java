/*
 * Formats epoch milliseconds in the system default time zone as month abbreviation, day and
 * 12-hour time with AM/PM marker, without the year.
 */
package com.obletor.core.util;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public class DateTimeUtil {
    private static final String STANDARD_FORMAT = "MMM d, hh:mm a";

    public static String getLocalDateTime(long time) {
        Instant instant = Instant.ofEpochMilli(time);
        LocalDateTime localTime = LocalDateTime.ofInstant(instant, ZoneId.systemDefault());

        // The pattern is compiled on each call; month names and the AM/PM marker follow the
        // default locale.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(STANDARD_FORMAT);
        String dateTimeText = localTime.format(formatter);
        return dateTimeText;
    }
}
