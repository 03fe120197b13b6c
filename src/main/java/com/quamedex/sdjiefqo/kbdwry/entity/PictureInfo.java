/*
 * Describes one image: its original size in text and numeric form, its dimensions, format, GIF
 * frame count, location and capture time, source and destination paths, and its size and option
 * positions after compression. The class extends LitePalSupport so it can be stored as a database
 * row and implements Parcelable so it can be passed between components. The writer and the Parcel
 * constructor handle the same 17 fields in the same order.
 */
package com.quamedex.sdjiefqo.kbdwry.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.LitePalSupport;

/**
 * Saved through LitePal and also passed between screens as a Parcelable.
 */
public class PictureInfo extends LitePalSupport implements Parcelable {
    private String name;//图片id
    /**
     * length holds the display text and lengthLong the numeric length. They are set separately, so
     * nothing in this class keeps them in agreement.
     */
    private String length;//图片本来的长度，字符串，MB、B
    private String sizeInfo;//图片的基本信息，可拿来显示
    private int width;//图片本来的宽度
    private int height;//图片本来的高度
    private int frameCount;//帧数，仅gif图适用
    private String format;//格式后缀
    private String address;//经纬度信息
    private String photoTime;//拍摄时间
    private long lengthLong;//图片的实际长度
    private String desPath;//目标文件的文件夹路径
    private String picPath;//图片文件的路径
    private String showName;//图片显示的名字
    /**
     * compressWidth and compressHeight hold the output size, while width and height keep the
     * original size, so both pairs exist side by side.
     */
    private int compressWidth;//图片压缩后的宽度
    private int compressHeight;//图片压缩后的高度
    private int compressIndex;//图片压缩后的程度位置
    private int compressQltIndex;//图片压后Quality位置
    /**
     * Reflection-based code such as LitePal query loading can build instances through this
     * no-argument constructor; all fields start null or 0.
     */
    public PictureInfo() {
    }

    public String getAddress() {
        return address;
    }

    public int getCompressHeight() {
        return compressHeight;
    }

    public int getCompressIndex() {
        return compressIndex;
    }

    public int getCompressQltIndex() {
        return compressQltIndex;
    }

    public int getCompressWidth() {
        return compressWidth;
    }

    public String getDesPath() {
        return desPath;
    }

    public String getFormat() {
        return format;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public int getHeight() {
        return height;
    }

    public String getLength() {
        return length;
    }

    public long getLengthLong() {
        return lengthLong;
    }

    public String getName() {
        return name;
    }

    public String getPhotoTime() {
        return photoTime;
    }

    public String getPicPath() {
        return picPath;
    }

    public String getShowName() {
        return showName;
    }

    public String getSizeInfo() {
        return sizeInfo;
    }

    public int getWidth() {
        return width;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCompressHeight(int compressHeight) {
        this.compressHeight = compressHeight;
    }

    public void setCompressIndex(int compressIndex) {
        this.compressIndex = compressIndex;

    }

    public void setCompressQltIndex(int compressQltIndex) {
        this.compressQltIndex = compressQltIndex;
    }

    public void setCompressWidth(int compressWidth) {
        this.compressWidth = compressWidth;
    }

    public void setDesPath(String desPath) {
        this.desPath = desPath;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public void setLengthLong(long lengthLong) {
        this.lengthLong = lengthLong;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotoTime(String photoTime) {
        this.photoTime = photoTime;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setSizeInfo(String sizeInfo) {
        this.sizeInfo = sizeInfo;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field is written, with strings and ints interleaved.
        dest.writeString(this.name);
        dest.writeString(this.length);
        dest.writeString(this.sizeInfo);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.format);
        dest.writeLong(this.lengthLong);
        dest.writeString(this.desPath);
        dest.writeString(this.picPath);
        dest.writeInt(this.compressWidth);
        dest.writeInt(this.compressHeight);
        dest.writeInt(this.compressIndex);
        dest.writeInt(this.compressQltIndex);
        dest.writeInt(this.frameCount);
        dest.writeString(this.address);
        dest.writeString(this.photoTime);
        dest.writeString(this.showName);
    }

    /**
     * Every read must match the writer's position and type. For example, if frameCount were moved
     * ahead of compressWidth in the writer only, compressWidth would receive the frame count and
     * every later int would shift by one.
     */
    public PictureInfo(Parcel in) {
        this.name = in.readString();
        this.length = in.readString();
        this.sizeInfo = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.format = in.readString();
        this.lengthLong = in.readLong();
        this.desPath = in.readString();
        this.picPath = in.readString();
        this.compressWidth = in.readInt();
        this.compressHeight = in.readInt();
        this.compressIndex = in.readInt();
        this.compressQltIndex = in.readInt();
        this.frameCount = in.readInt();
        this.address = in.readString();
        this.photoTime = in.readString();
        this.showName = in.readString();
    }

    /**
     * Android locates this public static final CREATOR to rebuild PictureInfo objects, including
     * in arrays or lists.
     */
    public static final Parcelable.Creator<PictureInfo> CREATOR = new Parcelable.Creator<PictureInfo>() {
        @Override
        public PictureInfo createFromParcel(Parcel source) {
            return new PictureInfo(source);
        }

        @Override
        public PictureInfo[] newArray(int size) {
            return new PictureInfo[size];
        }
    };
}
