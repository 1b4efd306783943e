/*
 * Holds the database version string as a constant.
 */
package com.VelleLin.pdn.store;

public class VersioningStore {
	
	public static final String dbVersion = "1.0";
		
}
