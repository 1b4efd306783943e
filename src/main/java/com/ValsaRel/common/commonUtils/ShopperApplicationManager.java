package com.ValsaRel.common.commonUtils;

/**
 * The app's name for the SDK wrapper: both FireApplicationManager overloads post to the global
 * ApplicationManager.
 */
public class ShopperApplicationManager extends com.VelleLin.pdn.common.ShopperApplicationManager {
}
