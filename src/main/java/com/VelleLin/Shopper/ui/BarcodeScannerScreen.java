/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.VelleLin.Shopper.ui;

public class BarcodeScannerScreen
{
}
