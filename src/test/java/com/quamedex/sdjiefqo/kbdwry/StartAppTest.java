/*
 * Starts MainActivity, records every visible text and app widget id on each of its two pager
 * pages, and saves a rendered PNG of each page under target. It also checks the home page's tool
 * buttons and storage figures. A StatFs registered for the external storage directory supplies the
 * disk numbers the home page shows.
 */
package com.quamedex.sdjiefqo.kbdwry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.quamedex.sdjiefqo.kbdwry.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import jzfd.sdjiefqo.kbdwry.R;

/** Starts the launcher activity as its users do, prints what each tab shows and saves a picture of it. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void mainActivityShowsHomeAndSettingsTabs() throws Exception {
        // Robolectric's StatFs knows no disk: it is given the real one under the emulated shared storage.
        File storage = Environment.getExternalStorageDirectory();
        // Block counts are bytes divided by a 4096-byte block, cast to int; for example, 64 GiB
        // gives 16,777,216 blocks.
        ShadowStatFs.registerStats(storage, (int) (storage.getTotalSpace() / 4096), (int) (storage.getFreeSpace() / 4096),
                (int) (storage.getUsableSpace() / 4096));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle(500);
        List<String> home = show(main, "home");
        assertTrue(home.toString(), home.contains("text: 图片压缩"));
        // All ten tool buttons must exist and be shown.
        assertEquals(10, countTools(main.findViewById(R.id.pager)));
        String total = ((TextView) main.findViewById(R.id.tv_size)).getText().toString();
        // The total must look like 12.34GB: digits, a dot, two decimals and an optional unit
        // letter before B.
        assertTrue(total, total.matches("\\d+\\.\\d\\d[KMGT]?B"));
        assertTrue(((TextView) main.findViewById(R.id.tv_percent)).getText().toString().endsWith("%"));

        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        TestSupport.idle(500);
        List<String> settings = show(main, "settings");
        assertFalse(settings.toString(), settings.contains("text: 图片压缩"));
    }

    private static int countTools(View root) {
        int[] ids = {R.id.ib_img_compress, R.id.ib_video_compress, R.id.ib_format_pic, R.id.ib_format_video, R.id.ib_zip,
                R.id.ib_album, R.id.ib_similar, R.id.ib_clear_shoot, R.id.ib_apks, R.id.ib_temp};
        int n = 0;
        // An id counts only if found and shown, and isShown also requires every ancestor to be
        // visible.
        for (int id : ids) if (root.findViewById(id) != null && root.findViewById(id).isShown()) n++;
        return n;
    }

    /** Prints each visible text and widget id of the screen and saves it as target/screen-<name>.png. */
    private static List<String> show(MainActivity main, String name) throws Exception {
        View root = main.getWindow().getDecorView();
        List<String> lines = new ArrayList<>();
        collect(root, lines);
        System.out.println("== " + name + " tab ==");
        for (String line : lines) System.out.println(line);
        // Draws the decor view into a bitmap of its laid-out size, and the target path is relative
        // to the working directory.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath());
        return lines;
    }

    private static void collect(View view, List<String> lines) {
        // Skips, with its whole subtree, any view not shown or with no visible area on screen.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        // App resources carry package id 0x7f, so framework ids are skipped and
        // getResourceEntryName names the rest.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            lines.add("widget: " + view.getResources().getResourceEntryName(view.getId()) + " (" + view.getClass().getSimpleName() + ")");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), lines);
        }
    }
}
