/*
 * Central logging entry point whose i, w and e methods have empty bodies, so every call made
 * through it produces no output.
 */
package com.soldedor.buzhigk.util;

/**
 * <p>说明:利于统一处理log属性的中间类
 */
public class LogUtil {

    private static final String TAG = "com.soldedor.buzhigk";

    private static final boolean DEBUG = false;

    public static void i(String msg) {
    }

    public static void w(String msg) {
    }

    public static void e(String msg) {
    }
}
