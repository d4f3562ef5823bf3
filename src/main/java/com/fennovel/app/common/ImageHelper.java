/*
 * The constructor takes a Context but keeps nothing and does nothing.
 */
package com.fennovel.app.common;

import android.content.Context;

/** 图片加载器；此范围内无图片要加载 */
public class ImageHelper {
    public ImageHelper(Context context) {
    }
}
