// Stand-in for DataEye's analytics agent: nothing is reported.
package com.dataeye;

import android.content.Context;

public class DCAgent {
    public static void setReportMode(int mode) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
