/*
 * Answers every request at once from the platform's current grant state, so anything that should
 * count as granted must be granted through the platform before start(). The library instead asks
 * the user with the system dialog and reports what they chose.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.yanzhenjie.permission.option.Option;
import com.yanzhenjie.permission.runtime.PermissionRequest;
import com.yanzhenjie.permission.runtime.option.RuntimeOption;
import com.yanzhenjie.permission.runtime.setting.SettingRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for AndPermission 2.0.x (com.yanzhenjie:permission, whose 2.0.2 needs AndroidX), with its
 * names. No system dialog is raised: a request is granted or denied as the platform's permission
 * check (ContextCompat.checkSelfPermission) answers. When a denied permission should show a
 * rationale, the rationale runs first; its execute() checks again, its cancel() denies. Then the
 * caller's onGranted or onDenied action runs with the permissions asked for or those denied.
 */
public final class AndPermission {

    private AndPermission() {
    }

    public static Option with(Activity activity) {
        return new Request(activity);
    }

    public static Option with(Fragment fragment) {
        return new Request(fragment.getActivity());
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** True when one of the permissions is denied and the platform no longer shows a rationale for it. */
    public static boolean hasAlwaysDeniedPermission(Context context, List<String> deniedPermissions) {
        for (String permission : deniedPermissions) {
            if (!showsRationale(context, permission)) {
                return true;
            }
        }
        return false;
    }

    private static boolean showsRationale(Context context, String permission) {
        return context instanceof Activity
                && ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
    }

    private static final class Request implements Option, RuntimeOption, PermissionRequest {

        private final Context context;
        private String[] permissions = new String[0];
        private Rationale<List<String>> rationale;
        private Action<List<String>> granted;
        private Action<List<String>> denied;

        Request(Context context) {
            this.context = context;
        }

        @Override
        public RuntimeOption runtime() {
            return this;
        }

        @Override
        public PermissionRequest permission(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        @Override
        public SettingRequest setting() {
            // Opens the app details settings page with plain startActivity, so nothing comes back
            // to the caller when the user returns. The library's start(int) opens it for a result
            // under that request code.
            return () -> {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", context.getPackageName(), null));
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            };
        }

        @Override
        public PermissionRequest rationale(Rationale<List<String>> rationale) {
            this.rationale = rationale;
            return this;
        }

        @Override
        public PermissionRequest onGranted(Action<List<String>> granted) {
            this.granted = granted;
            return this;
        }

        @Override
        public PermissionRequest onDenied(Action<List<String>> denied) {
            this.denied = denied;
            return this;
        }

        @Override
        public void start() {
            List<String> rationaleList = new ArrayList<>();
            for (String permission : deniedPermissions()) {
                if (showsRationale(context, permission)) {
                    rationaleList.add(permission);
                }
            }
            if (rationale != null && !rationaleList.isEmpty()) {
                // Both answers check again, as the library does once its request returns.
                rationale.showRationale(context, rationaleList, new RequestExecutor() {
                    @Override
                    public void execute() {
                        deliver(deniedPermissions());
                    }

                    @Override
                    public void cancel() {
                        deliver(deniedPermissions());
                    }
                });
            } else {
                deliver(deniedPermissions());
            }
        }

        private List<String> deniedPermissions() {
            List<String> deniedList = new ArrayList<>();
            for (String permission : permissions) {
                if (!hasPermissions(context, permission)) {
                    deniedList.add(permission);
                }
            }
            return deniedList;
        }

        private void deliver(List<String> deniedList) {
            if (deniedList.isEmpty()) {
                if (granted != null) {
                    granted.onAction(Arrays.asList(permissions));
                }
            } else if (denied != null) {
                denied.onAction(deniedList);
            }
        }
    }
}
