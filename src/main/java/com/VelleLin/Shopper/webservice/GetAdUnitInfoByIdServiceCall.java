/*
 * Fetches a single ad unit from the ads server and reports it through invokeListener. On every
 * path short of success, the request's pending impression records go to
 * AdUsageContainerDal.addImpressions instead of being dropped. The request is cast to
 * GetAdUnitInfoByIdRequest to reach adUnitUsageArray, which is stored on cancellation, an
 * exception during the call, a null reply, a nonzero status and a JSON error. Every reply that
 * parses replaces the ads cookie in Settings.
 */
package com.VelleLin.Shopper.webservice;

import com.VelleLin.Shopper.dal.AdUsageContainerDal;
import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.VelleLin.Shopper.webservice.requests.GetAdUnitInfoByIdRequest;
import com.ValsaRel.common.beans.AdUnitInfo;
import com.ValsaRel.common.beans.Settings;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.response.AdsServerResponse;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAdUnitInfoByIdServiceCall extends BaseServiceCall {
    public GetAdUnitInfoByIdServiceCall(InvokeListener invokeListener) {
        super();
        this.invokeListener = invokeListener;
    }

    @Override
    protected void onCancel(BaseRequest baseRequest) {
        // Cancellation stores the impressions without notifying the listener, and any exception
        // here is swallowed.
        try {
            Vector adUnitUsageArray = ((GetAdUnitInfoByIdRequest) baseRequest).adUnitUsageArray;
            if (adUnitUsageArray != null && adUnitUsageArray.size() != 0) {
                AdUsageContainerDal.addImpressions(adUnitUsageArray);
            }
        } catch (Exception ex) {
            //No Need to handle
        }


    }

    @Override
    protected void errorHandler(long error, String description, BaseRequest baseRequest) {
        try {
            Vector adUnitUsageArray = ((GetAdUnitInfoByIdRequest) baseRequest).adUnitUsageArray;
            if (adUnitUsageArray != null && !adUnitUsageArray.isEmpty()) {
                AdUsageContainerDal.addImpressions(adUnitUsageArray);
            }
        } catch (Exception ex) {
            // the listener is notified below
        } finally {
            // The finally block makes sure the listener hears -99999 even when the cast or the
            // store throws.
            if (invokeListener != null) {
                invokeListener.onCallNotSuccess(-99999L, "");
            }
        }
    }

    @Override
    protected void responseMessageHandler(String msg, BaseRequest baseRequest) {
        try {
            // This cast sits outside the JSONException catch, so a ClassCastException goes up to
            // BaseServiceCall.doInBackground and on to errorHandler.
            Vector adUnitUsageArray = ((GetAdUnitInfoByIdRequest) baseRequest).adUnitUsageArray;
            if (msg == null) {
                if (adUnitUsageArray != null && !adUnitUsageArray.isEmpty()) {
                    AdUsageContainerDal.addImpressions(adUnitUsageArray);
                }
                if (invokeListener != null) {
                    invokeListener.onCallNotSuccess(-99999L, "");
                }
                return;
            }

            AdsServerResponse response = new AdsServerResponse(msg);
            // save new cookie
            Settings.adsCookie = response.getCookie();
            // The cookie is saved before this check, so error replies update it too.
            if (response.getStatus().getErrorCode() == 0) {

                JSONObject jObject = response.getJSONObject("adUnitInfo");
                AdUnitInfo adUnitInfo = null;

                // If AdUnitInfo cannot be built from the object, the error is logged and the
                // listener still gets onCallSuccess, with a null payload.
                try {
                    adUnitInfo = new AdUnitInfo(jObject);
                } catch (Exception ex) {
                    Logger.log("GetItemTargetedAdUnitInfoArray.process() error parsing item " + ex.getMessage(), 1);
                }
                if (invokeListener != null) {
                    invokeListener.onCallSuccess(0, adUnitInfo);
                }
            } else {
                if (adUnitUsageArray != null && !adUnitUsageArray.isEmpty()) {
                    AdUsageContainerDal.addImpressions(adUnitUsageArray);
                }
                if (invokeListener != null) {
                    invokeListener.onCallNotSuccess(response.getStatus().getErrorCode(), response.getStatus().getDescription());
                }
            }

        } catch (JSONException e) {
            // The nested try keeps a failing cast or store from preventing the listener
            // notification below.
            try {
                Vector adUnitUsageArray = ((GetAdUnitInfoByIdRequest) baseRequest).adUnitUsageArray;
                if (adUnitUsageArray != null && !adUnitUsageArray.isEmpty()) {
                    AdUsageContainerDal.addImpressions(adUnitUsageArray);
                }
            } catch (Exception ex) {
                // the listener is notified below
            }
            if (invokeListener != null) {
                invokeListener.onCallNotSuccess(-99999L, "");
            }
        }
    }
}
