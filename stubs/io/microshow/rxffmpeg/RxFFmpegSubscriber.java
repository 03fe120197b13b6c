package io.microshow.rxffmpeg;

// Stands in for RxFFmpeg's RxFFmpegSubscriber. CropVideoActivity only ever holds null here and disposes it;
// stopping running ffmpeg jobs is RxFFmpegInvoke.exit().
public class RxFFmpegSubscriber {
    public void dispose() {
    }
}
