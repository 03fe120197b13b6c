package com.quamedex.sdjiefqo.kbdwry;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The application Robolectric runs the tests with (it picks Test + the manifest's class). Robolectric puts the public
 * folders (DCIM, Pictures, ...) and the app's external files outside the shared storage root it reports; here the root
 * is their parent, as on a device.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath());
        super.onCreate();
    }
}
