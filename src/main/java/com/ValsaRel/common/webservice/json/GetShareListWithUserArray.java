/*
 * Fetches the usernames of the users that one list is shared with, and reports them through the
 * application manager. The constructor builds the parameters from the stored user token and the
 * list ID, then queues the call on the lists sync queue. process later invokes the remote
 * procedure and reads the Username of each entry in userPublicInfoArray. It then fires either a
 * failure event with a message or a success event carrying the String array.
 */
package com.ValsaRel.common.webservice.json;

import com.VelleLin.Shopper.dal.UserInfoDal;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.webservice.WS;
import com.ValsaRel.common.webservice.json.response.ServerResponse;
import com.ValsaRel.common.webservice.json.response.Status;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetShareListWithUserArray extends WS {

    private RemoteProcedureCall call = null;
    private Hashtable params = new Hashtable();

    public GetShareListWithUserArray(long listID) {
	super();
	try {
	    call = new RemoteProcedureCall();

	    // A failure here is only logged. init still runs, so the call is queued with whatever
	    // parameters were put before the failure.
	    params.put("userToken", UserInfoDal.getUserInfo().getToken());
	    params.put("listID", String.valueOf(listID));
	} catch (Exception ex) {
	    Logger.log(ex.getMessage(), 0);
	}
	init("GetShareListWithUserArray", null, LISTS_SYNC_QUEUE);
    }

    public void process() throws IOException {
	JSONObject resultObj = null;
	ServerResponse response = null;
	JSONArray userPublicInfoArray = null;
	Status status = null;
	String[] usernameArray = null;
	try {
	    String result = call.invokeRemoteProcedure(
		    "GetShareListWithUserArray",
		    "ListsServices2/ListsServiceJSON.asmx", params);
	    response = new ServerResponse(result);
	    status = response.getStatus();
	    userPublicInfoArray = response.getJSONArray("userPublicInfoArray");

	    Vector usernameVector = new Vector();
	    // An entry that is not an object or has no Username is logged and skipped, so the result
	    // can be shorter than the response array; e.g. 3 entries with one bad give 2 names.
	    for (int i = 0; i < userPublicInfoArray.length(); i++) {
		try {
		    resultObj = userPublicInfoArray.getJSONObject(i);
		    usernameVector.addElement(resultObj.getString("Username"));
		} catch (Exception e) {
		    Logger.log("Error in GetShareListWithUserArray : "
			    + e.getMessage(), 1);
		}
	    }
	    usernameArray = new String[usernameVector.size()];
	    usernameVector.copyInto(usernameArray);
	} catch (JSONException ex) {
	    ShopperApplicationManager.FireApplicationManager(
		    -6002263062140652348L, 0,
		    0, "Error: " + ex.getMessage(), this);
	    return;
	}
	// Reached only when parsing succeeded. A nonzero error code sends the status description as
	// the failure message instead of the names.
	if (status.getErrorCode() != 0) {
	    ShopperApplicationManager.FireApplicationManager(
		    -6002263062140652348L, 0,
		    0, "Error: " + status.getDescription(), this);
	} else {
	    ShopperApplicationManager.FireApplicationManager(
		    -6002263008872991572L, 0, 0,
		    usernameArray, this);
	}
    }

    public void afterprocessfinish() {
    }

}
