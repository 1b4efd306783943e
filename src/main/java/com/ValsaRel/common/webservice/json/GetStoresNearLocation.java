/*
 * Asks the specials service for stores near a zip code or coordinates, optionally filtered by
 * keyword and bounded by radius and count, and publishes them as a ShopLocalStore array. The
 * constructor serializes every argument into one JSON object sent as the args parameter and queues
 * the call on the single process queue. process invokes GetStoresNearLocationV2, checks the status
 * and builds a store for each parsable entry. It then fires a success event, or a failure event
 * with a null payload on no result, a failed status or unparsable JSON.
 */
package com.ValsaRel.common.webservice.json;

import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.managers.DeviceInfoManager;
import com.ValsaRel.common.beans.ClientApplication;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.webservice.WS;
import com.ValsaRel.common.webservice.json.response.Status;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetStoresNearLocation extends WS {

    private RemoteProcedureCall call = null;
    private Hashtable params = new Hashtable();

    public GetStoresNearLocation(String zipCode, float lat, float lon,
                                 int radiusMiles, int numberOfStores, int page, String keyword) {
        super();
        try {
            call = new RemoteProcedureCall();
            String userTokenString = UserInfoDal.getUserToken();
            JSONObject args = new JSONObject();
            args.put("userToken", userTokenString);
            args.put("zipcode", zipCode);
            // -1E09F marks an absent coordinate. Each coordinate is checked on its own, so
            // latitude may be sent without longitude.
            if (lat != -1E09F) {
                args.put("latitude", lat);
            }
            if (lon != -1E09F) {
                args.put("longitude", lon);
            }
            // -99999999 marks an unset integer, so an unset radiusMiles or numberOfStores is left
            // out of args entirely.
            if (radiusMiles != -99999999) {
                args.put("radiusMiles", radiusMiles);
            }
            if (numberOfStores != -99999999) {
                args.put("numberOfStores", numberOfStores);
            }
            args.put("localization", "abc");
            // An unset page, unlike the other integers, is sent as 0 instead of being dropped;
            // e.g. page -99999999 becomes page 0.
            if (page != -99999999) {
                args.put("page", page);
            } else {
                args.put("page", 0);
            }
            // With org.json, putting a null value removes the key, so a null keyword is simply
            // absent from args.
            args.put("keyword", keyword);

            args.put("clientApplication", ClientApplication.getInJSON());
            args.put("deviceInfo", DeviceInfoManager.getAdsDeviceInfo()
                    .getInJSON());
            params.put("args", args.toString());
        } catch (Exception ex) {
            Logger.log(ex.getMessage(), 0);
        }
        init("GetStoresNearLocationV2", null, SINGLE_PROCESS_QUEUE);
    }

    public void process() throws IOException {
        JSONArray shopLocalStoreArray = null;
        try {
            String result = call.invokeRemoteProcedure(
                    "GetStoresNearLocationV2",
                    "SpecialsServices3/SpecialsServiceJSON.asmx", params);
            // A null result fires the failure event with this as the source and returns before any
            // parsing.
            if (result == null) {
                ShopperApplicationManager.FireApplicationManager(
                        -3794866204621567128L, 0, 0, null,
                        this);
                return;
            }
            JSONObject resultObj = new JSONObject(result);
            Status status = new Status(resultObj.getJSONObject("status"));
            if (status.getIsSuccess()) {
                // isNull is true for a missing key or JSON null. Such a response still counts as
                // success, but it carries a null store array rather than an empty one.
                shopLocalStoreArray = (resultObj.isNull("ShopLocalStoreArray")) ? null
                        : resultObj.getJSONArray("ShopLocalStoreArray");
                ShopLocalStore[] shopLocalStores = null;
                if (shopLocalStoreArray != null) {
                    Vector storesList = new Vector();
                    for (int i = 0; i < shopLocalStoreArray.length(); i++) {
                        try {
                            ShopLocalStore localStore = null;
                            resultObj = shopLocalStoreArray.getJSONObject(i);
                            localStore = new ShopLocalStore(resultObj);
                            storesList.addElement(localStore);
                        } catch (JSONException ex) {
                            Logger.log("GetStoresNearLocation.process error "
                                    + ex.getMessage(), 1);
                            // skip one wrong element
                        }
                    }
                    shopLocalStores = new ShopLocalStore[storesList.size()];
                    storesList.copyInto(shopLocalStores);
                }
                ShopperApplicationManager.FireApplicationManager(
                        -5500855170945611494L, 0, 0,
                        shopLocalStores, null);
            } else {
                ShopperApplicationManager.FireApplicationManager(
                        -3794866204621567128L, 0, 0, null,
                        null);
            }
        } catch (JSONException ex) {
            ShopperApplicationManager.FireApplicationManager(
                    -3794866204621567128L, 0, 0, null, null);
        }
    }

    public void afterprocessfinish() {
    }
}
