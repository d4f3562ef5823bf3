/*
 * One failed request: its URL with method, the error text and the time in milliseconds.
 */
package com.fennovel.app.common.greendao;

public class PingBean {
    public long id;
    public String url;
    public String error;
    public long time;
}
