package com.marvhong.videoeffect.f;

// Stands in for VideoEffect's effect processor (com.marvhong.videoeffect.f.a). CropVideoActivity only ever
// holds null here and releases it; nothing is handed on.
public class a {
    /** Releases the processor. */
    public void a() {
    }
}
