package d;

// Stands in for the video editor's command runner (d.c). Hands on to Debian's ffmpeg through
// io.microshow.rxffmpeg.RxFFmpegInvoke; every job runs on a worker thread and calls its listener from there.

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class c {
    /** The output file of a job. */
    public static class c_2 {
        final String path;

        public c_2(String outPath) {
            path = outPath;
        }
    }

    /** Runs `ffmpeg -y <cmd>` (cmd: arguments split at spaces), with progress 0..1 against durationMs. */
    public static void c(String cmd, long durationMs, e_2 listener) {
        List<String> args = new ArrayList<>();
        args.add("-y");
        for (String s : cmd.trim().split("\\s+")) if (!s.isEmpty()) args.add(s);
        start(args, durationMs, listener);
    }

    /** Trims video to its clip range (frame-accurate: re-encoded) into output's path. */
    public static void a(d_2 video, c_2 output, e_2 listener) {
        List<String> args = new ArrayList<>(Arrays.asList("-y"));
        long durationMs;
        if (video.start >= 0 && video.duration > 0) {
            args.addAll(Arrays.asList("-ss", String.valueOf(video.start), "-i", video.path,
                    "-t", String.valueOf(video.duration)));
            durationMs = (long) (video.duration * 1000);
        } else {
            args.addAll(Arrays.asList("-i", video.path));
            durationMs = Jni.b.a(video.path);
        }
        args.addAll(RxFFmpegInvoke.encodeArgs());
        args.addAll(Arrays.asList("-sn", "-dn", output.path));
        start(args, durationMs, listener);
    }

    private static void start(List<String> args, long durationMs, e_2 listener) {
        RxFFmpegInvoke.background(() -> {
            int code = RxFFmpegInvoke.ffmpeg(args, durationMs, f -> listener.onProgress((float) f));
            if (code == 0) {
                listener.onProgress(1f);
                listener.onSuccess();
            } else {
                listener.a();
            }
        });
    }
}
