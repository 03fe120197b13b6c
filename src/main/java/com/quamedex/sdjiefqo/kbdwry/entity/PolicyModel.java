/*
 * Holds the policy response. code and msg carry status, and obj.privContent carries the text. The
 * fields are public, with no accessors.
 */
package com.quamedex.sdjiefqo.kbdwry.entity;

public class PolicyModel {
    public static final int ERRORCODE = 0;//失败
    public static final int SUCCESSCODE = 200;//成功
    public static final int USEREXISTCODE = 1;//用户已存在

    public int code;
    public String msg;

    public Obj obj;

    /**
     * Obj is a static nested class, so it can be created without an enclosing PolicyModel
     * instance.
     */
    public static class Obj {
        public String privContent;
    }
}
