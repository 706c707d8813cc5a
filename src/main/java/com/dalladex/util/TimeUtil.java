/*
 * Reads the current time as epoch seconds and formats epoch seconds as a date string.
 */
package com.dalladex.util;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public final class TimeUtil {

    /**
     * An Instant has no calendar fields, so the formatter needs a zone; the JVM default zone is
     * fixed when the class loads.
     */
    private static final DateTimeFormatter EXPIRY_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z", Locale.ENGLISH)
        .withZone(ZoneId.systemDefault());

    private TimeUtil() {
    }

    public static long currentEpochSeconds() {
        return Instant.now().getEpochSecond();
    }

    public static String formatEpochSeconds(long epochSeconds) {
        return EXPIRY_FORMAT.format(Instant.ofEpochSecond(epochSeconds));
    }
}
