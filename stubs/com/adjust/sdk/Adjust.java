// Stand-in for the Adjust attribution SDK: nothing is tracked.
package com.adjust.sdk;

public class Adjust {
    public static void onResume() {
    }

    public static void onPause() {
    }
}
