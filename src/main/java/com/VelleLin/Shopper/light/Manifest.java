/*
 * Holds the C2D_MESSAGE permission name as a string constant for code that refers to it.
 */
package com.VelleLin.Shopper.light;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.VelleLin.Shopper.light.permission.C2D_MESSAGE";
    }
}
