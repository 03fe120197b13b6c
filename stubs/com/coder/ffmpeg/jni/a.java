package com.coder.ffmpeg.jni;

// Stands in for FFmpegCommand's JNI entry (com.coder.ffmpeg.jni.a): media info and running a command. Hands on
// to Debian's ffprobe/ffmpeg through io.microshow.rxffmpeg.RxFFmpegInvoke.

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import java.util.ArrayList;
import java.util.List;

public class a {
    /** Media info: 1 duration ms, 2 video width, 3 bitrate bit/s (format bit_rate), 4 video height,
     *  7 video frame rate (rounded); null when unknown or another type. */
    public static Integer a(String path, int type) {
        if (path == null) return null;
        switch (type) {
            case 1:
                long ms = Jni.b.a(path);
                return ms > 0 ? (int) ms : null;
            case 2:
                return number(RxFFmpegInvoke.probe(path, "v:0", "stream=width"));
            case 3:
                return number(RxFFmpegInvoke.probe(path, null, "format=bit_rate"));
            case 4:
                return number(RxFFmpegInvoke.probe(path, "v:0", "stream=height"));
            case 7:
                Integer fps = rate(RxFFmpegInvoke.probe(path, "v:0", "stream=avg_frame_rate"));
                return fps != null ? fps : rate(RxFFmpegInvoke.probe(path, "v:0", "stream=r_frame_rate"));
            default:
                return null;
        }
    }

    /** Runs cmd (cmd[0] is "ffmpeg") on a worker thread; then listener.onComplete() on exit code 0, from that
     *  thread. */
    public static void b(String[] cmd, com.coder.ffmpeg.a.a listener) {
        List<String> args = new ArrayList<>();
        for (int i = 0; i < cmd.length; i++) {
            if (cmd[i].isEmpty() || (i == 0 && cmd[i].equals("ffmpeg"))) continue;
            args.add(cmd[i]);
        }
        RxFFmpegInvoke.background(() -> {
            int code = RxFFmpegInvoke.ffmpeg(args, 0, null);
            if (listener != null && code == 0) listener.onComplete();
        });
    }

    private static Integer number(String s) {
        try {
            return s == null ? null : (int) Long.parseLong(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // "30000/1001" -> 30; null for "0/0" or unreadable
    private static Integer rate(String s) {
        if (s == null) return null;
        try {
            String[] p = s.split("/");
            double v = p.length == 2 ? Double.parseDouble(p[0]) / Double.parseDouble(p[1]) : Double.parseDouble(s);
            return Double.isNaN(v) || Double.isInfinite(v) || v <= 0 ? null : (int) Math.round(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
