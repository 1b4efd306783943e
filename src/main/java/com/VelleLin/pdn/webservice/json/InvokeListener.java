package com.VelleLin.pdn.webservice.json;

/**
 * Abstract class for Invoke Remote Procedure Call async calls listener
 * 
 */
public abstract class InvokeListener {

	/**
	 * Call method when Invoke Service Call Success
	 */
	public abstract void onCallSuccess(long trxId, Object resultOfCall);

	/**
	 * Call method when service call was not success
	 */
	public abstract void onCallNotSuccess(long trxId, String message);

	/**
	 * Call method when async call was canceled before getting result
	 */
	public abstract void onCancel();

}
