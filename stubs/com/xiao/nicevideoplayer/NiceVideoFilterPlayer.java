package com.xiao.nicevideoplayer;

// Stands in for the video player view (com.xiao.nicevideoplayer.NiceVideoFilterPlayer). A player
// is a renderer, so this one decodes and draws nothing: it keeps the play state, position (driven by
// SystemClock.uptimeMillis while playing), the duration (Jni.b, i.e. ffprobe) and the STREAM_MUSIC
// volume, and reports each state change to its controller's f(int).
// States: -1 error, 0 idle/released, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 buffering
// while playing, 7 completed, 8 duration known.

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NiceVideoFilterPlayer extends FrameLayout {
    private NoneVideoPlayerController controller;
    private int state = 0;
    private long duration;
    private long position;  // ms, as of startedAt while playing
    private long startedAt; // uptime ms when playing (re)started
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completion = () -> {
        position = duration;
        setState(7);
    };

    public NiceVideoFilterPlayer(Context context) {
        super(context);
    }

    public NiceVideoFilterPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Attaches the controller (replacing and stopping any previous one). */
    public void setController(NoneVideoPlayerController controller) {
        if (this.controller != null) {
            this.controller.a();
            removeView(this.controller);
        }
        this.controller = controller;
        if (controller != null) {
            controller.mNiceVideoPlayer = this;
            addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public NoneVideoPlayerController getController() {
        return controller;
    }

    /** Opens path and plays it from 0: states 1, 8, 2, 3; -1 when its duration cannot be read. */
    public void setUpStart(String path) {
        handler.removeCallbacks(completion);
        position = 0;
        setState(1);
        duration = path == null ? 0 : Jni.b.a(path);
        if (duration <= 0) {
            setState(-1);
            return;
        }
        setState(8);
        setState(2);
        play();
    }

    /** Starts or resumes; after completion it starts again from 0. */
    public void c() {
        if (state == 2 || state == 4 || state == 7) {
            if (position >= duration) position = 0;
            play();
        }
    }

    public void pause() {
        if (state == 3 || state == 5) {
            position = getCurrentPosition();
            handler.removeCallbacks(completion);
            setState(4);
        }
    }

    public void seekTo(int ms) {
        if (state == 0 || state == 1 || state == -1) return;
        position = Math.max(0, Math.min(ms, duration));
        if (state == 3 || state == 5) {
            startedAt = SystemClock.uptimeMillis();
            handler.removeCallbacks(completion);
            handler.postDelayed(completion, duration - position);
        }
    }

    public boolean isPlaying() {
        return state == 3;
    }

    /** Buffering while playing. */
    public boolean d() {
        return state == 5;
    }

    /** Preparing. */
    public boolean n() {
        return state == 1;
    }

    public long getCurrentPosition() {
        if (state == 3 || state == 5) {
            return Math.min(duration, position + SystemClock.uptimeMillis() - startedAt);
        }
        return position;
    }

    public long getDuration() {
        return duration;
    }

    public int getVolume() {
        return audio().getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMaxVolume() {
        return audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /** Releases the player: state 0, timers stopped. */
    public void M() {
        handler.removeCallbacks(completion);
        if (controller != null) controller.a();
        position = 0;
        setState(0);
    }

    private void play() {
        startedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(completion);
        handler.postDelayed(completion, duration - position);
        setState(3);
    }

    private AudioManager audio() {
        return (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    private void setState(int newState) {
        state = newState;
        if (controller != null) controller.f(newState);
    }
}
