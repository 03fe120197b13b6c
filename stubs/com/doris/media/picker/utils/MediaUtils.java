package com.doris.media.picker.utils;

// Stands in for the media picker's loader (com.doris.media.picker.utils.MediaUtils; the callers'
// obfuscated com.doris.media.picker.b.d_2). Finds media for real by walking shared storage
// (Environment.getExternalStorageDirectory()), reads durations with Jni.b (ffprobe), deletes and
// saves files on disk and tells the MediaStore through MediaScannerConnection.

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.doris.media.picker.model.MediaModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MediaUtils {

    /** Receives the media found, newest first, on the thread that asked. */
    public interface Callback {
        void onResult(ArrayList<MediaModel> list);
    }

    private static final Set<String> IMAGE = new HashSet<>(Arrays.asList("jpg", "jpeg", "png", "webp", "gif", "bmp", "heic"));
    private static final Set<String> VIDEO = new HashSet<>(Arrays.asList("mp4", "3gp", "mkv", "mov", "avi", "webm", "flv", "ts", "m4v"));
    private static final Set<String> AUDIO = new HashSet<>(Arrays.asList("mp3", "aac", "m4a", "wav", "flac", "ogg", "amr"));

    /** Images of shared storage. Blocks for the walk: call it from a worker thread. */
    public static void i(Context context, Callback callback) {
        callback.onResult(scan(null, 1 << 1, null, 0, 0, null));
    }

    /** Videos of shared storage. */
    public static void k(Context context, Callback callback) {
        callback.onResult(scan(null, 1 << 2, null, 0, 0, null));
    }

    /** Audio files of shared storage. */
    public static void g(Context context, Callback callback) {
        callback.onResult(scan(null, 1 << 3, null, 0, 0, null));
    }

    /** Images and videos of shared storage. */
    public static void loadMedia(Context context, Callback callback) {
        callback.onResult(scan(null, 1 << 1 | 1 << 2, null, 0, 0, null));
    }

    /**
     * Images under dir (and its sub-folders).
     *
     * @param extensions   file extensions to keep (without the dot, any case); null keeps every image extension
     * @param minSize      smallest size in bytes to keep; 0 = no bound
     * @param maxSize      largest size in bytes to keep; 0 = no bound
     * @param dir          the folder to list; null = the whole of shared storage
     * @param nameContains keep only files whose name contains this text; null = any name
     */
    public static void loadMedia(Context context, String[] extensions, long minSize, long maxSize, String dir,
                                 String nameContains, Callback callback) {
        Set<String> exts = null;
        if (extensions != null) {
            exts = new HashSet<>();
            for (String e : extensions) exts.add(e.toLowerCase(Locale.ROOT));
        }
        callback.onResult(scan(dir == null ? null : new File(dir), 1 << 1, exts, minSize, maxSize, nameContains));
    }

    /** Deletes the media file and tells the MediaStore; true when it was deleted. */
    public static boolean c(Context context, String path) {
        if (path == null || !new File(path).delete()) return false;
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
        return true;
    }

    /**
     * Copies the file into the public Movies (videos) or Pictures (anything else) folder under a
     * name not yet taken there, and has the MediaStore scan it. Returns the new path, or null when
     * the file is missing or cannot be copied.
     */
    public static String m(Context context, String path) {
        File src = path == null || path.isEmpty() ? null : new File(path);
        if (src == null || !src.isFile()) return null;
        String name = src.getName();
        String ext = extension(name);
        File dir = Environment.getExternalStoragePublicDirectory(
                VIDEO.contains(ext) ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String suffix = dot > 0 ? name.substring(dot) : "";
        File dest = new File(dir, name);
        for (int n = 1; dest.exists(); n++) dest = new File(dir, base + "_" + n + suffix);
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[64 * 1024];
            for (int r; (r = in.read(buf)) != -1; ) out.write(buf, 0, r);
        } catch (IOException e) {
            dest.delete();
            return null;
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{dest.getPath()}, null, null);
        return dest.getPath();
    }

    /** Walks root (null = shared storage), keeping the types in typeMask (bit 1 image, 2 video, 3 audio). */
    private static ArrayList<MediaModel> scan(File root, int typeMask, Set<String> exts, long minSize, long maxSize,
                                              String nameContains) {
        File storage = Environment.getExternalStorageDirectory();
        if (root == null) root = storage;
        ArrayList<MediaModel> out = new ArrayList<>();
        walk(root, root.equals(storage), typeMask, exts, minSize, maxSize, nameContains, out);
        Collections.sort(out, (a, b) -> Long.compare(b.getLastModifed(), a.getLastModifed()));
        return out;
    }

    private static void walk(File dir, boolean top, int typeMask, Set<String> exts, long minSize, long maxSize,
                             String nameContains, List<MediaModel> out) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            String name = f.getName();
            if (name.startsWith(".")) continue;
            if (f.isDirectory()) {
                if (!(top && name.equals("Android"))) {
                    walk(f, false, typeMask, exts, minSize, maxSize, nameContains, out);
                }
                continue;
            }
            String ext = extension(name);
            int type = IMAGE.contains(ext) ? 1 : VIDEO.contains(ext) ? 2 : AUDIO.contains(ext) ? 3 : 0;
            if (type == 0 || (typeMask & 1 << type) == 0) continue;
            if (exts != null && !exts.contains(ext)) continue;
            long size = f.length();
            if ((minSize > 0 && size < minSize) || (maxSize > 0 && size > maxSize)) continue;
            if (nameContains != null && !name.contains(nameContains)) continue;
            String path = f.getAbsolutePath();
            out.add(new MediaModel(path, name, size, f.lastModified(), type, type == 1 ? 0 : Jni.b.a(path)));
        }
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
