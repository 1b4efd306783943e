// Stand-in for Google Play services' GooglePlayServicesNotAvailableException: the device has no Play services.
package com.google.android.gms.common;

@SuppressWarnings("serial")
public class GooglePlayServicesNotAvailableException extends Exception {

	public final int errorCode;

	public GooglePlayServicesNotAvailableException(int errorCode) {
		this.errorCode = errorCode;
	}
}
