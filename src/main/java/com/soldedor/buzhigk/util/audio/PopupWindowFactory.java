/*
 * Holds one PopupWindow sized to wrap its content view and forwards show and dismiss to it.
 */
package com.soldedor.buzhigk.util.audio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 按住录音时显示的话筒弹窗，内容是调用方给的 View（layout_microphone）。
 */
public class PopupWindowFactory {

    private final PopupWindow popupWindow;

    public PopupWindowFactory(Context context, View view) {
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        // gravity and the x, y offsets position the popup in parent's window; for example,
        // Gravity.CENTER with 0, 0 centres it.
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
