/*
 * Holds one usage session's timing, collection counts and device strings in public fields, and
 * turns them into a JSON string for reporting. getInstance builds one shared profile lazily with
 * every count at zero and keeps returning it until resetInstance drops it; the public constructor
 * builds separate profiles from full argument lists. isValid and isFinished read only startTime
 * and endTime. toJSON reads the current user from UserInfoDal on every call and nests the counts
 * and device fields as sub-objects.
 */
package com.ValsaRel.common.beans;

import com.VelleLin.Shopper.dal.UserInfoDal;

import org.json.JSONException;
import org.json.JSONObject;

public class UsageProfile {

	public final static String classVersion = "0.1"; 

	/**
	 * Shared profile, null until the first getInstance call and again after resetInstance; objects
	 * built by the public constructor are never stored here.
	 */
	private static UsageProfile instance = null;
	
	public int usageProfileID = 0;
	/**
	 * Zero marks a value as unset: isValid needs a nonzero startTime and isFinished needs a
	 * nonzero endTime.
	 */
	public int startTime = 0, endTime = 0, inactivityPeriod = 0;
	public String appVersion = "";

	public int countLists = 0; 
	/**
	 * Minimum, maximum and sum of item counts across lists; toJSON writes them under counts as
	 * minListItems, maxListItems and sumListItems.
	 */
	public int countMinListItems = 0, countMaxListItems = 0, countSumListItems = 0; 
	public int countTemplates = 0;
	public int countMinTemplateItems = 0, countMaxTemplateItems = 0, countSumTemplateItems = 0;
	public int countStores = 0, countStoreCoordinates = 0;
	public int countProductCatalogItems = 0;
	public int countProductCatalogGroups = 0;
	public int countProductCatalogTopLevelGroups = 0;

	/**
	 * Unlike the counts, these start as null; org.json's put drops a key whose value is null, so
	 * an unset field is absent from the device object.
	 */
	public String hashID, model, systemVersion, systemName, language, region, timeZone, internetConnection;

	// private constructor
	private UsageProfile() {
	}

	// parametrized constructor
	public UsageProfile(int usageProfileID, int startTime, int endTime, int inactivityPeriod, String appVersion,
			int countLists, int countMinListItems, int countMaxListItems, int countSumListItems,
			int countTemplates, int countMinTemplateItems, int countMaxTemplateItems, int countSumTemplateItems,
			int countStores, int countStoreCoordinates,
			int countProductCatalogItems, int countProductCatalogGroups, int countProductCatalogTopLevelGroups,
			String hashID, String model, String systemVersion, String systemName, String language, String region, String timeZone, String internetConnection) {
		this.usageProfileID = usageProfileID;
		this.startTime = startTime;
		this.endTime = endTime;
		this.inactivityPeriod = inactivityPeriod;
		this.appVersion = appVersion;

		this.countLists = countLists;
		this.countMinListItems = countMinListItems;
		this.countMaxListItems = countMaxListItems;
		this.countSumListItems = countSumListItems;

		this.countTemplates = countTemplates;
		this.countMinTemplateItems = countMinTemplateItems;
		this.countMaxTemplateItems = countMaxTemplateItems;
		this.countSumTemplateItems = countSumTemplateItems;

		this.countStores = countStores;
		this.countStoreCoordinates = countStoreCoordinates;

		this.countProductCatalogItems = countProductCatalogItems;
		this.countProductCatalogGroups = countProductCatalogGroups;
		this.countProductCatalogTopLevelGroups = countProductCatalogTopLevelGroups;

		this.hashID = hashID;
		this.model = model;
		this.systemVersion = systemVersion;
		this.systemName = systemName;
		this.language = language;
		this.region = region;
		this.timeZone = timeZone;
		this.internetConnection = internetConnection;
	}

	// public interface - singleton
	public static UsageProfile getInstance() {
		if (instance == null) {
			// The private constructor sets nothing, so a fresh shared profile has zero counts, an
			// empty appVersion and null device strings.
			instance = new UsageProfile();
		}
		return instance;
	}
	
	// public interface
	public String getHashId() {
		return hashID;
	}
	
	// public interface
	public static void resetInstance() {
		// The next getInstance call builds a new zeroed profile; references taken earlier still
		// point at the old one.
		instance = null;
	}
	
	public boolean isFinished() {
		return (this.endTime != 0);
	}
	
	public boolean isValid() {
		return (this.startTime != 0);
	}
	
	// public interface
	public String toJSON() {

		// Fetched on every call; when it is null, the username and userId keys are left out of the
		// output.
		UserInfo userInfo = UserInfoDal.getUserInfo();

		JSONObject itemJSON = new JSONObject();
		try {
			itemJSON.put("startTime", this.startTime);
			itemJSON.put("endTime", this.endTime);
			itemJSON.put("inactivityPeriod", this.inactivityPeriod);
			itemJSON.put("appVersion", this.appVersion);

			if (userInfo != null) {
				itemJSON.put("username", userInfo.getUserName());
				// Written as a string, so a user id of 42 appears as "42" rather than as a number.
				itemJSON.put("userId", Long.toString(userInfo.getUserId()));
			}

			JSONObject countsJSON = new JSONObject();
			countsJSON.put("lists", this.countLists);
			countsJSON.put("minListItems", this.countMinListItems);
			countsJSON.put("maxListItems", this.countMaxListItems);
			countsJSON.put("sumListItems", this.countSumListItems);
			countsJSON.put("templates", this.countTemplates);
			countsJSON.put("minTemplateItems", this.countMinTemplateItems);
			countsJSON.put("maxTemplateItems", this.countMaxTemplateItems);
			countsJSON.put("sumTemplateItems", this.countSumTemplateItems);
			countsJSON.put("stores", this.countStores);
			countsJSON.put("storeCoordinates", this.countStoreCoordinates);
			countsJSON.put("productCatalogItems", this.countProductCatalogItems);
			countsJSON.put("productCatalogGroups", this.countProductCatalogGroups);
			countsJSON.put("productCatalogTopLevelGroups", this.countProductCatalogTopLevelGroups);
			itemJSON.put("counts", countsJSON);
			
			JSONObject deviceJSON = new JSONObject();
			deviceJSON.put("hashID", this.hashID);
			deviceJSON.put("model", this.model);
			deviceJSON.put("systemVersion", this.systemVersion);
			deviceJSON.put("systemName", this.systemName);
			deviceJSON.put("language", this.language);
			deviceJSON.put("region", this.region);
			deviceJSON.put("timeZone", this.timeZone);
			deviceJSON.put("internetConnection", this.internetConnection);
			itemJSON.put("device", deviceJSON);

		} catch (JSONException e) {
			// The exception is not rethrown: the keys put before the failure are still returned as
			// JSON text.
			e.printStackTrace();
		}
		return itemJSON.toString();
	}

}
