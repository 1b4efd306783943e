package com.VelleLin.pdn.common;

import com.VelleLin.Shopper.utils.ApplicationManager;

/*
 *  This class is a wrapper class for the applicationManager for the shopper.
 *  It's work is to fire events to the ApplicationManager
 */
public class ShopperApplicationManager {
	/**
	 * Both overloads forward straight to the global ApplicationManager; no state is kept here.
	 */
	public static void FireApplicationManager(long iEvent) {
		ApplicationManager.getApplicationManager().postGlobalEvent(iEvent);
	}
	
	public static void FireApplicationManager(long iEvent, int param1, int param2, Object obj1, Object obj2) {
		ApplicationManager.getApplicationManager().postGlobalEvent(iEvent, param1, param2, obj1, obj2);
	}
}
