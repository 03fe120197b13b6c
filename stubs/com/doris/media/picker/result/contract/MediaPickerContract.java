package com.doris.media.picker.result.contract;

// Stands in for the media picker's ActivityResultContract (com.doris.media.picker.result.contract):
// launches the given picker Intent as is and reads the ArrayList<MediaModel> extra "data" on RESULT_OK.

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.doris.media.picker.model.MediaModel;
import com.doris.media.picker.result.MediaPickerResult;

import java.util.ArrayList;

public class MediaPickerContract extends ActivityResultContract<Intent, MediaPickerResult> {
    @Override
    public Intent createIntent(Context context, Intent input) {
        return input;
    }

    @Override
    public MediaPickerResult parseResult(int resultCode, Intent intent) {
        ArrayList<MediaModel> data = null;
        if (resultCode == Activity.RESULT_OK && intent != null) {
            data = intent.getParcelableArrayListExtra("data");
        }
        return new MediaPickerResult(data);
    }
}
