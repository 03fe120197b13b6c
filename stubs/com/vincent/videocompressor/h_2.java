package com.vincent.videocompressor;

// Stands in for VideoCompressor's compressor (com.vincent.videocompressor.h_2). Hands on to Debian's ffmpeg
// through io.microshow.rxffmpeg.RxFFmpegInvoke: a real H.264/AAC re-encode at a lower bitrate and resolution.

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class h_2 {
    public interface a {
        void onStart();

        /** percent is 0..100. */
        void onProgress(float percent);

        void onSuccess();

        /** The compression failed. */
        void a();
    }

    // A file without a picture fails (-map 0:v:0). Scale of the picture for the quality grid 超清, 高清, 标准, 流畅
    private static final double[] SCALE = {1, 0.75, 0.5, 0.35};

    /** Compresses src into dst on a worker thread: video bitrate = source video bitrate x quality, picture
     *  scaled by level (0..3), audio re-encoded (at most 128 kbit/s). onStart, onSuccess and a() come on the
     *  main thread when there is an Android main looper (as the library's AsyncTask did), onProgress from the
     *  worker thread. */
    public static void a(String src, String dst, int level, float quality, a callback) {
        RxFFmpegInvoke.background(() -> {
            onMain(callback::onStart);
            long videoBits = bits(RxFFmpegInvoke.probe(src, "v:0", "stream=bit_rate"));
            long audioBits = bits(RxFFmpegInvoke.probe(src, "a:0", "stream=bit_rate"));
            if (videoBits <= 0) {
                // containers like mkv keep no per-stream bitrate: take the whole file's minus the audio's
                videoBits = bits(RxFFmpegInvoke.probe(src, null, "format=bit_rate")) - Math.max(audioBits, 0);
            }
            double f = SCALE[Math.max(0, Math.min(SCALE.length - 1, level))];
            List<String> args = new ArrayList<>(Arrays.asList("-y", "-i", src, "-map", "0:v:0", "-map", "0:a:0?",
                    "-vf", "scale=trunc(iw*" + f + "/2)*2:trunc(ih*" + f + "/2)*2"));
            args.addAll(RxFFmpegInvoke.encodeArgs());
            if (videoBits > 0) {
                long target = Math.max(8000, (long) (videoBits * quality));
                args.addAll(Arrays.asList("-b:v", String.valueOf(target), "-maxrate", String.valueOf(target),
                        "-bufsize", String.valueOf(2 * target)));
            } else {
                args.addAll(Arrays.asList("-crf", "30"));
            }
            args.addAll(Arrays.asList("-b:a", String.valueOf(audioBits > 0 ? Math.min(audioBits, 128000) : 128000),
                    dst));
            int code = RxFFmpegInvoke.ffmpeg(args, Jni.b.a(src), p -> callback.onProgress((float) (p * 100)));
            if (code == 0) {
                callback.onProgress(100f);
                onMain(callback::onSuccess);
            } else {
                new File(dst).delete();
                onMain(callback::a);
            }
        });
    }

    private static long bits(String s) {
        try {
            return s == null ? -1 : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // Posts to Android's main looper when there is one; on a plain JVM runs at once.
    private static void onMain(Runnable r) {
        try {
            android.os.Looper main = android.os.Looper.getMainLooper();
            if (main != null) {
                new android.os.Handler(main).post(r);
                return;
            }
        } catch (LinkageError noAndroid) {
            // no android.os classes on the class path
        }
        r.run();
    }
}
