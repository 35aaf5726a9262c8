// Stand-in for the unserved Fabric library: records that the kits were started; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) singleton = new Fabric();
        return singleton;
    }

    public static synchronized boolean isInitialized() {
        return singleton != null;
    }
}
