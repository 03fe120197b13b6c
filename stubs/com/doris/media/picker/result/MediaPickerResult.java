package com.doris.media.picker.result;

// Stands in for the media picker's result (com.doris.media.picker.result): the models the picker
// screen returned under the extra "data".

import com.doris.media.picker.model.MediaModel;

import java.util.ArrayList;

public class MediaPickerResult {
    private final ArrayList<MediaModel> data;

    public MediaPickerResult(ArrayList<MediaModel> data) {
        this.data = data == null ? new ArrayList<>() : data;
    }

    /** Whether something was picked. */
    public boolean isPicker() {
        return !data.isEmpty();
    }

    /** Path of the first picked model, null when nothing was picked. */
    public String getFirstPath() {
        return data.isEmpty() ? null : data.get(0).getPath();
    }
}
