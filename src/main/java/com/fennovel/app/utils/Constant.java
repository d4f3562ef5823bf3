/*
 * API base address, to which ServiceProcessProxy appends "api", and a map type name.
 */
package com.fennovel.app.utils;

public class Constant {
    public static final String API_HOST = "http://localhost:18086/";
    public static final String MAP_TYPE = "google";
}
