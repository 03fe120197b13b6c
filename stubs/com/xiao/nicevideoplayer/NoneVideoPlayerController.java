package com.xiao.nicevideoplayer;

// Stands in for the video player's bare controller (com.xiao.nicevideoplayer.NoneVideoPlayerController):
// an empty overlay that receives the player's state codes and runs a once-a-second progress timer on
// the main looper.

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class NoneVideoPlayerController extends FrameLayout {
    /** The player this controller is attached to; set by NiceVideoFilterPlayer.setController. */
    protected NiceVideoFilterPlayer mNiceVideoPlayer;

    private final Handler timer = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            l();
            timer.postDelayed(this, 1000);
        }
    };

    public NoneVideoPlayerController(Context context) {
        super(context);
    }

    /** The player's state changed (see NiceVideoFilterPlayer for the codes). */
    protected void f(int playState) {
    }

    /** Updates the progress display; called by the timer. */
    protected void l() {
    }

    /** Starts the timer: l() now, then every second. */
    protected void k() {
        a();
        timer.post(tick);
    }

    /** Cancels the timer. */
    protected void a() {
        timer.removeCallbacks(tick);
    }
}
