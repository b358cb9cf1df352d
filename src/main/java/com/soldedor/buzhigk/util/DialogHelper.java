/*
 * Builds the app's stock dialogs: a cancelable loading ProgressDialog, a small spinner dialog with
 * a dim-background style, and update and install prompts. The two prompts share OnUpdateListener.
 * Confirming an upgrade passes the download URL, confirming an install passes an empty string, and
 * declining either one only dismisses it without calling the listener.
 */
package com.soldedor.buzhigk.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.dialog.SmallCircleDialog;

import java.util.Locale;

/**
 * 对话框帮助类
 */
public class DialogHelper {

    /**
     * Callback fired from the positive button of showUpdate or showInstall. The listener may be
     * null, in which case confirming only closes the dialog.
     */
    public interface OnUpdateListener{
        /**
         * 如果是安装,传个空字符串即可
         * @param urlStr 下载升级的url
         */
        void update(String urlStr);
    }

    /**
     * 创建等待框
     */
    public static ProgressDialog createLoadingDialog(Activity activity){
        // The dialog is returned without being shown; the caller decides when to show and dismiss
        // it, and setCancelable(true) lets the user close it with back.
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle(activity.getResources().getString(R.string.app_name));
        dialog.setMessage("请稍候,正在请求服务器...");
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * 小的等候框
     */
    public static Dialog createSmallCircleDialog(Activity activity){
        // Both overloads build the same dialog; the Activity overload is picked whenever the
        // argument's static type is Activity.
        return new SmallCircleDialog(activity, R.style.MyDialogBackgroundDimEnabled);
    }

    /**
     * 小的等候框
     */
    public static Dialog createSmallCircleDialog(Context context){
        return new SmallCircleDialog(context, R.style.MyDialogBackgroundDimEnabled);
    }

    /**
     * 升级对话框
     * @param newVersion 版本号
     * @param apkUrl 下载地址
     * @param versionDes  更新内容
     */
    public static void showUpdate(final Activity activity,String newVersion,final String apkUrl , String versionDes, final OnUpdateListener onUpdateListener){
         // The version goes on the first line and the release notes below it; a null argument is
         // formatted as the text null.
         final String msg = String.format(Locale.getDefault(),"最新版本为:%s\n%s",newVersion, versionDes);
         new AlertDialog.Builder(activity)
                .setCancelable(true)
                .setIcon(R.mipmap.drawable_xhdpi_icon)
                .setMessage(msg)
                .setNegativeButton("暂不升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // apkUrl is captured as final so this click callback can still pass it on
                        // after showUpdate has returned.
                        LogUtil.i("确定升级:"+apkUrl);
                        if(onUpdateListener!=null){
                            onUpdateListener.update(apkUrl);
                        }
                        dialog.dismiss();
                    }
                })
                .setTitle("更新提示").show();
    }

    /**
     * 展示安装对话框
     */
    public static Dialog showInstall(final Activity activity, final OnUpdateListener onUpdateListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setCancelable(true)
                .setIcon(R.mipmap.drawable_xhdpi_icon)
                .setMessage("最新版本已经下载好了,是否安装?")
                .setNegativeButton("暂不安装", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("安装新版", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(onUpdateListener!=null){
                            onUpdateListener.update("");
                        }
                        dialog.dismiss();
                    }
                })
                .setTitle("安装提示");
        // Unlike showUpdate, the shown dialog is returned, so the caller can keep it and dismiss
        // it later.
        return builder.show();
    }



}
