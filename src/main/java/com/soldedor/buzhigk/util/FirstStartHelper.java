/*
 * Declares three static methods whose bodies are empty, so calling any of them does nothing.
 */
package com.soldedor.buzhigk.util;

import com.soldedor.buzhigk.BaseActivity;

public class FirstStartHelper {
    public static void requestFirstStart(final int repeat, final BaseActivity activity) {
    }

    public static void saveLevelData(String result) {
    }

    public static void saveChallenge(String result) {
    }

}
