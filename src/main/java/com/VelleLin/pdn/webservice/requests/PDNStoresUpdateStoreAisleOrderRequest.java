/*
 * Builds the arguments for sending a store's current aisle order. All data comes from the one
 * PDNStoreInfo given to the constructor. getHashParams copies its identifiers, address fields,
 * coordinates, user fields and ordered aisle list into a JSON object and returns its string form
 * under "args". storeInfo must be non-null, because every field is read from it directly. The
 * method is "Stores/UpdateStoreAisleOrder", with an empty path.
 */
package com.VelleLin.pdn.webservice.requests;

import android.content.Context;

import com.VelleLin.pdn.beans.PDNStoreInfo;
import com.VelleLin.pdn.beans.enums.WebServiceType;
import com.VelleLin.pdn.dal.UserInfoDal;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PDNStoresUpdateStoreAisleOrderRequest implements BaseRequest {

    private static final String requestName = "Stores/UpdateStoreAisleOrder";
    /**
     * The reference is read each time getHashParams runs, so changes made to this object after
     * construction appear in the payload.
     */
    private PDNStoreInfo storeInfo;
    private Context context;

    public PDNStoresUpdateStoreAisleOrderRequest(Context context, PDNStoreInfo storeInfo) throws Exception {

        this.context = context;
        this.storeInfo = storeInfo;
    }

    @Override
    public Hashtable<String, String> getHashParams() throws JSONException {

        Hashtable<String, String> params = new Hashtable<String, String>();
        //Here are the arguments of the request stored as a JSONObject (it will be sent as a JSON Object)
        JSONObject assetByContextObject = new JSONObject();
        assetByContextObject.put("partnerID", UserInfoDal.getPartnerId());

        assetByContextObject.put("sourceID", this.storeInfo.getSourceID());
        assetByContextObject.put("storeSourceID", this.storeInfo.getStoreSourceID());
        assetByContextObject.put("storePlaceID", this.storeInfo.getStorePlaceID());
        assetByContextObject.put("storeName", this.storeInfo.getName());
        assetByContextObject.put("address", this.storeInfo.getStoreAddress());
        assetByContextObject.put("zipCode", this.storeInfo.getZipCode());
        assetByContextObject.put("city", this.storeInfo.getCity());
        assetByContextObject.put("country", this.storeInfo.getState());
        // Coordinates are sent as strings here, so 48.85 goes out as "48.85" rather than as a
        // number. A NaN value becomes the text "NaN" instead of making put throw.
        assetByContextObject.put("latitude", String.valueOf(this.storeInfo.getLatitude()));
        assetByContextObject.put("longitude", String.valueOf(this.storeInfo.getLongitude()));
        assetByContextObject.put("userHash", this.storeInfo.getUserID());
        assetByContextObject.put("userName", this.storeInfo.getUserName());
        // The array follows the order returned by getArrayOrderList, and that is the aisle order
        // the server receives.
        assetByContextObject.put("listOfAisles", new JSONArray(this.storeInfo.getArrayOrderList()));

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
