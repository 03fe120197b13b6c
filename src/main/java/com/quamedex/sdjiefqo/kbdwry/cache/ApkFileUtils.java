package com.quamedex.sdjiefqo.kbdwry.cache;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quamedex.sdjiefqo.kbdwry.entity.ApkModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ApkFileUtils {
    /** Target image formats in the order CompressResultActivity maps them: 0, 2 JPEG; 1 PNG; 3 kept as is; 4 WEBP. */
    private static final List<String> IMAGE_FORMATS = Arrays.asList("jpg", "png", "jpeg", "bmp", "webp");
    private static final List<String> VIDEO_FORMATS = Arrays.asList("mp4", "mkv", "avi", "flv", "mov", "3gp");

    /** Name, icon and "version · package" of an APK file; an APK Android cannot parse keeps ApkModel's defaults. */
    public static ApkModel parseApk(String path, Context context) {
        ApkModel model = new ApkModel();
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        if (info == null || info.applicationInfo == null) return model;
        ApplicationInfo app = info.applicationInfo;
        app.sourceDir = path;
        app.publicSourceDir = path;
        model.setAppName(String.valueOf(app.loadLabel(pm)));
        model.setAppDrawable(app.loadIcon(pm));
        model.setApkInfo(" " + model.getAppName() + " v" + info.versionName + " ");
        return model;
    }

    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /** Bit rate text, e.g. 1400000 gives "1.40Mbps". */
    public static String formatBitrate(long bitrate) {
        if (bitrate >= 1_000_000) return String.format(Locale.US, "%.2fMbps", bitrate / 1_000_000f);
        if (bitrate >= 1_000) return String.format(Locale.US, "%.2fKbps", bitrate / 1_000f);
        return bitrate + "bps";
    }

    /** Duration of a video in milliseconds, 0 when it cannot be read. */
    public static long getVideoDuration(String path) {
        return Jni.b.a(path);
    }

    /** Milliseconds as "mm:ss", e.g. 65400 gives "01:05". */
    public static String formatTime(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static List<String> getImageFormats() {
        return new ArrayList<>(IMAGE_FORMATS);
    }

    public static List<String> getVideoFormats() {
        return new ArrayList<>(VIDEO_FORMATS);
    }

    /** Lower-case extension of a path, "" when it has none. */
    public static String getFileFormat(String path) {
        int dot = path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
