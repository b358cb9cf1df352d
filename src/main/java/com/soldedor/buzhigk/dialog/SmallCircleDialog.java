/*
 * A cancelable dialog that shows only the dialog_wx_login layout.
 */
package com.soldedor.buzhigk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.soldedor.buzhigk.R;

public class SmallCircleDialog extends Dialog {

    public SmallCircleDialog(Context context) {
        super(context);
        setCancelable(true);
    }

    public SmallCircleDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCancelable(true);
    }

    /**
     * The cancelable argument reaches Dialog, but setCancelable(true) then overrides it, so every
     * constructor ends up cancelable.
     */
    protected SmallCircleDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wx_login);
    }


}
