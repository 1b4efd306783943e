/*
 * The same three callbacks as InvokeListener, except that each also receives the source object
 * that raised it.
 */
package com.ValsaRel.common.webservice.json;

public abstract class InvokeListenerExtended {

   public abstract void onCallSuccess(Object source, long caller_evt, Object result);

   public abstract void onCallNotSuccess(Object source, long caller_evt, String errorMes);

   public abstract void onCancel(Object source);

}
