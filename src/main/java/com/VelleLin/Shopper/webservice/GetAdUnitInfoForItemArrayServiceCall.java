/*
 * Requests an ad unit targeted at an item array and reports it through invokeListener, with the
 * same impression handling as the single-ad call. The request's adUnitUsageArray is passed to
 * AdUsageContainerDal.addImpressions on cancellation, call exceptions, a null reply, a nonzero
 * status or a JSON error. Only a success leaves it untouched. Each parsed reply replaces
 * Settings.adsCookie before its status is checked.
 */
package com.VelleLin.Shopper.webservice;

import com.VelleLin.Shopper.dal.AdUsageContainerDal;
import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.VelleLin.Shopper.webservice.requests.GetAdUnitInfoForItemArrayRequest;
import com.ValsaRel.common.beans.AdUnitInfo;
import com.ValsaRel.common.beans.Settings;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.response.AdsServerResponse;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAdUnitInfoForItemArrayServiceCall extends BaseServiceCall {
    public GetAdUnitInfoForItemArrayServiceCall(InvokeListener invokeListener) {
        super();
        this.invokeListener = invokeListener;
    }

    @Override
    protected void onCancel(BaseRequest baseRequest) {
        // Cancellation only stores the impressions: the listener is not told, and any exception is
        // ignored.
        try {
            Vector adUnitUsageArray = ((GetAdUnitInfoForItemArrayRequest) baseRequest).adUnitUsageArray;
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
            Vector adUnitUsageArray = ((GetAdUnitInfoForItemArrayRequest) baseRequest).adUnitUsageArray;
            if (adUnitUsageArray != null && !adUnitUsageArray.isEmpty()) {
                AdUsageContainerDal.addImpressions(adUnitUsageArray);

            }
        } catch (Exception ex) {
            // the listener is notified below
        } finally {
            // Runs even if the cast or the store throws, so a failed call reaches the listener as
            // -99999.
            if (invokeListener != null) {
                invokeListener.onCallNotSuccess(-99999L, "");
            }
        }
    }

    @Override
    protected void responseMessageHandler(String msg, BaseRequest baseRequest) {
        try {
            // The raw reply is logged before the null check, so a null reply is logged as "null".
            Logger.log("GetAdUnitInfoForItemArray returned : " + msg, 0);
            if (msg == null) {
                Vector adUnitUsageArray = ((GetAdUnitInfoForItemArrayRequest) baseRequest).adUnitUsageArray;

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
            // The cookie has already been saved, so nonzero statuses also update it.
            if (response.getStatus().getErrorCode() == 0) {

                JSONObject jObject = null;
                AdUnitInfo adUnitInfo = null;
                try {
                    // Exceptions from reading or parsing the object are caught and logged, and a
                    // null object is skipped. Either way, the listener below gets onCallSuccess
                    // with adUnitInfo null.
                    jObject = response.getJSONObject("adUnitInfo");

                    if (jObject != null) {
                        adUnitInfo = new AdUnitInfo(jObject);
                    } else {
                        adUnitInfo = null;
                    }
                } catch (Exception ex) {
                    Logger.log("GetItemTargetedAdUnitInfoArray.process() error parsing item " + ex.getMessage(), 1);
                }
                if (invokeListener != null) {
                    invokeListener.onCallSuccess(0, adUnitInfo);
                }
            } else {
                Vector adUnitUsageArray = ((GetAdUnitInfoForItemArrayRequest) baseRequest).adUnitUsageArray;

                if (adUnitUsageArray != null && !adUnitUsageArray.isEmpty()) {
                    AdUsageContainerDal.addImpressions(adUnitUsageArray);

                }
                if (invokeListener != null) {
                    invokeListener.onCallNotSuccess(response.getStatus().getErrorCode(), response.getStatus().getDescription());
                }
            }

        } catch (JSONException e) {
            // A JSON error stores the impressions the same way as a server error, then reports
            // -99999.
            Vector adUnitUsageArray = ((GetAdUnitInfoForItemArrayRequest) baseRequest).adUnitUsageArray;
            if (adUnitUsageArray != null && !adUnitUsageArray.isEmpty()) {
                AdUsageContainerDal.addImpressions(adUnitUsageArray);
            }
            if (invokeListener != null) {
                invokeListener.onCallNotSuccess(-99999L, "");
            }
        }
    }
}
