package com.quamedex.sdjiefqo.kbdwry.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.UUID;

public class FileUtils {

    /** Deletes the file; a null or missing path does nothing. */
    public static boolean deleteFile(String path) {
        if (path == null || path.isEmpty()) return false;
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /** Bytes of a file, or of everything in a folder; 0 when it does not exist. */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) size += getFileSize(child);
        }
        return size;
    }

    /** Size text with two decimals in the largest unit that keeps it at 1 or more, e.g. 1536 gives "1.50KB". */
    public static String formatSize(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("0.00").format(value) + units[unit];
    }

    /** A new unique file name without extension. */
    public static String generateName() {
        return System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8);
    }

    public static boolean copyFile(String src, String dest) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Deletes everything inside the folder and keeps the folder. */
    public static void clearDir(String path) {
        File[] children = new File(path).listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) clearDir(child.getPath());
            child.delete();
        }
    }
}
