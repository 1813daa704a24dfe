/*
 * Reports whether a given permission is granted, with constants for the network-state and internet
 * permissions.
 */
package de.priradex.abcore.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks whether the app holds a permission.
 */
public class AppPermission {

    public static final String PERMISSION_NETWORK_STATE = Manifest.permission.ACCESS_NETWORK_STATE;
    public static final String PERMISSION_INTERNET = Manifest.permission.INTERNET;

    public static boolean has(Context context, String permission) {
        // Compares checkSelfPermission's result with PERMISSION_GRANTED.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
