/*
 * Checks image format conversion, first from home through the picker and TransformPicActivity to
 * the result screen. It then runs CompressResultActivity alone for each entry of
 * ApkFileUtils.getImageFormats and for mixed inputs. launch fills the static models list and
 * starts the result screen with the to_trans and trans_index extras. convert waits for the summary
 * and returns that same list, whose destination paths the tests then read. Output formats are
 * judged by TestSupport.header on the written files.
 */
package com.quamedex.sdjiefqo.kbdwry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quamedex.sdjiefqo.kbdwry.activity.CompressResultActivity;
import com.quamedex.sdjiefqo.kbdwry.activity.MainActivity;
import com.quamedex.sdjiefqo.kbdwry.activity.TransformPicActivity;
import com.quamedex.sdjiefqo.kbdwry.cache.ApkFileUtils;
import com.quamedex.sdjiefqo.kbdwry.entity.CompressModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jzfd.sdjiefqo.kbdwry.R;

@RunWith(RobolectricTestRunner.class)
public class ImageFormatJobTest {

    @Test
    public void homeToPickerToFormatScreenToConvertedFiles() throws Exception {
        TestSupport.image("Pictures/a.png", Bitmap.CompressFormat.PNG, 1);
        TestSupport.image("Pictures/b.png", Bitmap.CompressFormat.PNG, 2);
        MainActivity main = TestSupport.home();
        TestSupport.pick(main, R.id.ib_format_pic, 2, 0, 1);

        TransformPicActivity transform = TestSupport.next(main, TransformPicActivity.class);
        RecyclerView formats = transform.findViewById(R.id.rv_qlt);
        TestSupport.idle(100);
        // The format grid offers five entries, and tapping row 4 picks WEBP, as the result labels
        // confirm.
        assertEquals(5, formats.getAdapter().getItemCount());
        TestSupport.tapInRow(formats, 4, 0);
        transform.findViewById(R.id.ib_bottom_btn).performClick();
        TestSupport.idle(100);

        CompressResultActivity result = TestSupport.next(transform, CompressResultActivity.class);
        TestSupport.waitFor("the summary", () -> result.findViewById(R.id.scr_finish).getVisibility() == View.VISIBLE);
        // With both inputs PNG, the labels show a single before format and the after format.
        assertEquals("转换前格式:PNG", ((TextView) result.findViewById(R.id.tv_bf_size)).getText().toString());
        assertEquals("转换后格式:WEBP", ((TextView) result.findViewById(R.id.tv_after_size)).getText().toString());
        // Both files in the image directory must carry a WEBP header and still decode.
        File[] outputs = new File(App.getContext().getImageDir()).listFiles();
        assertEquals(2, outputs.length);
        for (File out : outputs) {
            assertEquals("WEBP", TestSupport.header(out));
            assertNotNull(BitmapFactory.decodeFile(out.getPath()));
        }
        result.findViewById(R.id.btn_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
    }

    @Test
    public void eachGridFormatHasItsEncoderAndTheSameFormatPassesThrough() throws Exception {
        File source = TestSupport.image("Pictures/a.png", Bitmap.CompressFormat.PNG, 1);
        // Grid order: jpg, png, jpeg, bmp (kept as is), webp.
        String[] expected = {"JPEG", "PNG", "JPEG", "PNG", "WEBP"};
        List<String> grid = ApkFileUtils.getImageFormats();
        // Each grid index converts the same PNG, and the grid entry is the assertion message when
        // a header differs.
        for (int index = 0; index < grid.size(); index++) {
            CompressModel model = convert(index, source.getPath()).get(0);
            assertEquals(grid.get(index), expected[index], TestSupport.header(new File(model.getDesFilePath())));
        }
        // Closing keeps a source that passed through as its own output.
        CompressResultActivity same = launch(1, source.getPath());
        // Index 1 is png, the source's own format, so the output path must be the source path
        // itself.
        TestSupport.waitFor("the summary", () -> same.findViewById(R.id.scr_finish).getVisibility() == View.VISIBLE);
        assertEquals(source.getPath(), models.get(0).getDesFilePath());
        // Cancel, then a 300 ms sleep before checking that the source file still exists.
        same.findViewById(R.id.btn_cancel).performClick();
        Thread.sleep(300);
        assertTrue(source.exists());
    }

    @Test
    public void mixedInputsShowOnlyTheTargetFormat() throws Exception {
        File png = TestSupport.image("Pictures/a.png", Bitmap.CompressFormat.PNG, 1);
        File jpg = TestSupport.image("Pictures/b.jpg", Bitmap.CompressFormat.JPEG, 2);
        // A PNG and a JPEG with target index 4: tv_bf_size shows only the target format and
        // tv_after_size stays empty.
        CompressResultActivity result = launch(4, png.getPath(), jpg.getPath());
        TestSupport.waitFor("the summary", () -> result.findViewById(R.id.scr_finish).getVisibility() == View.VISIBLE);
        assertEquals("转换后格式:WEBP", ((TextView) result.findViewById(R.id.tv_bf_size)).getText().toString());
        assertEquals("", ((TextView) result.findViewById(R.id.tv_after_size)).getText().toString());
    }

    /**
     * Shared by launch and convert; each launch replaces it, so it holds only the latest screen's
     * models.
     */
    private static ArrayList<CompressModel> models;

    private static List<CompressModel> convert(int index, String path) {
        CompressResultActivity result = launch(index, path);
        TestSupport.waitFor("the summary", () -> result.findViewById(R.id.scr_finish).getVisibility() == View.VISIBLE);
        return models;
    }

    /** The result screen as TransformPicActivity opens it, with the grid's format at index for every path. */
    private static CompressResultActivity launch(int index, String... paths) {
        // Every path gets the same result format and index, taken from getImageFormats at index.
        models = new ArrayList<>();
        for (String path : paths) {
            CompressModel model = new CompressModel();
            model.setFilePath(path);
            model.setResultFormat(ApkFileUtils.getImageFormats().get(index));
            model.setFormatIndex(index);
            models.add(model);
        }
        // to_trans selects conversion on the result screen, and trans_index repeats the grid
        // index.
        Intent intent = new Intent().putParcelableArrayListExtra("data", models).putExtra("to_trans", true)
                .putExtra("trans_index", index);
        return Robolectric.buildActivity(CompressResultActivity.class, intent).setup().get();
    }
}
