/*
 * Covers image compression from the home screen through the picker, the compress settings screen
 * and the result screen. It then tests the pieces alone: the quality values the settings screen
 * passes on, the output encoder chosen from each file's extension, and FileUtils.formatSize.
 * Screens are either reached with TestSupport.pick and next or built directly with a data list
 * extra. Outputs are checked in the app's image directory.
 */
package com.quamedex.sdjiefqo.kbdwry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quamedex.sdjiefqo.kbdwry.activity.CompressPicActivity;
import com.quamedex.sdjiefqo.kbdwry.activity.CompressResultActivity;
import com.quamedex.sdjiefqo.kbdwry.activity.MainActivity;
import com.quamedex.sdjiefqo.kbdwry.activity.SelectMediaActivity;
import com.quamedex.sdjiefqo.kbdwry.cache.FileUtils;
import com.quamedex.sdjiefqo.kbdwry.entity.CompressModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import jzfd.sdjiefqo.kbdwry.R;

@RunWith(RobolectricTestRunner.class)
public class ImageCompressJobTest {

    @Test
    public void homeToPickerToCompressionToResult() throws Exception {
        File first = TestSupport.image("Pictures/a.jpg", Bitmap.CompressFormat.JPEG, 1);
        File second = TestSupport.image("DCIM/b.jpg", Bitmap.CompressFormat.JPEG, 2);
        MainActivity main = TestSupport.home();
        SelectMediaActivity picker = TestSupport.pick(main, R.id.ib_img_compress, 2, 0, 1);
        // The picker must end with RESULT_OK and a counter of 2 for the two files written above.
        assertEquals("2", ((TextView) picker.findViewById(R.id.iv_text_select_num)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        CompressPicActivity compress = TestSupport.next(main, CompressPicActivity.class);
        // Compression starts only after the size estimate shows a text ending in B, which every
        // unit formatSize produces does.
        TestSupport.waitFor("the size estimate", () -> ((TextView) compress.findViewById(R.id.tv_after_size)).getText().toString().endsWith("B"));
        compress.findViewById(R.id.ib_compress).performClick();
        TestSupport.idle(100);

        CompressResultActivity result = TestSupport.next(compress, CompressResultActivity.class);
        TestSupport.waitFor("the summary", () -> result.findViewById(R.id.scr_finish).getVisibility() == View.VISIBLE);
        String before = ((TextView) result.findViewById(R.id.tv_bf_size)).getText().toString();
        assertTrue(before, before.startsWith("压缩前:"));
        // Exactly two outputs must land in the image directory, and each must decode and be
        // smaller than both sources.
        File[] outputs = new File(App.getContext().getImageDir()).listFiles();
        assertEquals(2, outputs.length);
        for (File out : outputs) {
            assertNotNull(BitmapFactory.decodeFile(out.getPath()));
            assertTrue(out.length() < first.length() && out.length() < second.length());
        }
        // Saving finishes the result screen with RESULT_OK, and handing that result back must
        // finish the compress screen as well.
        result.findViewById(R.id.btn_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
        assertTrue(result.isFinishing());
        TestSupport.returnResult(compress, result);
        assertTrue(compress.isFinishing());
    }

    @Test
    public void qualityFactorIsTheChosenLevelTimesTheSliderStep() throws Exception {
        File image = TestSupport.image("Pictures/a.jpg", Bitmap.CompressFormat.JPEG, 1);
        File second = TestSupport.image("Pictures/b.jpg", Bitmap.CompressFormat.JPEG, 2);
        // Two pictures are passed so the list can be scrolled to the second before a quality row
        // is tapped.
        Intent intent = new Intent().putParcelableArrayListExtra("data", new ArrayList<>(Arrays.asList(
                new com.doris.media.picker.model.MediaModel(image.getPath(), "a.jpg", image.length(), 0, 1, 0),
                new com.doris.media.picker.model.MediaModel(second.getPath(), "b.jpg", second.length(), 0, 1, 0))));
        CompressPicActivity compress = Robolectric.buildActivity(CompressPicActivity.class, intent).setup().get();
        TestSupport.idle(100);
        ((RecyclerView) compress.findViewById(R.id.rv_pics)).scrollToPosition(1);
        TestSupport.idle(100);
        // Taps child 0 of row 1 in rv_qlt, then sets the slider to position 4.
        TestSupport.tapInRow(compress.findViewById(R.id.rv_qlt), 1, 0);
        ((SeekBar) compress.findViewById(R.id.mSeekbar)).setProgress(4);
        compress.findViewById(R.id.ib_compress).performClick();
        TestSupport.idle(100);
        // 中等 is 4, slider position 4 is step 5.
        Intent next = shadowOf(compress).getNextStartedActivity();
        // 4 times 5 gives the 20 carried as compress_index.
        assertEquals(20, next.getIntExtra("compress_index", 0));
        // The row's level goes to the picture in view.
        ArrayList<CompressModel> pictures = next.getParcelableArrayListExtra("data");
        // Index 0 was scrolled out of view and keeps 9, while index 1, the picture in view, takes
        // the tapped level 4.
        assertEquals(9, pictures.get(0).getCompressNum());
        assertEquals(4, pictures.get(1).getCompressNum());
    }

    @Test
    public void outputFormatFollowsTheExtension() throws Exception {
        ArrayList<CompressModel> models = new ArrayList<>();
        for (String name : new String[]{"a.png", "b.webp", "v1.2/c.JPG"}) {
            // Each source is encoded to match its extension; v1.2/c.JPG ends in neither png nor
            // webp, so it falls to JPEG.
            Bitmap.CompressFormat format = name.endsWith("png") ? Bitmap.CompressFormat.PNG
                    : name.endsWith("webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
            CompressModel model = new CompressModel();
            model.setFilePath(TestSupport.image("Pictures/" + name, format, 3).getPath());
            models.add(model);
        }
        // The result screen is opened directly with compress_index 10 and must write each output
        // in the format its source extension names, read back by TestSupport.header.
        Intent intent = new Intent().putParcelableArrayListExtra("data", models).putExtra("compress_index", 10);
        CompressResultActivity result = Robolectric.buildActivity(CompressResultActivity.class, intent).setup().get();
        TestSupport.waitFor("the summary", () -> result.findViewById(R.id.scr_finish).getVisibility() == View.VISIBLE);
        assertEquals("PNG", TestSupport.header(new File(models.get(0).getDesFilePath())));
        assertEquals("WEBP", TestSupport.header(new File(models.get(1).getDesFilePath())));
        assertEquals("JPEG", TestSupport.header(new File(models.get(2).getDesFilePath())));
    }

    @Test
    public void sizeTextsUseTheLargestUnitWithTwoDecimals() {
        // 1023 bytes stays in B; 1536 is 1.5 × 1024, giving 1.50KB; 2L << 20 is 2 × 1024², giving
        // 2.00MB; 3 × 2³⁰ plus 1L << 28, a quarter of 2³⁰, gives 3.25GB.
        assertEquals("0.00B", FileUtils.formatSize(0));
        assertEquals("1023.00B", FileUtils.formatSize(1023));
        assertEquals("1.50KB", FileUtils.formatSize(1536));
        assertEquals("2.00MB", FileUtils.formatSize(2L << 20));
        assertEquals("3.25GB", FileUtils.formatSize(3L * (1 << 30) + (1L << 28)));
    }
}
