/*
 * Builds a query-string fragment, each parameter prefixed with &, from the default time zone ID, a
 * fixed client name, the advertising ID, a partner ID, the stored usage UID and the last known
 * coordinates.
 */
package com.ValsaRel.common.beans;

import android.location.Location;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.store.SettingsStore;
import com.VelleLin.Shopper.utils.ShopperLocationManager;
import com.VelleLin.pdn.common.PDNShopperUtilities;
import com.ValsaRel.common.beans.enums.EventLoggerTypes;
import com.ValsaRel.common.commonUtils.Logger;

import java.util.TimeZone;

public class UserActionsReportUrlExpand {

	public static String getUserActionUrlExpand() {

		String defTimeZone;
		String partnerID;
		String deviceId;
		String advertisingId;
		Location loc;

		defTimeZone = TimeZone.getDefault().getID();
		advertisingId = PDNShopperUtilities.getGoogleAdvertisingID();
		partnerID = "YOUR_PARTNER_ID";

		deviceId = SettingsStore.getUsageUID(ShopperApp.getContext());

		// Both start as null, so a failed location lookup leaves them null.
		String longitude = null, latitude = null;

		try {
			ShopperLocationManager loman = new ShopperLocationManager(ShopperApp.getContext());
			loc = loman.getLastKnown();
			if (loc == null) {
				longitude = null;
				latitude = null;
			} else {
				longitude = String.valueOf(loc.getLongitude());
				latitude = String.valueOf(loc.getLatitude());
			}
		} catch (Exception e) {
			// Any exception from creating the location manager or reading the fix is logged at
			// ERROR level and swallowed, and the fragment is still built.
			Logger.log("getUserActionUrlExpand() " + e.getLocalizedMessage(), EventLoggerTypes.ERROR);
		}

		String userActionUrl;

		// Null values concatenate as the text null; with no fix this gives
		// &longitude=null&latitude=null.
		userActionUrl = "&dateTimeZone=" + defTimeZone + "&client=Android" + "&advertiserID=" + advertisingId + "&partnerID=" + partnerID + "&deviceId=" + deviceId + "&longitude=" + longitude + "&latitude="
				+ latitude;

		return userActionUrl;
	}

}
