/*
 * Exercises the video crop and playback screens with clips made by TestSupport.video. Each
 * activity is opened directly with the file's path in the img extra. The first test crops a
 * 6-second clip to its first half from the format screen, probes the output's duration, and
 * returns the result so the format screen passes the cropped path on to compression. The second
 * test covers a clip too short to crop, confirming the full range, a crop whose source was
 * deleted, and clearing the video directory on back. The third test plays, pauses, seeks and
 * closes the player.
 */
package com.quamedex.sdjiefqo.kbdwry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quamedex.sdjiefqo.kbdwry.activity.CropVideoActivity;
import com.quamedex.sdjiefqo.kbdwry.activity.PlayVideoActivity;
import com.quamedex.sdjiefqo.kbdwry.activity.TransformVideoActivity;
import com.quamedex.sdjiefqo.kbdwry.entity.CompressModel;
import com.xiao.nicevideoplayer.NiceVideoFilterPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import jzfd.sdjiefqo.kbdwry.R;

@RunWith(RobolectricTestRunner.class)
public class CropAndPlayJobTest {

    @Test
    public void formatScreenCropsThenConvertsTheShorterVideo() throws Exception {
        File source = TestSupport.video("Movies/v1.2/clip.mp4", 6, true);
        TransformVideoActivity transform = open(TransformVideoActivity.class, source);
        transform.findViewById(R.id.ib_crop).performClick();

        CropVideoActivity crop = TestSupport.next(transform, CropVideoActivity.class);
        TestSupport.idle(200);
        // Preview progress of at least 100 after the 200 ms idle shows the crop screen's video is
        // already playing.
        assertTrue(((SeekBar) crop.findViewById(R.id.seek_play_video)).getProgress() >= 100);
        View bar = crop.findViewById(R.id.video_crop_seek_bar);
        // Drags the right end of the range bar from its last pixel to the middle, so a 6 s clip
        // must end at 00:03.
        drag(bar, bar.getWidth() - 1, bar.getWidth() / 2f);
        assertEquals("00:03", ((TextView) crop.findViewById(R.id.tv_end_time)).getText().toString());
        crop.findViewById(R.id.ib_sure).performClick();
        TestSupport.waitFor("the crop", crop::isFinishing);
        String cropped = shadowOf(crop).getResultIntent().getStringExtra("img");
        // The file named by the returned img extra must last 3 s, within 0.2 s.
        assertEquals(3.0, Double.parseDouble(TestSupport.probe(new File(cropped), "format=duration")), 0.2);
        // Once the crop result is handed back, the format screen shows 00:03 and gives the cropped
        // path, not the source, to the compression screen in the data CompressModel.
        TestSupport.returnResult(transform, crop);

        assertEquals("00:03", ((TextView) transform.findViewById(R.id.tv_duration)).getText().toString());
        transform.findViewById(R.id.ib_compress).performClick();
        TestSupport.idle(100);
        CompressModel model = shadowOf(transform).getNextStartedActivity().getParcelableExtra("data");
        assertEquals(cropped, model.getDesFilePath());
    }

    @Test
    public void cropScreenBranches() throws Exception {
        // A 2-second clip is refused at the crop button with the too-short toast, and a 4-second
        // clip is used for the remaining branches.
        File tooShort = TestSupport.video("Movies/short.mp4", 2, false);
        open(TransformVideoActivity.class, tooShort).findViewById(R.id.ib_crop).performClick();
        assertEquals("视频时长过短，不可再进行裁剪~", ShadowToast.getTextOfLatestToast());

        File source = TestSupport.video("Movies/clip.mp4", 4, false);
        CropVideoActivity whole = open(CropVideoActivity.class, source);
        // Confirming without moving the range finishes the screen with no result intent.
        whole.findViewById(R.id.ib_sure).performClick();
        TestSupport.idle(100);
        assertTrue(whole.isFinishing());
        assertNull(shadowOf(whole).getResultIntent());

        CropVideoActivity failing = open(CropVideoActivity.class, source);
        View bar = failing.findViewById(R.id.video_crop_seek_bar);
        // Moves the left end to the middle, then deletes the source so the crop cannot succeed and
        // must end in the failure toast.
        drag(bar, 0, bar.getWidth() / 2f);
        source.delete();
        failing.findViewById(R.id.ib_sure).performClick();
        TestSupport.waitFor("the failure", () -> "裁剪失败~".equals(ShadowToast.getTextOfLatestToast()));

        // A stray file in the app's video directory must also be gone after back, so the directory
        // has to be empty, not just free of this crop's output.
        File leftover = new File(App.getContext().getVideoDir(), "vid_old.mp4");
        assertTrue(leftover.createNewFile());
        failing.onBackPressed();
        assertTrue(failing.isFinishing());
        assertEquals(0, new File(App.getContext().getVideoDir()).list().length);
    }

    @Test
    public void playerPlaysPausesSeeksAndCloses() throws Exception {
        // A 5 s clip starts playing on open, and the seek bar's max is its length in milliseconds,
        // 5000.
        PlayVideoActivity play = open(PlayVideoActivity.class, TestSupport.video("Movies/clip.mp4", 5, true));
        NiceVideoFilterPlayer player = play.findViewById(R.id.video_filter_player);
        SeekBar seek = play.findViewById(R.id.seek_play_video);
        assertTrue(player.isPlaying());
        assertEquals(5000, seek.getMax());
        TestSupport.idle(2000);
        // After 2000 ms of idling, progress is at least 1900 and the label shows position over
        // length as 00:02/00:05.
        assertTrue(seek.getProgress() >= 1900);
        assertEquals("00:02/00:05", ((TextView) play.findViewById(R.id.tv_time)).getText().toString());

        play.findViewById(R.id.qib_play).performClick();
        assertEquals(false, player.isPlaying());
        // While paused, the position must not move across a further 1000 ms.
        long paused = player.getCurrentPosition();
        TestSupport.idle(1000);
        assertEquals(paused, player.getCurrentPosition());

        seek.setProgress(4000);
        // The test calls the listener's onStopTrackingTouch itself after setProgress, and the
        // player must then sit at exactly 4000 ms.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals(4000, player.getCurrentPosition());
        play.findViewById(R.id.qib_play).performClick();
        assertTrue(player.isPlaying());

        play.findViewById(R.id.top_bar_left_image).performClick();
        assertTrue(play.isFinishing());
    }

    /**
     * Builds the activity with the video's path under img, runs setup and idles 100 ms before
     * returning it.
     */
    private static <T extends Activity> T open(Class<T> type, File video) {
        T activity = Robolectric.buildActivity(type, new Intent().putExtra("img", video.getPath())).setup().get();
        TestSupport.idle(100);
        return activity;
    }

    /** A finger pressed at x, moved to toX and lifted, on the middle line of the view. */
    private static void drag(View view, float x, float toX) {
        // All three events share down time t and are 10 ms apart at half the view's height, and
        // the final 0 is the meta state.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
