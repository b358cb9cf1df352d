/*
 * Stand-in for the Umeng share SDK's UMShareAPI: takes the activity result of the share chooser that
 * ShareAction.open started and tells that ShareAction's listener.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    /** The share whose chooser is open, if any. */
    ShareAction pending;

    public static UMShareAPI get(Context ctx) {
        return INSTANCE;
    }

    /** Results with other request codes are not its own and are ignored. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ShareAction.REQUEST_CODE && pending != null) {
            ShareAction share = pending;
            pending = null;
            share.finish(resultCode);
        }
    }
}
