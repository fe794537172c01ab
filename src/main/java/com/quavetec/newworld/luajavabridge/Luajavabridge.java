/*
 * Static methods return fixed values, an empty resource path and version code 8, while both init
 * methods only print the same console line.
 */
package com.quavetec.newworld.luajavabridge;

public class Luajavabridge {

    public static String getAppBaseResourcePath() {
        return "";
    }

    public static void needInitPlatform() {
        System.out.println("初始化平台");
    }

    public static void initPlatform() {
        System.out.println("初始化平台");
    }

    public static int getAppVersionCode() {
        return 8;
    }
}
