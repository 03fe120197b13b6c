/*
 * Groups the result of a format conversion: the starting format, the target format and the
 * PictureInfo entries involved.
 */
package com.quamedex.sdjiefqo.kbdwry.entity;

import java.util.List;

public class TransResultBean {
    private String initFormat;    //初始格式
    private String finalFormat;    //结果格式
    private List<PictureInfo> pictureInfos; //图片信息

    public String getFinalFormat() {
        return finalFormat;
    }

    public String getInitFormat() {
        return initFormat;
    }

    public List<PictureInfo> getPictureInfos() {
        return pictureInfos;
    }

    public void setFinalFormat(String finalFormat) {
        this.finalFormat = finalFormat;
    }

    public void setInitFormat(String initFormat) {
        this.initFormat = initFormat;
    }

    /**
     * The list reference is stored as given, so later changes the caller makes to that list show
     * through getPictureInfos.
     */
    public void setPictureInfos(List<PictureInfo> pictureInfos) {
        this.pictureInfos = pictureInfos;
    }
}
