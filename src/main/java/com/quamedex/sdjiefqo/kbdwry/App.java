package com.quamedex.sdjiefqo.kbdwry;

import android.app.Application;
import android.os.Environment;

import java.io.File;

/**
 * The Application. Holds the app-wide context and the folders the tools read from and write to.
 */
public class App extends Application {
    private static App context;

    public static App getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    /**
     * 1: the camera's screenshot folder (DCIM/Screenshots), 2: the system one (Pictures/Screenshots).
     */
    public String getSystemScreenshotPath(int type) {
        String parent = type == 1 ? Environment.DIRECTORY_DCIM : Environment.DIRECTORY_PICTURES;
        return new File(Environment.getExternalStoragePublicDirectory(parent), "Screenshots").getAbsolutePath();
    }

    /** Work folder for previews. */
    public String getMediaDir() {
        return workDir("media");
    }

    /** Work folder for video outputs (crops, compressions, conversions). */
    public String getVideoDir() {
        return workDir("video");
    }

    /** Work folder for image outputs. */
    public String getImageDir() {
        return workDir("image");
    }

    /** Where the zip tool saves its archives. */
    public String getSavePath() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getString(R.string.app_name));
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    private String workDir(String name) {
        File dir = new File(getExternalFilesDir(null), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
