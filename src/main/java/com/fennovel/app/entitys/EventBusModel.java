/*
 * Event posted on EventBus: flag says what happened, caller names the "Class.method" it is meant
 * for, and data carries any answer.
 */
package com.fennovel.app.entitys;

public class EventBusModel {
    public int type;
    public String flag;
    public String caller;
    private final PackageModel data;

    public EventBusModel(int type, String flag, String caller, PackageModel data) {
        this.type = type;
        this.flag = flag;
        this.caller = caller;
        this.data = data;
    }

    public PackageModel getData() {
        return data;
    }

    public int getCode() {
        // -1 when no data package is attached.
        return data == null ? -1 : data.code;
    }
}
