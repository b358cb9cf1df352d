/*
 * Sends status messages to a Handler using fixed what codes 1001 to 1012. These cover network
 * start, failure, unknown code, code 201 and success, plus success/failure pairs named
 * LOCAL_USER_INFO, SET_TI and LIKE_TI. The network-error and unknown-code senders attach a
 * ready-made user-facing text as obj, and send201ErrorMsg attaches the caller's text. Every method
 * does nothing when the handler is null.
 */
package com.soldedor.buzhigk.util;

import android.os.Handler;
import android.os.Message;

public class MessageHelper {
    public static final int NET_START_FLAG = 1001;
    public static final int NET_ERROR_FLAG = 1002;
    public static final int NET_UN_KNOW_ERROR_FLAG = 1003;
    public static final int NET_CODE_201_FLAG = 1004;
    public static final int NET_SUC_FLAG = 1005;
    public static final int NET_OBJ_SUC_FLAG = 1006;

    public static final int LOCAL_USER_INFO_FAIL = 1007;
    public static final int LOCAL_USER_INFO_SUC = 1008;

    public static final int SET_TI_FAIL = 1009;
    public static final int SET_TI_SUC = 1010;

    public static final int LIKE_TI_FAIL = 1011;
    public static final int LIKE_TI_SUC = 1012;
    
    public static void sendStartMsg(Handler handler) {
        if (handler != null) {
            handler.sendEmptyMessage(NET_START_FLAG);
        }
    }

    public static void sendNetErrorMsg(Handler handler) {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = NET_ERROR_FLAG;
            message.obj = "网络不给力";
            handler.sendMessage(message);
        }
    }

    public static void sendCodeErrorMsg(Handler handler, int code) {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = NET_UN_KNOW_ERROR_FLAG;
            // The status code is appended to the text, e.g. code 500 gives 未知错误:500.
            message.obj = "未知错误:" + code;
            handler.sendMessage(message);
        }
    }

    public static void send201ErrorMsg(Handler handler, String msg) {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = NET_CODE_201_FLAG;
            message.obj = msg;
            handler.sendMessage(message);
        }
    }

    public static void sendNetSucMsg(Handler handler) {
        if (handler != null) {
            handler.sendEmptyMessage(NET_SUC_FLAG);
        }
    }

    public static void sendSucMsg(Handler handler, Object object) {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = NET_OBJ_SUC_FLAG;
            message.obj = object;
            handler.sendMessage(message);
        }
    }

    /**
     * Generic sender for any what code, such as the pair constants above; a null object leaves obj
     * unset.
     */
    public static void sendBaseMsg(Handler handler, int what, Object object ) {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = what;
            if (object != null) {
                message.obj = object;
            }
            // sendMessage only queues the message, so the handler processes it later on its
            // looper's thread.
            handler.sendMessage(message);
        }
    }

}
