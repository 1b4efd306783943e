/*
 * Declares an empty public class with no fields or methods.
 */
package com.VelleLin.Shopper.ui.controls;

public class GoogleMapsOverlay {
}
