package d;

// Stands in for the video editor's input video (d.d_2): a path and an optional clip range, trimmed by d.c.a.
public class d_2 {
    final String path;
    float start = -1;
    float duration = -1;

    public d_2(String path) {
        this.path = path;
    }

    /** Clips the video to startSeconds .. startSeconds + durationSeconds. */
    public d_2 a(float startSeconds, float durationSeconds) {
        start = startSeconds;
        duration = durationSeconds;
        return this;
    }
}
