package com.coder.ffmpeg.a;

// Stands in for FFmpegCommand's command listener (com.coder.ffmpeg.a.a). com.coder.ffmpeg.jni.a.b calls it
// from its worker thread; the hook does nothing unless overridden.
public abstract class a {
    public void onComplete() {
    }
}
