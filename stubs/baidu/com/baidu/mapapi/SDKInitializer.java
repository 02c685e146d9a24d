// Stand-in for the Baidu map SDK (a map renderer with native libraries, not rebuilt): nothing to initialise.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
