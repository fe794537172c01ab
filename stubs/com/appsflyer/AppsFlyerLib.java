// Stand-in for the AppsFlyer attribution SDK: nothing is tracked.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {
    public static void setAppsFlyerKey(String key) {
    }

    public static void sendTracking(Context context) {
    }
}
