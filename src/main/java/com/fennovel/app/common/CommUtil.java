/*
 * Hands out a new MapFactory on every call rather than a shared one.
 */
package com.fennovel.app.common;

import com.fennovel.app.common.map.MapFactory;

public class CommUtil {
    public static MapFactory getMapFactoryInstance() {
        return new MapFactory();
    }
}
