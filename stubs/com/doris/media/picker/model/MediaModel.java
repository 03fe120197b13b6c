package com.doris.media.picker.model;

// Stands in for the media picker's item model (com.doris.media.picker). One media file of shared
// storage, as found by utils.MediaUtils; passed between screens as a Parcelable.

import android.os.Parcel;
import android.os.Parcelable;

import com.doris.media.picker.util.TimeUtils;

public class MediaModel implements Parcelable {
    private final String path;
    private final String name;
    private final long size;        // bytes
    private final long lastModifed; // ms since the epoch
    private final int type;         // 1 image, 2 video, 3 audio
    private final long duration;    // ms; 0 for images

    public MediaModel(String path, String name, long size, long lastModifed, int type, long duration) {
        this.path = path;
        this.name = name;
        this.size = size;
        this.lastModifed = lastModifed;
        this.type = type;
        this.duration = duration;
    }

    protected MediaModel(Parcel in) {
        this(in.readString(), in.readString(), in.readLong(), in.readLong(), in.readInt(), in.readLong());
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public long getLastModifed() {
        return lastModifed;
    }

    public int getType() {
        return type;
    }

    /** The duration as "mm:ss", or "h:mm:ss" from an hour. */
    public String getDurationTransform() {
        return TimeUtils.formatDuration(duration);
    }

    /** Models are the same file when their paths match, so selections survive reloads and Intents. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaModel)) return false;
        String other = ((MediaModel) o).path;
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeLong(lastModifed);
        dest.writeInt(type);
        dest.writeLong(duration);
    }

    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };
}
