/*
 * Builds the arguments for selecting a store and sending its list of aisles. The constructor takes
 * the store's identifiers, the user's hash and name, and the aisle list. getHashParams puts them
 * into one JSON object with the partner id and returns its string form under "args". The service
 * type and the method name "Stores/SelectStore" identify the call. The path is empty, and content
 * and the defined URL are null.
 */
package com.VelleLin.pdn.webservice.requests;

import android.content.Context;

import com.VelleLin.pdn.beans.enums.WebServiceType;
import com.VelleLin.pdn.dal.UserInfoDal;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PDNStoresSelectStoreRequest implements BaseRequest {

    private static final String requestName = "Stores/SelectStore";
    private String sourceId;
    private String storeSourceId;
    private String storePlaceId;
    private String userHash;
    private String userName;
    private ArrayList<String> listOfAisles;
    /**
     * Stored, but getHashParams does not read it; the partner id comes from UserInfoDal instead.
     */
    private Context context;

    public PDNStoresSelectStoreRequest(Context context, String sourceId, String storeSourceId, String storePlaceId, String userHash, String userName, ArrayList<String> listOfAisles) throws Exception {

        this.context = context;
        this.sourceId = sourceId;
        this.storeSourceId = storeSourceId;
        this.storePlaceId = storePlaceId;
        this.userHash = userHash;
        this.userName = userName;
        this.listOfAisles = listOfAisles;
    }

    @Override
    public Hashtable<String, String> getHashParams() throws JSONException {

        Hashtable<String, String> params = new Hashtable<String, String>();
        //Here are the arguments of the request stored as a JSONObject (it will be sent as a JSON Object)
        JSONObject assetByContextObject = new JSONObject();
        assetByContextObject.put("partnerID", UserInfoDal.getPartnerId());

        // The identifier and user fields are copied as given, with no checking or reformatting.
        assetByContextObject.put("sourceID", sourceId);
        assetByContextObject.put("storeSourceID", storeSourceId);
        assetByContextObject.put("storePlaceID", storePlaceId);
        assetByContextObject.put("userHash", userHash);
        assetByContextObject.put("userName", userName);
        // The aisle list becomes a JSON array in list order. A list of "Dairy" then "Bakery"
        // reaches the server in that same order.
        assetByContextObject.put("listOfAisles", new JSONArray(listOfAisles));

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
