/*
 * Reads the per-zone integer table from SettingsDal on each call and maps a zone's value to an ad
 * style or a graphical size. When the table is missing or has no entry for the zone, the defaults
 * are small banner and small size. Both methods read the same stored value.
 */
package com.VelleLin.pdn.common;

import com.VelleLin.PDN;
import com.VelleLin.pdn.beans.enums.PDNAdGraphicalSizeType;
import com.VelleLin.pdn.beans.enums.PDNAdStyle;
import com.VelleLin.pdn.dal.SettingsDal;

import java.util.Hashtable;

public class PDNAdsSettings {
	
	public static PDNAdStyle getAdStyleForZone(String zoneId) {
		Hashtable<String, Integer> adsSettings = SettingsDal.getAdsSettings(PDN.getContext());
		PDNAdStyle style = PDNAdStyle.PDNAdStyleInSmallBanner;
		if (adsSettings != null) {
			// Hashtable does not allow null keys, so zoneId must be non-null whenever a settings
			// table is returned.
			if (adsSettings.containsKey(zoneId)) {
				style = PDNAdStyle.getEnum(adsSettings.get(zoneId));
			} 
		}
		return style;
	}
	
	public static PDNAdGraphicalSizeType getAdSize(String zoneId) {
		Hashtable<String, Integer> adsSettings = SettingsDal.getAdsSettings(PDN.getContext());
		PDNAdGraphicalSizeType style = PDNAdGraphicalSizeType.PDNAdGraphicalSizeTypeSmall;
		if (adsSettings != null) {
			if (adsSettings.containsKey(zoneId)) {
				style = PDNAdGraphicalSizeType.fromInteger(adsSettings.get(zoneId));
			} 
		}
		return style;
	}

}
