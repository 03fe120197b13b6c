/*
 * Runs the video compression job end to end on Robolectric, using real clips that ffmpeg writes to
 * the emulated shared storage. One test takes the full path from home through the picker and
 * CompressVideoActivity to CompressResultActivity. The others open the result screen directly
 * through launch, which first empties App's video folder, so the only file left there is the job's
 * own output. Outputs are checked with ffprobe, and the tests cover a short clip with sound being
 * copied, sound off dropping the audio, a failure toast and cancel.
 */
package com.quamedex.sdjiefqo.kbdwry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quamedex.sdjiefqo.kbdwry.activity.CompressResultActivity;
import com.quamedex.sdjiefqo.kbdwry.activity.CompressVideoActivity;
import com.quamedex.sdjiefqo.kbdwry.activity.MainActivity;
import com.quamedex.sdjiefqo.kbdwry.entity.CompressModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import jzfd.sdjiefqo.kbdwry.R;

@RunWith(RobolectricTestRunner.class)
public class VideoCompressJobTest {

    @Test
    public void homeToPickerToVideoScreenToCompressedVideo() throws Exception {
        // Six seconds with audio, longer than the clips with sound that the copy test shows are
        // passed through unchanged, so this one is really re-encoded and can come out smaller.
        File source = TestSupport.video("Movies/clip.mp4", 6, true);
        MainActivity main = TestSupport.home();
        // One file is expected in the picker and row 0 is picked; the picker's grid stays readable
        // after it has returned its result.
        RecyclerView grid = TestSupport.pick(main, R.id.ib_video_compress, 1, 0).findViewById(R.id.recycler_list_file);
        String info = ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_video_info)).getText().toString();
        // The row's info starts with the duration as mm:ss and then a space, so a six-second clip
        // gives "00:06 ".
        assertTrue(info, info.startsWith("00:06 "));

        // Main started this screen while it handled the picker's result inside pick.
        CompressVideoActivity video = TestSupport.next(main, CompressVideoActivity.class);
        TestSupport.idle(100);
        String bitrate = ((TextView) video.findViewById(R.id.tv_seek_size)).getText().toString();
        assertTrue(bitrate, bitrate.endsWith("bps"));
        video.findViewById(R.id.ib_compress).performClick();

        CompressResultActivity result = TestSupport.next(video, CompressResultActivity.class);
        // waitFor turns the main looper and also sleeps, so the background encode can finish
        // before the summary view turns visible.
        TestSupport.waitFor("the summary", () -> result.findViewById(R.id.scr_finish).getVisibility() == View.VISIBLE);
        File[] outputs = new File(App.getContext().getVideoDir()).listFiles();
        assertEquals(1, outputs.length);
        assertTrue(outputs[0].getName().startsWith("VID_COMPRESS_"));
        // ffprobe prints one codec type per line, and sound was left on, so both the picture and
        // the audio track must survive.
        assertEquals("video\naudio", TestSupport.probe(outputs[0], "stream=codec_type"));
        assertTrue(outputs[0].length() < source.length());
        result.findViewById(R.id.btn_save).performClick();
        // Save gives the result screen RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
    }

    @Test
    public void clipUnderFourSecondsWithSoundIsCopied() throws Exception {
        File source = TestSupport.video("Movies/short.mp4", 3, true);
        // A three-second clip with sound on should come back byte for byte, with no encoding.
        File output = compress(source, true);
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(output.toPath()));
    }

    @Test
    public void soundOffStripsTheAudioTrackAtAnyLength() throws Exception {
        assertEquals("video", TestSupport.probe(compress(TestSupport.video("Movies/long.mp4", 5, true), false), "stream=codec_type"));
        // The two-second clip shows that turning sound off still removes the audio even at a
        // length that would otherwise just be copied.
        assertEquals("video", TestSupport.probe(compress(TestSupport.video("Movies/short.mp4", 2, true), false), "stream=codec_type"));
    }

    @Test
    public void failedCompressionSaysSoAndCloses() throws Exception {
        // A sound-only file of five seconds: long enough to be compressed, but there is no picture to encode.
        File source = TestSupport.storage("Movies/tone.mp4");
        // There is no -y here, but launch and the earlier tests never create this file, so ffmpeg
        // has no overwrite to refuse. An exit code of 0 means the file exists before the screen
        // opens.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=duration=5", "-c:a", "aac",
                source.getPath()).start().waitFor());
        CompressResultActivity result = launch(source, true);
        // A failed job closes the screen, so waitFor uses isFinishing as its signal and then reads
        // the toast.
        TestSupport.waitFor("the failure", result::isFinishing);
        assertEquals("视频压缩失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelLeavesNoOutput() throws Exception {
        CompressResultActivity result = launch(TestSupport.video("Movies/clip.mp4", 6, true), true);
        result.findViewById(R.id.btn_cancel).performClick();
        // The test waits at least three seconds before it accepts an empty folder, so a job that
        // goes on after cancel has time to write its output.
        long end = System.currentTimeMillis() + 3000;
        TestSupport.waitFor("the job to end", () -> System.currentTimeMillis() > end
                && new File(App.getContext().getVideoDir()).list().length == 0);
    }

    private static File compress(File source, boolean sound) {
        CompressResultActivity result = launch(source, sound);
        TestSupport.waitFor("the summary", () -> result.findViewById(R.id.scr_finish).getVisibility() == View.VISIBLE);
        // launch emptied the folder, so the first VID_COMPRESS_ file is this job's output.
        return new File(App.getContext().getVideoDir()).listFiles((dir, name) -> name.startsWith("VID_COMPRESS_"))[0];
    }

    /** The result screen as CompressVideoActivity opens it. */
    private static CompressResultActivity launch(File source, boolean sound) {
        TestSupport.clearDir(App.getContext().getVideoDir());
        CompressModel model = new CompressModel();
        model.setFilePath(source.getPath());
        model.setCompressNum(9);
        Intent intent = new Intent().putExtra("data", model).putExtra("bool", true).putExtra("bit", 0.5f)
                .putExtra("has_voice", sound);
        // setup() takes the activity through create, start and resume, and that is where the job
        // begins.
        return Robolectric.buildActivity(CompressResultActivity.class, intent).setup().get();
    }
}
