package com.quamedex.sdjiefqo.kbdwry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quamedex.sdjiefqo.kbdwry.activity.MainActivity;
import com.quamedex.sdjiefqo.kbdwry.activity.SelectMediaActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

import jzfd.sdjiefqo.kbdwry.R;

/** What the job tests share: real media files on the emulated shared storage, screens, the main looper. */
public final class TestSupport {

    /** Runs the main looper for ms of its clock. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds, giving background threads real time; fails after 60 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Grants or refuses the app all-files access, the storage permission it asks for. */
    public static void storageAccess(boolean granted) {
        App app = (App) RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("emulated");
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                app.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** A real H.264 clip of the given length made by ffmpeg, with an AAC sine tone when audio is set. */
    public static File video(String path, int seconds, boolean audio) throws Exception {
        File file = storage(path);
        java.util.List<String> cmd = new java.util.ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y", "-f", "lavfi",
                "-i", "testsrc=duration=" + seconds + ":size=320x240:rate=25"));
        if (audio) cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=duration=" + seconds, "-c:a", "aac"));
        cmd.addAll(Arrays.asList("-c:v", "libx264", "-pix_fmt", "yuv420p", file.getPath()));
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        return file;
    }

    /** What ffprobe prints for the entries (e.g. "format=duration", "stream=codec_type"), one value a line. */
    public static String probe(File file, String entries) throws Exception {
        java.lang.Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", file.getPath())
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return out;
    }

    public static void clearDir(String dir) {
        File[] files = new File(dir).listFiles();
        if (files != null) for (File file : files) file.delete();
    }

    /** Magic bytes of a file: "JPEG", "PNG", "WEBP" or "other". */
    public static String header(File file) throws IOException {
        byte[] b = new byte[12];
        try (java.io.FileInputStream in = new java.io.FileInputStream(file)) {
            in.read(b);
        }
        if ((b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "JPEG";
        if ((b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "PNG";
        if (b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F' && b[8] == 'W' && b[9] == 'E') return "WEBP";
        return "other";
    }

    public static File storage(String path) {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        return file;
    }

    /** A real w x h picture of random blocks (seeded), encoded as format at quality 95. */
    public static File image(String path, Bitmap.CompressFormat format, int seed) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        Random random = new Random(seed);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                bitmap.setPixel(x, y, 0xff000000 | ((x * 255 / 320) << 16) | ((y * 255 / 240) << 8) | random.nextInt(256));
            }
        }
        File file = storage(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 95, out);
        }
        return file;
    }

    /** The launcher screen, with all-files access granted. */
    public static MainActivity home() {
        storageAccess(true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Taps the home tab's button, waits for the picker to list that many files, picks the rows (several: in
     * multi-select mode) and hands the pick back to the home tab. Returns the picker.
     */
    public static SelectMediaActivity pick(MainActivity main, int button, int listed, int... rows) {
        main.findViewById(button).performClick();
        idle(100);
        SelectMediaActivity picker = next(main, SelectMediaActivity.class);
        RecyclerView grid = picker.findViewById(R.id.recycler_list_file);
        waitFor("the media", () -> grid.getAdapter().getItemCount() == listed);
        idle(100);
        if (rows.length > 1) {
            picker.findViewById(R.id.ib_slt_more).performClick();
            idle(300);
        }
        for (int row : rows) tapInRow(grid, row, R.id.iv_item_show_image);
        picker.findViewById(R.id.ib_next).performClick();
        returnResult(main, picker);
        return picker;
    }

    /** The screen the activity started last, created from the intent it was started with. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the result that child finished with back to from, as the system does for a launcher. */
    public static void returnResult(Activity from, Activity child) {
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle(100);
    }

    /** Taps the row at position of the list, or the view with id in it (id 0: the row itself). */
    public static void tapInRow(RecyclerView list, int position, int id) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? row : row.findViewById(id)).performClick();
        idle(50);
    }
}
