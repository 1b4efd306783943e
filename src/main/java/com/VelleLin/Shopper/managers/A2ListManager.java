/*
 * Turns link text carrying the myshopperandroidwebapi: marker into a ListObj. parseA2LMessage
 * splits the text after the marker on '&'. If any pair mentions version, the pairs go to
 * handleOpenMessageForType, which Base64-decodes a list pair as UTF-8 in handleMessageV1 and
 * parses it. Otherwise the pairs go to handleOpenMessage. A null result means no list was
 * produced.
 */
package com.VelleLin.Shopper.managers;

import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.commonUtils.Base64;
import com.ValsaRel.common.commonUtils.Logger;

public class A2ListManager {
	public static final String listParamName = "list";
	public static final String apiKeyParamName = "apiKey"; 
	public static final String versionParamName = "version";


	public static ListObj parseA2LMessage(String url){
		ListObj list = null;

		int index = url.indexOf("myshopperandroidwebapi:");

		if (index != -1 && url.length() >= index){
			String input = url.substring(index + "myshopperandroidwebapi:".length());
			String params[] = input.split("&");
			boolean isOpenMessageForType = false;
			// Matching is by substring, so any pair containing "version", in its name or its
			// value, selects the typed path.
			for (String urlDataPair : params) {
				if (urlDataPair.contains(versionParamName)){
					isOpenMessageForType = true;
					break;
				}
			}
			if (isOpenMessageForType){
				list = handleOpenMessageForType(params);
			}else{
				list = handleOpenMessage(params);
			}
		}

		return list;
	}

	public static ListObj handleOpenMessageForType(String urlDataPairs []) {
		String version = "";
		// Each pair is tested for version, then apiKey, then list, and the first list pair that
		// parses is returned at once. For example, version=1&list=X returns the list decoded from
		// X.
		for (String urlDataPair : urlDataPairs) {
			if (urlDataPair.contains(versionParamName)){
				version = urlDataPair.substring(versionParamName.length() + 1);
			} else if (urlDataPair.contains(apiKeyParamName)) {
				String apiKey = urlDataPair.substring(apiKeyParamName.length() + 1);
			} else if (urlDataPair.contains(listParamName)){
				try {
					return handleMessageV1(urlDataPair);
				} catch (Exception e) {
					Logger.log(
							"A2ListManager.handleOpenMessageForType "
									+ e.getMessage(), 1);
				}
			}
		}

		// Reached only when no list pair parsed; version 1 then yields a ListObj parsed from an
		// empty string.
		if (version.equals("1")){
			try {
				ListObj list = new ListObj();
				list.parseFromA2l("");
				return list;
			} catch (Exception e) {
				Logger.log(
						"A2ListManager.handleOpenMessageForType "
								+ e.getMessage(), 1);
			}
		}

		return null;
	}

	public static ListObj handleMessageV1(String urlData) throws Exception{
		// Skips the parameter name and one separator character, so list=X gives X.
		String listData = urlData.substring(listParamName.length() + 1);

		listData = new String(Base64.decode(listData), "UTF-8");
		ListObj list = new ListObj();
		list.parseFromA2l(listData);
		return list;
	}

	public static ListObj handleOpenMessage(String urlDataPairs []){
		return null;
	}
}
