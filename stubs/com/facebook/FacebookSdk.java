// Stand-in for the Facebook SDK's entry point: nothing to start here.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
