/*
 * Drives the clean-up screens end to end under Robolectric and checks both the on-screen selection
 * counter and which files remain on disk after the delete button. Test photos are written to
 * shared storage with falling modification times, so array index i matches list row i. Each screen
 * is either reached from the home activity through TestSupport.next or built directly with
 * Robolectric. The album test also presses ib_slt_more repeatedly. The screenshot test covers an
 * empty selection and a preselection passed in by intent. The third test walks three list screens
 * through the missing-storage-access path and back to a loaded, empty list.
 */
package com.quamedex.sdjiefqo.kbdwry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quamedex.sdjiefqo.kbdwry.activity.ClearApksActivity;
import com.quamedex.sdjiefqo.kbdwry.activity.ClearBigFileActivity;
import com.quamedex.sdjiefqo.kbdwry.activity.ClearScreenshotsActivity;
import com.quamedex.sdjiefqo.kbdwry.activity.MainActivity;
import com.quamedex.sdjiefqo.kbdwry.activity.SelectMediaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import jzfd.sdjiefqo.kbdwry.R;

@RunWith(RobolectricTestRunner.class)
public class CleanUpJobTest {

    @Test
    public void albumCleanUpDeletesTheSelectedPhotos() throws Exception {
        File[] photos = photos("Pictures/a.jpg", "Pictures/b.jpg", "DCIM/c.jpg");
        MainActivity main = TestSupport.home();
        main.findViewById(R.id.ib_album).performClick();
        SelectMediaActivity album = TestSupport.next(main, SelectMediaActivity.class);
        RecyclerView grid = album.findViewById(R.id.recycler_list_file);
        // All three files must be listed before any row is tapped, and the short idle gives the
        // screen time after the list fills.
        TestSupport.waitFor("the photos", () -> grid.getAdapter().getItemCount() == 3);
        TestSupport.idle(100);

        album.findViewById(R.id.ib_slt_more).performClick();
        // Taps the image of every row, which the counter must then report as 3 selected.
        for (int i = 0; i < 3; i++) TestSupport.tapInRow(grid, i, R.id.iv_item_show_image);
        assertEquals("3", count(album));
        // A second press of ib_slt_more drops the counter to 1 and hides iv_select_pic_list, and a
        // third press shows it again.
        album.findViewById(R.id.ib_slt_more).performClick();
        TestSupport.idle(300);
        assertEquals("1", count(album));
        assertEquals(View.GONE, album.findViewById(R.id.iv_select_pic_list).getVisibility());
        album.findViewById(R.id.ib_slt_more).performClick();
        TestSupport.idle(300);
        assertEquals(View.VISIBLE, album.findViewById(R.id.iv_select_pic_list).getVisibility());
        // With newest-first order, row 2 is c.jpg, and the files deleted below are photos[0] and
        // photos[2], so at this point the selection is rows 0 and 2.
        TestSupport.tapInRow(grid, 2, R.id.iv_item_show_image);
        assertEquals("2", count(album));

        // The test waits for the success toast, then for the grid to reload down to b.jpg, the
        // only file left untouched.
        album.findViewById(R.id.ib_next).performClick();
        TestSupport.waitFor("the clean-up", () -> "清理成功~".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitFor("the reload", () -> grid.getAdapter().getItemCount() == 1);
        assertFalse(photos[0].exists());
        assertTrue(photos[1].exists());
        assertFalse(photos[2].exists());
        // The deleted photos are no longer selected.
        TestSupport.tapInRow(grid, 0, R.id.iv_item_show_image);
        assertEquals("1", count(album));
    }

    @Test
    public void screenshotCleanUpDeletesTheSelectedScreenshots() throws Exception {
        // Four files are written, but only the three under a Screenshots folder are expected in
        // the list, and Pictures/d.jpg must survive the clean-up.
        File[] shots = photos("DCIM/Screenshots/a.jpg", "DCIM/Screenshots/b.jpg", "Pictures/Screenshots/c.jpg", "Pictures/d.jpg");
        MainActivity main = TestSupport.home();
        main.findViewById(R.id.ib_clear_shoot).performClick();
        ClearScreenshotsActivity screenshots = TestSupport.next(main, ClearScreenshotsActivity.class);
        RecyclerView grid = screenshots.findViewById(R.id.recycler_list_file);
        TestSupport.waitFor("the screenshots", () -> grid.getAdapter().getItemCount() == 3);
        TestSupport.idle(100);
        // Pressing delete with nothing selected must only raise the please-select-a-file toast.
        screenshots.findViewById(R.id.ib_next).performClick();
        assertEquals("请选择文件", ShadowToast.getTextOfLatestToast());

        // In newest-first order rows 0 and 2 are a.jpg and c.jpg, the two files asserted deleted
        // below.
        TestSupport.tapInRow(grid, 0, R.id.iv_item_show_image);
        TestSupport.tapInRow(grid, 2, R.id.iv_item_show_image);
        assertEquals("2", count(screenshots));
        screenshots.findViewById(R.id.ib_next).performClick();
        TestSupport.waitFor("the reload", () -> grid.getAdapter().getItemCount() == 1);
        assertFalse(shots[0].exists());
        assertTrue(shots[1].exists());
        assertFalse(shots[2].exists());
        assertTrue(shots[3].exists());

        // A preselection passed in is selected whole.
        Intent preselect = new Intent().putParcelableArrayListExtra("DATA", new java.util.ArrayList<>(Arrays.asList(
                new com.doris.media.picker.model.MediaModel(shots[1].getPath(), "b.jpg", shots[1].length(), 0, 1, 0))));
        // A fresh screen gets the surviving b.jpg in its DATA extra, so it lists one row, and that
        // row's index label reading 1 shows it is selected.
        ClearScreenshotsActivity again = Robolectric.buildActivity(ClearScreenshotsActivity.class, preselect).setup().get();
        RecyclerView list = again.findViewById(R.id.recycler_list_file);
        TestSupport.waitFor("the screenshots", () -> list.getAdapter().getItemCount() == 1);
        TestSupport.idle(100);
        assertEquals("1", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_tv_index)).getText().toString());
    }

    @Test
    public void withoutStorageTheEmptyViewAsksAndLoadsOnceGranted() throws Exception {
        // For each of three screen types, storage access is turned off and the list's empty layout
        // is clicked. This must start the system all-files-access settings screen. Access is then
        // turned on and a cancelled result is delivered, and the screen is still expected to
        // reload and show ll_no_data.
        for (Class<? extends Activity> type : Arrays.asList(ClearScreenshotsActivity.class, ClearApksActivity.class, ClearBigFileActivity.class)) {
            TestSupport.storageAccess(false);
            Activity screen = Robolectric.buildActivity(type).setup().get();
            RecyclerView list = screen.findViewById(R.id.recycler_list_file);
            TestSupport.idle(100);
            // The list's empty layout holds the view that asks.
            ((android.view.ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
            TestSupport.idle(100);
            Intent settings = shadowOf(screen).getNextStartedActivity();
            assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());

            TestSupport.storageAccess(true);
            // The result code is RESULT_CANCELED, so the expected reload follows only from access
            // being switched on just before.
            shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null);
            TestSupport.waitFor("the empty result", () -> screen.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
            // Only the screenshot screen is also checked to hide its sort row and its selection
            // bar when the list is empty.
            if (type == ClearScreenshotsActivity.class) {
                assertEquals(View.GONE, screen.findViewById(R.id.ll_sort).getVisibility());
                assertEquals(View.GONE, screen.findViewById(R.id.layout_sel_data).getVisibility());
            }
        }
    }

    /**
     * Writes one JPEG per path through TestSupport.image, passing i as its third argument, and
     * returns the files in the given order.
     */
    private static File[] photos(String... paths) throws Exception {
        File[] files = new File[paths.length];
        for (int i = 0; i < paths.length; i++) {
            // Times step down by 1,000,000 ms from 10,000,000, so the first path is the newest:
            // 10,000,000, then 9,000,000, then 8,000,000.
            files[i] = TestSupport.image(paths[i], Bitmap.CompressFormat.JPEG, i);
            // The lists show the newest first.
            files[i].setLastModified(10_000_000L - i * 1000_000L);
        }
        return files;
    }

    /**
     * Reads the selection counter, iv_text_select_num, exactly as the screen displays it.
     */
    private static String count(Activity screen) {
        return ((TextView) screen.findViewById(R.id.iv_text_select_num)).getText().toString();
    }
}
