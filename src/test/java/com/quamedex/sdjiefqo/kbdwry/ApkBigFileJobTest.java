package com.quamedex.sdjiefqo.kbdwry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quamedex.sdjiefqo.kbdwry.activity.ClearApksActivity;
import com.quamedex.sdjiefqo.kbdwry.activity.ClearBigFileActivity;
import com.quamedex.sdjiefqo.kbdwry.activity.MainActivity;
import com.quamedex.sdjiefqo.kbdwry.cache.ApkFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

import jzfd.sdjiefqo.kbdwry.R;

@RunWith(RobolectricTestRunner.class)
public class ApkBigFileJobTest {

    @Test
    public void apkCleanUpListsThePackagesAndDeletesTheSelectedOne() throws Exception {
        File kept = file("Download/old.apk", 2048, 1_000_000);
        File deleted = file("Documents/sub/new.APK", 1024, 2_000_000);
        file("Download/.hidden/h.apk", 10, 0);
        file("Android/data/x/a.apk", 10, 0);
        file("Download/notes.txt", 10, 0);
        ClearApksActivity apks = open(R.id.ib_apks, ClearApksActivity.class);
        RecyclerView list = apks.findViewById(R.id.recycler_list_file);
        TestSupport.waitFor("the packages", () -> list.getAdapter().getItemCount() == 2);
        apks.findViewById(R.id.ll_sort).performClick();
        TestSupport.idle(100);
        // Oldest first; a package Android cannot parse shows its date and size only.
        assertEquals(ApkFileUtils.formatDate(1_000_000) + "2.00KB", rowText(list, 0, R.id.item_tv_info));
        assertEquals("new.APK", rowText(list, 1, R.id.item_tv_name));

        apks.findViewById(R.id.ib_next).performClick();
        assertEquals("请选择需删除的安装包~", ShadowToast.getTextOfLatestToast());
        TestSupport.tapInRow(list, 1, 0);
        assertEquals("1", ((TextView) apks.findViewById(R.id.iv_text_select_num)).getText().toString());
        apks.findViewById(R.id.ib_next).performClick();
        TestSupport.waitFor("the clean-up", () -> "清理成功~".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(deleted.exists());
        assertTrue(kept.exists());
    }

    @Test
    public void bigFileCleanUpListsImagesOver1_5MiBAndVideosOver10MiB() throws Exception {
        File bigImage = padded(TestSupport.image("Pictures/big.jpg", Bitmap.CompressFormat.JPEG, 1), 1_600_000);
        padded(TestSupport.image("Pictures/small.jpg", Bitmap.CompressFormat.JPEG, 2), 1_500_000);
        File bigVideo = padded(TestSupport.video("Movies/big.mp4", 1, false), 11 << 20);
        File smallVideo = padded(TestSupport.video("Movies/small.mp4", 1, false), 9 << 20);
        ClearBigFileActivity big = open(R.id.ib_temp, ClearBigFileActivity.class);
        RecyclerView list = big.findViewById(R.id.recycler_list_file);
        TestSupport.waitFor("the big files", () -> list.getAdapter().getItemCount() == 2);
        TestSupport.idle(100);
        assertEquals("big.jpg", rowText(list, 0, R.id.item_tv_name));
        assertEquals("big.mp4", rowText(list, 1, R.id.item_tv_name));

        big.findViewById(R.id.ib_next).performClick();
        assertEquals("请选择文件", ShadowToast.getTextOfLatestToast());
        TestSupport.tapInRow(list, 0, 0);
        TestSupport.tapInRow(list, 1, 0);
        big.findViewById(R.id.ib_next).performClick();
        TestSupport.waitFor("the rescan", () -> big.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
        assertEquals("清理成功~", ShadowToast.getTextOfLatestToast());
        assertFalse(bigImage.exists());
        assertFalse(bigVideo.exists());
        assertTrue(smallVideo.exists());
    }

    private static <T extends android.app.Activity> T open(int button, Class<T> type) {
        MainActivity main = TestSupport.home();
        main.findViewById(button).performClick();
        return TestSupport.next(main, type);
    }

    private static File file(String path, int size, long modified) throws Exception {
        File file = padded(TestSupport.storage(path), size);
        file.setLastModified(modified);
        return file;
    }

    /** The file grown with zeros to size bytes. */
    private static File padded(File file, long size) throws Exception {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(size);
        }
        return file;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
