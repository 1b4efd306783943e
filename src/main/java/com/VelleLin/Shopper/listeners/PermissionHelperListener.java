/*
 * Two callbacks reporting a permission as granted or denied, each with a result type.
 */
package com.VelleLin.Shopper.listeners;

public abstract class PermissionHelperListener {
    public abstract void permissionGranted(String permissionName, int pluginResultType);
    public abstract void permissionDenied(String permissionName, int pluginResultType);
}
