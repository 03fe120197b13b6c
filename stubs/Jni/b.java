package Jni;

// Stands in for the video library's duration reader (Jni.b). Hands on to Debian's ffprobe through
// io.microshow.rxffmpeg.RxFFmpegInvoke.probe.

import io.microshow.rxffmpeg.RxFFmpegInvoke;

public class b {
    /** The media file's duration in milliseconds (ffprobe format=duration), 0 when it cannot be read. */
    public static long a(String path) {
        String s = path == null ? null : RxFFmpegInvoke.probe(path, null, "format=duration");
        try {
            return s == null ? 0 : Math.round(Double.parseDouble(s) * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
