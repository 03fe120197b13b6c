package com.doris.media.picker.util;

// Stands in for the media picker's time formatter (com.doris.media.picker.util.TimeUtils).

import java.util.Locale;

public class TimeUtils {
    /** A duration in ms as "mm:ss", or "h:mm:ss" from an hour; e.g. 65400 gives "01:05". */
    public static String formatDuration(long ms) {
        long s = Math.max(ms, 0) / 1000;
        long h = s / 3600, m = s / 60 % 60, sec = s % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, sec)
                : String.format(Locale.US, "%02d:%02d", m, sec);
    }
}
