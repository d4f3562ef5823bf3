/*
 * Gson target for the data of a GetConfigure answer.
 */
package com.fennovel.app.entitys;

public class Configure {
    public String sound;
    public String shock;
}
