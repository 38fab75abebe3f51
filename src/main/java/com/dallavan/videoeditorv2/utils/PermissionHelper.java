package com.dallavan.videoeditorv2.utils;

import android.Manifest;
import android.content.Context;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionHelper {

    /**
     * Whether the permissions HomeFragment asks for are granted: reading, and before scoped storage
     * also writing.
     */
    public static boolean hasStoragePermission(Context context) {
        if (StorageUtils.canRequestReadOnly()) {
            return EasyPermissions.hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }
}
