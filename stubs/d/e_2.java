package d;

// Stands in for the video editor's job listener (d.e_2), called by d.c from its worker thread.
public interface e_2 {
    /** The job failed. */
    void a();

    /** progress is 0..1. */
    void onProgress(float progress);

    void onSuccess();
}
