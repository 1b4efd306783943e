/*
 * Web service targets as plain constants with no codes, so only the name and ordinal identify each
 * one.
 */
package com.VelleLin.pdn.beans.enums;

public enum WebServiceType 
{
	WebServiceDefault,
	WebServicePDN,
	WebServiceBrands,
	WebServicePyPDN,
	WebServicePDNMediaPyPDN,
	WebServiceAdAdapted,
	WebServiceSignals,
	WebServiceDefinedUrl;
	
}
