/*
 * Enum of the runtime permissions the app handles, each holding its Manifest.permission string, so
 * a constant can be passed wherever Android expects a permission name.
 */
package com.dallalin.app.utils.permission;

import android.Manifest;

/**
 * The runtime permissions the app asks for. toString() gives the Android permission name, e.g.
 * "android.permission.CAMERA".
 */
public enum Permission {

    CAMERA(Manifest.permission.CAMERA),
    RECORD_AUDIO(Manifest.permission.RECORD_AUDIO),
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    /**
     * Set once by the constructor; toString() returns it in place of the constant's own name.
     */
    private final String permissionName;

    Permission(String permissionName) {
        this.permissionName = permissionName;
    }

    @Override
    public String toString() {
        return permissionName;
    }
}
