// Stand-in for the Cocos2d-x engine's Lua side: each call prints one line of what Lua received.
package org.cocos2dx.lib;

public class Cocos2dxLuaJavaBridge {
    public static void callLuaGlobalFunctionWithString(String name, String value) {
        System.out.println("Lua " + name + "(" + value + ")");
    }

    public static void callLuaFunctionWithString(int functionId, String value) {
        System.out.println("Lua function " + functionId + "(" + value + ")");
    }

    public static void releaseLuaFunction(int functionId) {
        System.out.println("Lua function " + functionId + " released");
    }
}
