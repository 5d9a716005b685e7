// Stand-in for the Baidu Map SDK's com.baidu.mapapi.SDKInitializer: keeps the application context; nothing to load.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context sContext;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }

    /** Stand-in only: whether initialize(Context) has been called. */
    public static boolean isInitialized() {
        return sContext != null;
    }
}
