/*
 * Parses a JSON string once in the constructor, throwing JSONException if it is malformed, then
 * gives access to the parsed object and to its arrays by key.
 */
package com.VelleLin.Shopper.webservice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse {
    private JSONObject object;

    public BaseResponse(String val) throws JSONException {
        object = new JSONObject(val);
    }

    public JSONObject getResponseObject() {
        return object;
    }

    public JSONArray getJSONArray(String key) throws JSONException {
        return object.getJSONArray(key);
    }
}
