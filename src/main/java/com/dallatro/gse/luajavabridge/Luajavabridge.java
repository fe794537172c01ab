/*
 * Static stub methods return a fixed version code and empty resource path, and print a console
 * message for platform initialization.
 */
package com.dallatro.gse.luajavabridge;

public class Luajavabridge {

	public static int getAppVersionCode() {
		return 1;
	}

	public static String getAppBaseResourcePath(){
		return "";
	}

	/**
	 * Prints the same message as initPlatform.
	 */
	public static void needInitPlatform() {
		System.out.println("初始化平台");
	}

	public static void initPlatform() {
		System.out.println("初始化平台");
	}

}
