/*
 * Holds one configuration response. code and msg report status, obj is a string-to-string payload,
 * and closeAd and vacation are integer switches. The constants give the code values 200, 0 and 1
 * named success, failure and user-exists.
 */
package com.quamedex.sdjiefqo.kbdwry.entity;

import java.util.Map;

public class AdConfigModel {
    public static final int ERRORCODE = 0;//失败
    public static final int SUCCESSCODE = 200;//成功
    public static final int USEREXISTCODE = 1;//用户已存在

    /**
     * closeAd and vacation are ints rather than booleans; this class does not decide which values
     * mean on or off.
     */
    private int closeAd;//广告开关
    private int code;
    private String msg;

    private Map<String,String> obj;
    private int vacation;//假期小功能开关

    public int getCloseAd() {
        return closeAd;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Map<String,String> getObj() {
        return obj;
    }

    public int getVacation() {
        return vacation;
    }

    public void setCloseAd(int closeAd) {
        this.closeAd = closeAd;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setObj(Map<String,String> obj) {
        this.obj = obj;
    }

    public void setVacation(int vacation) {
        this.vacation = vacation;
    }
}
