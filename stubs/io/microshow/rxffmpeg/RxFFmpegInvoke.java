package io.microshow.rxffmpeg;

// Stands in for RxFFmpeg's RxFFmpegInvoke (the bundled FFmpeg). Hands on to Debian's /usr/bin/ffmpeg and
// /usr/bin/ffprobe: it holds the one process runner all ffmpeg stand-ins use (Jni.b, com.coder.ffmpeg.jni.a,
// d.c, com.vincent.videocompressor.h_2), and exit() stops the processes still running.

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;

public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private static final Set<Process> RUNNING = new HashSet<>();

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    /** Stops every process started through run() that is still running (their callers then see a failure). */
    public void exit() {
        synchronized (RUNNING) {
            for (Process p : RUNNING) p.destroyForcibly();
        }
    }

    /** Runs cmd (stderr merged into stdout), hands each output line to lines (may be null) and waits.
     *  Returns the exit code, -1 when it cannot start. */
    public static int run(List<String> cmd, Consumer<String> lines) {
        Process p;
        try {
            synchronized (RUNNING) {
                p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
                RUNNING.add(p);
            }
        } catch (IOException e) {
            return -1;
        }
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            p.getOutputStream().close();
            for (String line; (line = r.readLine()) != null; ) if (lines != null) lines.accept(line);
            return p.waitFor();
        } catch (IOException | InterruptedException e) {
            return -1;
        } finally {
            if (p.isAlive()) p.destroyForcibly();
            synchronized (RUNNING) {
                RUNNING.remove(p);
            }
        }
    }

    /** Runs `ffmpeg -nostdin -hide_banner -v error -nostats -progress pipe:1 args...`. progress (may be null) gets
     *  0..1, ffmpeg's out_time against durationMs (only when durationMs > 0). Returns the exit code, -1 when it
     *  cannot start. */
    public static int ffmpeg(List<String> args, long durationMs, DoubleConsumer progress) {
        List<String> cmd = new ArrayList<>(Arrays.asList("/usr/bin/ffmpeg", "-nostdin", "-hide_banner", "-v", "error",
                "-nostats", "-progress", "pipe:1"));
        cmd.addAll(args);
        return run(cmd, line -> {
            if (line.startsWith("out_time_us=") && durationMs > 0 && progress != null) {
                try {
                    long us = Long.parseLong(line.substring(12).trim());
                    progress.accept(Math.max(0, Math.min(1, us / 1000.0 / durationMs)));
                } catch (NumberFormatException ignored) {
                    // "N/A" before the first frame
                }
            }
        });
    }

    /** One value from `ffprobe -v error [-select_streams stream] -show_entries entries -of default=nw=1:nk=1 path`:
     *  its first line, null when ffprobe fails or the value is missing / N/A. */
    public static String probe(String path, String stream, String entries) {
        List<String> cmd = new ArrayList<>(Arrays.asList("/usr/bin/ffprobe", "-v", "error"));
        if (stream != null) cmd.addAll(Arrays.asList("-select_streams", stream));
        cmd.addAll(Arrays.asList("-show_entries", entries, "-of", "default=nw=1:nk=1", path));
        List<String> out = new ArrayList<>();
        if (run(cmd, out::add) != 0) return null;
        for (String s : out) {
            s = s.trim();
            if (!s.isEmpty()) return s.equals("N/A") ? null : s;
        }
        return null;
    }

    /** The encoder flags for an output file: H.264 (libx264, yuv420p)/AAC. */
    public static List<String> encodeArgs() {
        return Arrays.asList("-c:v", "libx264", "-preset", "veryfast", "-pix_fmt", "yuv420p", "-c:a", "aac");
    }

    /** Runs job on a new worker thread. */
    public static void background(Runnable job) {
        new Thread(job, "ffmpeg-job").start();
    }
}
