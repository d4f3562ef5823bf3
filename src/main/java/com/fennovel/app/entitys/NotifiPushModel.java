/*
 * Serializable so JPushReceiver can pass it as an Intent extra.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

public class NotifiPushModel implements Serializable {
    public String imei;
}
