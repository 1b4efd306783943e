/*
 * Builds the ad service call that fetches one ad unit by id. getHashParams collects the stored ad
 * usage records, the ads cookie, device and client application info into a single JSON "args"
 * field.
 */
package com.VelleLin.Shopper.webservice.requests;

import com.VelleLin.Shopper.dal.AdUsageContainerDal;
import com.ValsaRel.common.beans.ClientApplication;
import com.ValsaRel.common.beans.DeviceInfo;
import com.ValsaRel.common.beans.Settings;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This request is responsible for getting ad unit info.
 * 
 */
public class GetAdUnitInfoByIdRequest implements BaseRequest {
    private static final String requestName = "GetAdUnitInfoById";

    public Vector adUnitUsageArray = null;
    private String adId = "";
    private DeviceInfo deviceInfo = null;

    public GetAdUnitInfoByIdRequest(String adId, DeviceInfo deviceInfo) throws
            Exception {
        this.adId = adId;
        this.deviceInfo = deviceInfo;
    }

    /**
     * adUnitUsageArray is filled here from AdUsageContainerDal.getAllWithDeleteFromStore and kept
     * in the public field after the call. reportImpressions goes out as the string "true", not a
     * JSON boolean. The cookies key is present only when Settings.adsCookie is non-empty.
     * deviceInfo must be non-null.
     */
    public Hashtable<String, String> getHashParams() throws JSONException {
        Hashtable<String, String> rv = new Hashtable<String, String>();

        adUnitUsageArray = AdUsageContainerDal.getAllWithDeleteFromStore();
        String cookies = Settings.adsCookie;
        JSONObject args = new JSONObject();
        args.put("adId", adId);
        args.put("adUnitUsageArray", new JSONArray(adUnitUsageArray));
        args.put("reportImpressions", String.valueOf(true));
        if (cookies != null && !cookies.isEmpty()) {
            args.put("cookies", cookies);
        }
        args.put("deviceInfo", deviceInfo.getInJSON());
        args.put("clientApplication", ClientApplication.getInJSON());

        rv.put("args", args.toString());
        return rv;
    }

    public String getWsMethod() {
        return requestName;
    }

    public String getWsType() {
        return "AdsServices4/AdsServiceJSON.asmx";

    }
}
