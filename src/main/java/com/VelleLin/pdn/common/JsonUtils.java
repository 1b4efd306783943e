/*
 * Converts a JSON object into a Hashtable from string keys to Integer values. jsonToMap skips the
 * JSON null sentinel, calls toMap and only logs a JSONException. toMap walks each key, and toMap
 * and toList call each other to rebuild nested objects and arrays.
 */
package com.VelleLin.pdn.common;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	
	public static Hashtable<String, Integer> jsonToMap(JSONObject jsonObject) {

		Hashtable<String, Integer> map = new Hashtable<String, Integer>();
		if(jsonObject != JSONObject.NULL) {
			try {
				map = toMap(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
        return map;
    }

	public static Hashtable<String, Integer> toMap(JSONObject object) throws JSONException {
		Hashtable<String, Integer> map = new Hashtable<String, Integer>();
	
		Iterator<String> keysItr = object.keys();
		while(keysItr.hasNext()) {
			String key = keysItr.next();
			Object value = object.get(key);
			
			if(value instanceof JSONArray) {
				value = toList((JSONArray) value);
			}
			
			else if(value instanceof JSONObject) {
				value = toMap((JSONObject) value);
			}
			// Every value, nested results included, must print as an integer: 7 or "7" becomes 7,
			// while other text makes Integer.valueOf throw a NumberFormatException that neither
			// toMap nor jsonToMap catches.
			map.put(key, Integer.valueOf(value.toString()));
		}
		
		return map;
	}
	
	public static List<Object> toList(JSONArray array) throws JSONException {
		List<Object> list = new ArrayList<Object>();
	
		for(int i = 0; i < array.length(); i++) {
			Object value = array.get(i);
			
			if(value instanceof JSONArray) {
				value = toList((JSONArray) value);
			}
			
			else if(value instanceof JSONObject) {
				value = toMap((JSONObject) value);
			}
			list.add(value);
		}
	return list;
	}
}
