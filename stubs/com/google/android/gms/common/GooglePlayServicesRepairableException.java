// Stand-in for Google Play services' GooglePlayServicesRepairableException: Play services need an update or repair by the user.
package com.google.android.gms.common;

@SuppressWarnings("serial")
public class GooglePlayServicesRepairableException extends Exception {

	public GooglePlayServicesRepairableException(String message) {
		super(message);
	}
}
