package com.xiao.nicevideoplayer;

// Stands in for the video player's time formatter (com.xiao.nicevideoplayer.c.a).

import java.util.Locale;

public class c {
    /** ms as "mm:ss" (minutes keep counting past 59); e.g. 65400 gives "01:05". */
    public static String a(long ms) {
        long s = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
