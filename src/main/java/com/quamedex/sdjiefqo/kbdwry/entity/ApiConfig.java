/*
 * Holds the server base address and two endpoint paths. baseUrl ends with a slash and the paths
 * start without one, so appending a path gives the full request address.
 */
package com.quamedex.sdjiefqo.kbdwry.entity;

public class ApiConfig {
    public static final String baseUrl = "http://advert.example/m/";


    public static final String queryConfigByKey = "api/queryConfigByKey";
    public static final String getPolicyInfo = "api/getPolicyInfo";
}
