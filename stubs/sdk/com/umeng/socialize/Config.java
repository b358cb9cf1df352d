/*
 * Stand-in for the Umeng share SDK's Config: the waiting dialog shown while a share is out.
 */
package com.umeng.socialize;

import android.app.ProgressDialog;

public class Config {

    public static ProgressDialog dialog;
}
