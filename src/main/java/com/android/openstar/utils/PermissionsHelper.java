/*
 * Turns a private file into a content Uri that other apps can open, and asks for runtime
 * permissions through EasyPermissions. requestPermissions calls allPermissionGranted at once when
 * every permission is already held. Otherwise it starts the system request under a fixed request
 * code, and the outcome goes to the activity rather than to this callback.
 */
package com.android.openstar.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 权限申请与文件 Uri
 */
public class PermissionsHelper {

    /**
     * EasyPermissions passes this code back to the activity, so the activity's permission-result
     * handling must match on it.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 1001;

    public interface OnPermissionsResult {
        /**
         * 权限全部已授予
         */
        void allPermissionGranted();

        /**
         * 用户拒绝并去设置页
         */
        void cancelToSettings();
    }

    /**
     * 拍照等传给其他应用的文件 Uri（经 FileProvider 的 content Uri，目录见 res/xml/file_paths.xml）
     */
    public static Uri getFileUri(Context context, File file) {
        // The authority is the package name plus ".fileprovider", so it must equal the provider
        // authority declared for the app or the lookup fails.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * 申请权限：已全部授予时回调 allPermissionGranted，否则向用户申请
     *
     * @param rationale 申请权限的说明
     */
    public static void requestPermissions(Activity activity, List<String> permissions, String rationale,
                                          OnPermissionsResult result) {
        // EasyPermissions takes varargs, so the list is copied into an array that both calls below
        // use.
        String[] perms = permissions.toArray(new String[0]);
        if (EasyPermissions.hasPermissions(activity, perms)) {
            result.allPermissionGranted();
        } else {
            // rationale is the text EasyPermissions shows when it explains the request to the
            // user.
            EasyPermissions.requestPermissions(activity, rationale, REQUEST_CODE_PERMISSIONS, perms);
        }
    }
}
