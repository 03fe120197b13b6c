/*
 * Tests the zip screen, opened from home, that packs the selected list items into one archive
 * under App's save path. openAndSelect ticks the first count rows and then removes the last one
 * again from the selection strip. confirm types a name into the input dialog, reopening it through
 * the next button only when it is not already showing. The cases are a name that is already taken,
 * a successful archive holding just the chosen files, an empty selection, a selected file that
 * vanishes, and the quoting of CommandBuilder's 7z command.
 */
package com.quamedex.sdjiefqo.kbdwry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.quamedex.sdjiefqo.kbdwry.activity.MainActivity;
import com.quamedex.sdjiefqo.kbdwry.activity.ZipActivity;
import com.quamedex.sdjiefqo.kbdwry.cache.CommandBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jzfd.sdjiefqo.kbdwry.R;

@RunWith(RobolectricTestRunner.class)
public class ZipJobTest {

    @Test
    public void homeToZipScreenArchivesTheSelectedFiles() throws Exception {
        // The space in the name checks that a path with a space reaches the archive whole.
        File first = TestSupport.image("Pictures/a b.jpg", Bitmap.CompressFormat.JPEG, 1);
        File second = TestSupport.image("DCIM/c.png", Bitmap.CompressFormat.PNG, 2);
        File third = TestSupport.image("DCIM/not chosen.png", Bitmap.CompressFormat.PNG, 3);
        // The list shows the newest first.
        first.setLastModified(3_000_000);
        second.setLastModified(2_000_000);
        third.setLastModified(1_000_000);
        // With three rows selected and the last, the oldest "not chosen", removed again, only
        // first and second remain.
        ZipActivity zip = openAndSelect(3);
        // A taken.zip made beforehand in the save path makes the name "taken" hit the duplicate
        // check, since the name typed in the dialog gets ".zip" added.
        assertTrue(new File(App.getContext().getSavePath(), "taken.zip").createNewFile());
        confirm(zip, "taken");
        assertEquals("已存在相同名称文件~", ShadowToast.getTextOfLatestToast());

        // The same selection is reused with a free name; confirm reopens the dialog only if the
        // refusal closed it.
        confirm(zip, "photos");
        TestSupport.waitFor("the archive", zip::isFinishing);
        assertEquals("压缩成功", ShadowToast.getTextOfLatestToast());
        try (ZipFile archive = new ZipFile(new File(App.getContext().getSavePath(), "photos.zip"))) {
            // Two entries: the third image stayed out.
            assertEquals(2, archive.size());
            for (File file : new File[]{first, second}) {
                // Entries carry only the file name, without the folder.
                ZipEntry entry = archive.getEntry(file.getName());
                assertArrayEquals(Files.readAllBytes(file.toPath()), archive.getInputStream(entry).readAllBytes());
            }
        }
    }

    @Test
    public void emptySelectionIsRefusedAndAFailingArchiveSaysSo() throws Exception {
        File gone = TestSupport.image("Pictures/a.jpg", Bitmap.CompressFormat.JPEG, 1);
        TestSupport.image("Pictures/b.jpg", Bitmap.CompressFormat.JPEG, 2);
        // Zero rows are ticked, so the next button below has nothing to pack.
        ZipActivity zip = openAndSelect(0);
        zip.findViewById(R.id.ib_next).performClick();
        assertEquals("请选择文件", ShadowToast.getTextOfLatestToast());
        TestSupport.tapInRow(zip.findViewById(R.id.recycler_list_file), 0, R.id.iv_item_show_image);
        TestSupport.tapInRow(zip.findViewById(R.id.recycler_list_file), 1, R.id.iv_item_show_image);
        // The file is deleted after it was selected, so the selection holds a path that no longer
        // exists when the archive runs.
        assertTrue(gone.delete());
        confirm(zip, "broken");
        // The archive runs in the background, so the test waits for the failure toast instead of
        // reading it at once.
        TestSupport.waitFor("the failure", () -> "压缩文件中有不支持压缩文件".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the screen stays open, so the user can change the selection.
        assertFalse(zip.isFinishing());
    }

    @Test
    public void commandQuotesEveryPathOnItsOwn() {
        // ZipActivity joins the selected paths this way.
        String sources = "' '/sd/a b.jpg' '/sd/c.png";
        // Each path comes with a quote, a space and a quote in front. Put after the quoted archive
        // path, with one final quote added, every path ends up in its own single quotes, including
        // "a b.jpg".
        assertEquals("7z a -tzip '/save/n.zip' '/sd/a b.jpg' '/sd/c.png'", CommandBuilder.INSTANCE.buildCommand(sources, "/save/n.zip", "zip"));
    }

    /** Home tab's zip button, then taps the first count files of the list. */
    private static ZipActivity openAndSelect(int count) {
        MainActivity main = TestSupport.home();
        main.findViewById(R.id.ib_zip).performClick();
        ZipActivity zip = TestSupport.next(main, ZipActivity.class);
        RecyclerView list = zip.findViewById(R.id.recycler_list_file);
        // More than one row is awaited because every test here makes at least two images.
        TestSupport.waitFor("the files", () -> list.getAdapter().getItemCount() > 1);
        TestSupport.idle(100);
        for (int i = 0; i < count; i++) TestSupport.tapInRow(list, i, R.id.iv_item_show_image);
        if (count > 0) {
            // The last one is taken off again with the strip's delete button.
            TestSupport.tapInRow(zip.findViewById(R.id.iv_select_pic_list), count - 1, R.id.iv_select_delete);
            // The counter follows the strip: selecting three and removing one shows "2".
            assertEquals(String.valueOf(count - 1), ((android.widget.TextView) zip.findViewById(R.id.iv_text_select_num)).getText().toString());
        }
        return zip;
    }

    /** Confirms the selection and enters name in the name dialog. */
    private static void confirm(ZipActivity zip, String name) {
        // The dialog may still be open after a refused name; next is tapped only when the latest
        // dialog is not a showing InputDialog.
        if (!(ShadowDialog.getLatestDialog() instanceof com.quamedex.sdjiefqo.kbdwry.view.InputDialog)
                || !ShadowDialog.getLatestDialog().isShowing()) {
            zip.findViewById(R.id.ib_next).performClick();
            TestSupport.idle(100);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText(name);
        // Sure takes the name, and either starts the archive or shows the duplicate toast.
        dialog.findViewById(R.id.btn_sure).performClick();
        TestSupport.idle(100);
    }
}
