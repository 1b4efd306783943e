/*
 * Handles replies to the item-targeted ad request: it delivers parsed ads on success and hands the
 * request's ad-usage records back to AdUsageContainerDal.addImpressions on each failure path.
 * Whichever of onCancel, errorHandler or responseMessageHandler runs casts the request to
 * GetItemTargetedAdUnitInfoArrayRequest to reach adUnitUsageArray. Every non-null reply also
 * overwrites the shared Settings.adsCookie before its status is checked.
 */
package com.VelleLin.Shopper.webservice;

import com.VelleLin.Shopper.dal.AdUsageContainerDal;
import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.VelleLin.Shopper.webservice.requests.GetItemTargetedAdUnitInfoArrayRequest;
import com.ValsaRel.common.beans.ItemTargetedAd;
import com.ValsaRel.common.beans.ItemTargetedAdList;
import com.ValsaRel.common.beans.Settings;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.response.AdsServerResponse;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetItemTargetedAdUnitInfoArrayServiceCall extends BaseServiceCall {

	public GetItemTargetedAdUnitInfoArrayServiceCall(InvokeListener listener){
		invokeListener= listener;
	}

	@Override
	protected void onCancel(BaseRequest request){
		try{

			Vector adUnitUsageArray= ((GetItemTargetedAdUnitInfoArrayRequest)request).adUnitUsageArray;

			if (adUnitUsageArray != null && adUnitUsageArray.size() != 0)
				AdUsageContainerDal.addImpressions(adUnitUsageArray);

		}
		catch (Exception e) {
			//do nothing
		}
	}

	@Override
	protected void errorHandler(long status, String description, BaseRequest request){
		
		try {
		
			Vector adUnitUsageArray= ((GetItemTargetedAdUnitInfoArrayRequest)request).adUnitUsageArray;
			
			if (adUnitUsageArray != null && !adUnitUsageArray.isEmpty()) {
				AdUsageContainerDal.addImpressions(adUnitUsageArray);
			}
			
		} catch (Exception e){
			// the listener is notified in finally
		}
			
		finally {
		
			if (invokeListener != null)
				invokeListener.onCallNotSuccess(-99999L, "");
		
		}
		
	}
	
	@Override
	protected void responseMessageHandler(String result, BaseRequest request){
		try {
			if (result == null) {
				
				// On a null reply the records go back to storage before the listener hears of the
				// failure, the same order used in the other failure paths.
				Vector adUnitUsageArray= ((GetItemTargetedAdUnitInfoArrayRequest)request).adUnitUsageArray;
				
				if (adUnitUsageArray != null && !adUnitUsageArray.isEmpty())
					AdUsageContainerDal.addImpressions(adUnitUsageArray); 
				
				if (invokeListener != null)
					invokeListener.onCallNotSuccess(-99999L, "");
				
			} else {
				Logger.log("WEBCALL GetItemTargetedAdUnitInfoArrayServiceCall RECEIVED WITH RESPONSE"+result,0);
				AdsServerResponse response = new AdsServerResponse(result);
				// Read before the status check, so an error reply still replaces the stored cookie
				// with whatever getCookie returns.
				Settings.adsCookie= response.getCookie();

				if (response.getStatus().getErrorCode() == 0) {
					JSONArray jsonArray= response.getJSONArray("itemTargetedAdArray");

					Vector<ItemTargetedAd> itemTargetedAdVector= new Vector<ItemTargetedAd>();

					// A bad item ends the loop but keeps the ads parsed so far. With three items
					// where the second fails, the listener still gets success with a list of one.
					try {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonORD = jsonArray.getJSONObject(i);
							ItemTargetedAd itemTargetedAd= new ItemTargetedAd(jsonORD);
							itemTargetedAdVector.addElement(itemTargetedAd);
						}	
					} catch (Exception e) {
						Logger.log("GetItemTargetedAdUnitInfoArray.process() error parsing item "+e.getMessage(),1);
					}


					// copyInto needs an array at least as long as the Vector, so the array is
					// sized from it exactly.
					ItemTargetedAd[] itemTargetedAdList = new ItemTargetedAd[itemTargetedAdVector.size()];
					itemTargetedAdVector.copyInto(itemTargetedAdList); 

					if (invokeListener != null)
						invokeListener.onCallSuccess(0L, new ItemTargetedAdList(itemTargetedAdList));
				} 
				else {
					Vector adUnitUsageArray= ((GetItemTargetedAdUnitInfoArrayRequest)request).adUnitUsageArray;

					if (adUnitUsageArray != null && !adUnitUsageArray.isEmpty()) {
						AdUsageContainerDal.addImpressions(adUnitUsageArray);
					}

					if (invokeListener != null)
						invokeListener.onCallNotSuccess(response.getStatus().getErrorCode(), response.getStatus().getDescription());
				}
			}
		} catch (JSONException e) {
			// A JSONException outside the per-item loop lands here and is handled like a null
			// reply.
			Vector adUnitUsageArray= ((GetItemTargetedAdUnitInfoArrayRequest)request).adUnitUsageArray;

			if (adUnitUsageArray != null && !adUnitUsageArray.isEmpty())
				AdUsageContainerDal.addImpressions(adUnitUsageArray);

			if (invokeListener != null)
				invokeListener.onCallNotSuccess(-99999L, "");
		}
	}
}
