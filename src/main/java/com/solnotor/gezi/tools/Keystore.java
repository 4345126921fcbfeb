/*
 * Loads the native "keystore" library once, when the class is first used, and returns the string
 * its native function gives for a key, logging each key asked for.
 */
package com.solnotor.gezi.tools;

import com.fenmero.lib_core.GSLog;

import unnamed.LibraryLoader;

public class Keystore {
    static {
        LibraryLoader.loadLibrary("keystore");
    }

    public static String obtainStoredContent(String key) {
        String contentStored = nativeObtainStoredContent(key);
        GSLog.debug("obtained", key);
        return contentStored;
    }

    private static native String nativeObtainStoredContent(String key);
}
