/*
 * Runs the similar-photo scan from the home screen on four generated PNGs and checks that only the
 * pair sharing 90% of their pixels forms a group. It then drives selection, a cancelled deletion
 * and a confirmed one. photo builds the test images with controlled differences and modification
 * times. click and find locate views by their visible text, searching a dialog's decor view when
 * given a dialog. The scanner's groups are read through SimilarImageScanner.INSTANCE.
 */
package com.quamedex.sdjiefqo.kbdwry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quamedex.sdjiefqo.kbdwry.activity.ClearResembleActivity;
import com.quamedex.sdjiefqo.kbdwry.activity.MainActivity;
import com.quamedex.sdjiefqo.kbdwry.cache.SimilarImageScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import jzfd.sdjiefqo.kbdwry.R;

/** The scanner keeps its groups for the life of the process, so one test runs the one scan. */
@RunWith(RobolectricTestRunner.class)
public class SimilarPhotosJobTest {

    @Test
    public void groupsNearIdenticalPhotosAndDeletesTheSelectedOne() throws Exception {
        // a and b share 90% of their pixels, c and d exactly half: only more than half counts.
        File a = photo("Pictures/a.png", 1, 0, 4_000_000);
        // Modification times fall from a to d, and the group is expected to list a before b.
        File b = photo("Pictures/b.png", 1, 10, 3_000_000);
        photo("DCIM/c.png", 2, 0, 2_000_000);
        photo("DCIM/d.png", 2, 50, 1_000_000);
        MainActivity main = TestSupport.home();
        main.findViewById(R.id.ib_similar).performClick();
        ClearResembleActivity similar = TestSupport.next(main, ClearResembleActivity.class);
        // The grant-and-scan button on the loading view starts the scan, and its end is seen when
        // the loading view is gone.
        click(similar.findViewById(R.id.loading_view), "授权并扫描");
        RecyclerView groups = similar.findViewById(R.id.recycler_img);
        TestSupport.waitFor("the groups", () -> similar.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        TestSupport.idle(100);
        // c and d share exactly half, so they make no group and one group remains.
        assertEquals(1, SimilarImageScanner.INSTANCE.getModels().size());
        assertEquals(Arrays.asList(a.getPath(), b.getPath()), SimilarImageScanner.INSTANCE.getModels().get(0).getImgs());

        // Delete with nothing selected must open no dialog.
        similar.findViewById(R.id.ib_next).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        // Checking row 0's box selects one photo, a, which is the one deleted later.
        TestSupport.tapInRow(groups, 0, R.id.item_ck);
        assertEquals("1", ((TextView) similar.findViewById(R.id.iv_text_select_num)).getText().toString());
        similar.findViewById(R.id.ib_next).performClick();
        // Cancelling the confirmation leaves a on disk.
        click(ShadowDialog.getLatestDialog(), "取消");
        assertTrue(a.exists());

        similar.findViewById(R.id.ib_next).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The dialog must name the count of selected pictures, 1.
        assertTrue(find(confirm.getWindow().getDecorView(), "确定删除选中的1张图片？") != null);
        click(confirm, "确定");
        TestSupport.waitFor("the deletion", () -> !a.exists());
        assertTrue(b.exists());
        // A confirmed deletion adds 1 to clearResembleCount in the RecordCount preferences.
        assertEquals(1, similar.getSharedPreferences("RecordCount", Context.MODE_PRIVATE).getInt("clearResembleCount", 0));
        // The group keeps its remaining photo.
        assertEquals(Arrays.asList(b.getPath()), SimilarImageScanner.INSTANCE.getModels().get(0).getImgs());
        assertEquals(1, groups.getAdapter().getItemCount());
    }

    /** A 200 x 150 PNG of the seed's pixels with the first percent of its rows changed. */
    private static File photo(String path, int seed, int percent, long modified) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 150; y++) {
            for (int x = 0; x < 200; x++) {
                // Seed and coordinates give each pixel a value. Rows with y × 100 < 150 × percent
                // are bit-inverted: percent 10 means y < 15, which is 15 of 150 rows, and percent
                // 50 means y < 75, which is half. & binds tighter than |, so the value is masked
                // to 24 bits before alpha is forced opaque.
                int base = seed * 0x3f1f7 + x * 31 + y * 7;
                bitmap.setPixel(x, y, 0xff000000 | (y * 100 < 150 * percent ? ~base : base) & 0xffffff);
            }
        }
        File file = TestSupport.storage(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set after the stream has closed, so the write itself does not replace the time.
        file.setLastModified(modified);
        return file;
    }

    /**
     * Finds the view showing the text, then climbs parents until one is clickable, so a label
     * inside a clickable row or button can be named.
     */
    private static void click(Object where, String text) {
        View root = where instanceof Dialog ? ((Dialog) where).getWindow().getDecorView() : (View) where;
        View view = find(root, text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        TestSupport.idle(100);
    }

    /**
     * Depth-first search returning the first match in child order, or null when nothing matches.
     * contentEquals compares the text with any CharSequence.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
