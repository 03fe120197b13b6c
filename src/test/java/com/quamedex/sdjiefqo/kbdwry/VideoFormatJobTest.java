/*
 * Tests the video format job, which rewrites a clip into another container. The first test goes
 * from home through the picker to TransformVideoActivity. There it picks the second offered
 * format, turns sound off and checks for a Matroska file with no audio, which save then places
 * under Movies. The second test goes through every format from ApkFileUtils.getVideoFormats by
 * index, opening the result screen directly with "to_trans", and checks the file extension and
 * ffprobe's container name.
 */
package com.quamedex.sdjiefqo.kbdwry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quamedex.sdjiefqo.kbdwry.activity.CompressResultActivity;
import com.quamedex.sdjiefqo.kbdwry.activity.MainActivity;
import com.quamedex.sdjiefqo.kbdwry.activity.TransformVideoActivity;
import com.quamedex.sdjiefqo.kbdwry.cache.ApkFileUtils;
import com.quamedex.sdjiefqo.kbdwry.entity.CompressModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import jzfd.sdjiefqo.kbdwry.R;

@RunWith(RobolectricTestRunner.class)
public class VideoFormatJobTest {

    @Test
    public void homeToPickerToFormatScreenToRemuxedVideoWithoutSound() throws Exception {
        TestSupport.video("Movies/clip.mp4", 4, true);
        MainActivity main = TestSupport.home();
        TestSupport.pick(main, R.id.ib_format_video, 1, 0);

        TransformVideoActivity transform = TestSupport.next(main, TransformVideoActivity.class);
        // The screen reads the source's container and its four-second length before any choice is
        // made.
        assertEquals("原始格式: MP4", ((TextView) transform.findViewById(R.id.tv_format)).getText().toString());
        assertEquals("00:04", ((TextView) transform.findViewById(R.id.tv_duration)).getText().toString());
        TestSupport.idle(100);
        // Id 0 taps the row itself; row 1 of the format list is the choice that the .mkv check
        // below expects.
        TestSupport.tapInRow(transform.findViewById(R.id.rv_format_type), 1, 0);
        // Sound is switched off, and that is why only a video stream is expected further down.
        transform.findViewById(R.id.ib_voice).performClick();
        transform.findViewById(R.id.ib_compress).performClick();
        TestSupport.idle(100);

        CompressResultActivity result = TestSupport.next(transform, CompressResultActivity.class);
        TestSupport.waitFor("the summary", () -> result.findViewById(R.id.scr_finish).getVisibility() == View.VISIBLE);
        // Only .mkv files are counted, so a copy of the source left in the folder would not match.
        File[] outputs = new File(App.getContext().getVideoDir()).listFiles((dir, name) -> name.endsWith(".mkv"));
        assertEquals(1, outputs.length);
        assertTrue(TestSupport.probe(outputs[0], "format=format_name").contains("matroska"));
        assertEquals("video", TestSupport.probe(outputs[0], "stream=codec_type"));
        result.findViewById(R.id.btn_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
        // After save, a file of the same name must exist in the public Movies folder.
        assertTrue(TestSupport.storage("Movies/" + outputs[0].getName()).exists());
    }

    @Test
    public void everyOfferedFormatGivesThatContainer() throws Exception {
        File source = TestSupport.video("Movies/clip.mp4", 2, true);
        List<String> formats = ApkFileUtils.getVideoFormats();
        // What ffprobe reports as the format name and major brand of each container.
        List<String> marks = Arrays.asList(",isom", "matroska", "avi", "flv", ",qt", ",3gp");
        // Every offered format needs a mark at the same index, or the loop would check the wrong
        // container.
        assertEquals(marks.size(), formats.size());
        for (int i = 0; i < formats.size(); i++) {
            // The folder is emptied on each turn, so each format's output is judged on its own.
            TestSupport.clearDir(App.getContext().getVideoDir());
            CompressModel model = new CompressModel();
            model.setFilePath(source.getPath());
            model.setFormatIndex(i);
            // Sound is not switched off here, so both tracks are expected in every container.
            Intent intent = new Intent().putExtra("data", model).putExtra("bool", true).putExtra("to_trans", true);
            CompressResultActivity result = Robolectric.buildActivity(CompressResultActivity.class, intent).setup().get();
            TestSupport.waitFor(formats.get(i), () -> result.findViewById(R.id.scr_finish).getVisibility() == View.VISIBLE);
            File output = new File(model.getDesFilePath());
            assertTrue(output.getName().endsWith("." + formats.get(i)));
            // With csv=p=0 the format name and major brand come out as one comma-separated line,
            // so a mark that starts with a comma can match text after the name, such as the brand.
            String probe = TestSupport.probe(output, "format=format_name:format_tags=major_brand");
            assertTrue(formats.get(i) + ": " + probe, probe.contains(marks.get(i)));
            assertEquals("video\naudio", TestSupport.probe(output, "stream=codec_type"));
        }
    }
}
