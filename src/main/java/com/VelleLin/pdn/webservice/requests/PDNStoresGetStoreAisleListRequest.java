/*
 * Builds the arguments for a paged request that lists a store's aisles. The constructor stores the
 * selected store and the sort, offset and page-size values. getHashParams copies the store's
 * details and those three values, together with the partner id, into one JSON object and returns
 * its string form under "args". getWsMethod supplies "Stores/GetStoreAisleList", while getWsPath
 * returns an empty path and getContent and getDefinedUrl return null.
 */
package com.VelleLin.pdn.webservice.requests;

import android.content.Context;

import com.VelleLin.pdn.beans.PDNStoreInfo;
import com.VelleLin.pdn.beans.enums.WebServiceType;
import com.VelleLin.pdn.dal.UserInfoDal;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class PDNStoresGetStoreAisleListRequest implements BaseRequest {

    private static final String requestName = "Stores/GetStoreAisleList";
    /**
     * May be null, in which case getHashParams sends no store fields.
     */
    private PDNStoreInfo storeSelect;
    private int sortCriteria;
    private int offset;
    private int pageCount;
    private Context context;

    public PDNStoresGetStoreAisleListRequest(Context context, PDNStoreInfo storeSelect, int sortCriteria, int offset, int pageCount) throws Exception {

        this.context = context;
        this.storeSelect = storeSelect;
        this.sortCriteria = sortCriteria;
        this.offset = offset;
        this.pageCount = pageCount;
    }

    @Override
    public Hashtable<String, String> getHashParams() throws JSONException {

        Hashtable<String, String> params = new Hashtable<String, String>();
        //Here are the arguments of the request stored as a JSONObject (it will be sent as a JSON Object)
        JSONObject assetByContextObject = new JSONObject();
        assetByContextObject.put("partnerID", UserInfoDal.getPartnerId());

        // With no store selected, the payload holds only partnerID, sortCriteria, offset and
        // pageCount.
        if (storeSelect!= null) {
            assetByContextObject.put("sourceID", storeSelect.getSourceID());
            assetByContextObject.put("storeSourceID", storeSelect.getStoreSourceID());
            assetByContextObject.put("storePlaceID", storeSelect.getStorePlaceID());
            assetByContextObject.put("storeName", storeSelect.getName());
            assetByContextObject.put("address", storeSelect.getStoreAddress());
            assetByContextObject.put("zipCode", storeSelect.getZipCode());
            assetByContextObject.put("city", storeSelect.getCity());
            assetByContextObject.put("country", storeSelect.getState());
            // Latitude and longitude go in as JSON numbers. org.json's put rejects a NaN or
            // infinite double with a JSONException, which getHashParams passes on to its caller.
            assetByContextObject.put("latitude", storeSelect.getLatitude());
            assetByContextObject.put("longitude", storeSelect.getLongitude());
            assetByContextObject.put("userHash", storeSelect.getUserID());
            assetByContextObject.put("userName", storeSelect.getUserName());
        }

        // These three values go into every request and are copied unchanged, with no range check,
        // so offset 0 and pageCount 20 are sent as exactly those integers.
        assetByContextObject.put("sortCriteria", this.sortCriteria);
        assetByContextObject.put("offset", this.offset);
        assetByContextObject.put("pageCount", this.pageCount);

        params.put("args", assetByContextObject.toString());

        return params;
    }

    @Override
    public WebServiceType getWsType() {
        return WebServiceType.WebServicePDNMediaPyPDN;
    }

    @Override
    public String getContent() throws JSONException {
        return null;
    }

    @Override
    public String getDefinedUrl() {
        return null;
    }

    @Override
    public String getWsPath() {
        return "";
    }

    @Override
    public String getWsMethod() {
        return requestName;
    }
}
