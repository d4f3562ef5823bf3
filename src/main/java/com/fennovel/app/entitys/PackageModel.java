/*
 * Server answer code plus parsed data; isNullRecord is fixed at construction to whether data was
 * null.
 */
package com.fennovel.app.entitys;

public class PackageModel {
    public int code;
    public boolean isNullRecord;
    private final Object data;

    public PackageModel(int code, Object data) {
        this.code = code;
        this.data = data;
        isNullRecord = data == null;
    }

    public Object getData() {
        return data;
    }
}
