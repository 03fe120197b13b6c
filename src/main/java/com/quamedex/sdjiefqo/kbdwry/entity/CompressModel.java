/*
 * Carries one compression job between components as a Parcelable: the source path and format, the
 * chosen result format, the destination path, and the chosen options as both list positions and a
 * value. writeToParcel and the Parcel constructor must read and write the same field order, and
 * CREATOR rebuilds instances through that protected constructor.
 */
package com.quamedex.sdjiefqo.kbdwry.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CompressModel implements Parcelable {
    private String filePath;
    private String preFormat;
    private String resultFormat;
    private String desFilePath;
    private int formatIndex;//结果格式的位置
    private int compressIndex;//结果程度的位置
    private int compressNum;//结果程度的值，比如压缩90%，压缩85%

    /**
     * Fields start null or 0 until the setters are called.
     */
    public CompressModel() {
    }

    public int getCompressIndex() {
        return compressIndex;
    }

    public int getCompressNum() {
        return compressNum;
    }

    public String getDesFilePath() {
        return desFilePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getFormatIndex() {
        return formatIndex;
    }

    public String getPreFormat() {
        return preFormat;
    }

    public String getResultFormat() {
        return resultFormat;
    }

    public void setCompressIndex(int compressIndex) {
        this.compressIndex = compressIndex;
    }

    public void setCompressNum(int compressNum) {
        this.compressNum = compressNum;
    }

    public void setDesFilePath(String desFilePath) {
        this.desFilePath = desFilePath;

    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFormatIndex(int formatIndex) {
        this.formatIndex = formatIndex;
    }

    public void setPreFormat(String preFormat) {
        this.preFormat = preFormat;
    }

    public void setResultFormat(String resultFormat) {
        this.resultFormat = resultFormat;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings and ints are written and no file descriptors are
        // involved.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.filePath);
        dest.writeString(this.preFormat);
        dest.writeString(this.resultFormat);
        dest.writeString(this.desFilePath);
        dest.writeInt(this.formatIndex);
        dest.writeInt(this.compressIndex);
        dest.writeInt(this.compressNum);
    }

    /**
     * This is reached through CREATOR. Each read matches a write by position, so a null string
     * written for a path comes back as null.
     */
    protected CompressModel(Parcel in) {
        this.filePath = in.readString();
        this.preFormat = in.readString();
        this.resultFormat = in.readString();
        this.desFilePath = in.readString();
        this.formatIndex = in.readInt();
        this.compressIndex = in.readInt();
        this.compressNum = in.readInt();
    }

    /**
     * Android finds the Creator through a public static final field that must be named CREATOR.
     */
    public static final Parcelable.Creator<CompressModel> CREATOR = new Parcelable.Creator<CompressModel>() {
        @Override
        public CompressModel createFromParcel(Parcel source) {
            return new CompressModel(source);
        }

        @Override
        public CompressModel[] newArray(int size) {
            // The returned array holds only nulls; the framework fills it as it unparcels.
            return new CompressModel[size];
        }
    };
}
