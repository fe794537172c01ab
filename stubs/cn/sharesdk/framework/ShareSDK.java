// Stand-in for ShareSDK, a sign-in service: it keeps one Platform a name, signed in locally.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(context.getApplicationContext(), name);
            platforms.put(name, platform);
        }
        return platform;
    }
}
