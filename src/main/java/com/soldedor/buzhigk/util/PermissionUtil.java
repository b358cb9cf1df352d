/*
 * Requests runtime permissions for a FragmentActivity and reports the outcome to
 * OnPermissionListener. checkSelfPermission collects the permissions not yet granted. On Android M
 * or later it attaches a RequestFragment that requests them, handles the result, removes itself
 * and then calls grant or denial. When nothing is missing, or below M, grant runs synchronously
 * before checkSelfPermission returns.
 */
package com.soldedor.buzhigk.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：已有则立即 grant()；否则由一个不可见的 Fragment 申请并接收结果。
 * 被拒且勾了不再询问时打开应用的系统设置页，denial(true)；其余拒绝为 denial(false)。
 */
public class PermissionUtil {

    public interface OnPermissionListener {
        void grant();

        void denial(boolean isStartSet);
    }

    public static void checkSelfPermission(FragmentActivity activity, String permission, int requestCode,
                                           OnPermissionListener listener) {
        checkSelfPermission(activity, new String[]{permission}, requestCode, listener);
    }

    public static void checkSelfPermission(FragmentActivity activity, String[] permissions, int requestCode,
                                           OnPermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Below M, grant is called without regard to the missing list.
        if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener.grant();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.listener = listener;
        // commitNow attaches the fragment synchronously, so requestPermissions on the next line is
        // called on a fragment that is already added.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
        // The support library accepts only request codes that fit in the lower 16 bits.
        fragment.requestPermissions(missing.toArray(new String[missing.size()]), requestCode);
    }

    public static class RequestFragment extends Fragment {

        /**
         * Set directly after construction; if the framework recreates the fragment it comes back
         * without a listener, which the null check below handles.
         */
        OnPermissionListener listener;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            // Empty results, which occur when the request is interrupted, leave granted and
            // toSettings false, so they end in denial(false).
            boolean granted = grantResults.length > 0;
            boolean toSettings = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    // After a denial, a false rationale means the user chose not to be asked
                    // again; one such permission is enough to open settings.
                    toSettings |= !shouldShowRequestPermissionRationale(permissions[i]);
                }
            }
            // The activity is read before the removal transaction, because the fragment may be
            // detached afterwards.
            FragmentActivity activity = getActivity();
            // commitAllowingStateLoss avoids an exception when the result arrives after the
            // activity has saved its state.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (listener == null) {
                return;
            }
            if (granted) {
                listener.grant();
            } else if (!toSettings || activity == null) {
                listener.denial(false);
            } else {
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null)));
                listener.denial(true);
            }
        }
    }
}
