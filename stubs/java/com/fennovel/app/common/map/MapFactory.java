// Stand-in for the map SDK (a renderer, not rebuilt): buildMap() gives the map whose SDK the app
// initialises at start; init only records the context it was given.
package com.fennovel.app.common.map;

import android.content.Context;

public class MapFactory {
    public Map buildMap() {
        return new Map();
    }

    public static class Map {
        public static Context initContext;

        public void init(Context context) {
            initContext = context;
        }
    }
}
