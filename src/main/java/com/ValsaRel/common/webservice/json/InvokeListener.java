/*
 * Callback for one call's outcome: success with a result, failure with a message, or cancellation.
 */
package com.ValsaRel.common.webservice.json;

public abstract class InvokeListener {

   public abstract void onCallSuccess(long caller_evt, Object result);

   public abstract void onCallNotSuccess(long caller_evt, String errorMes);

   public abstract void onCancel();


}
