package com.VelleLin.pdn.common;

import com.VelleLin.pdn.beans.AdUsageAdAdapted;
import com.VelleLin.pdn.beans.AdUsagePDN;
import com.VelleLin.pdn.beans.enums.AdSourceType;
import com.VelleLin.pdn.beans.interfaces.IAdUsage;

/**
 * Makes the empty usage report for a stored row's AdSource, to be filled from the cursor. PDN and
 * URL execution rows keep their source; a source with no stored reports (MoPub, or null) gives null.
 */
public class AdUsageFactory {

	public static IAdUsage createAdUsage(AdSourceType adSourceType) {
		if (adSourceType == AdSourceType.AdSourceAdAdapted) {
			return new AdUsageAdAdapted();
		}
		if (adSourceType == AdSourceType.AdSourcePDN || adSourceType == AdSourceType.AdSourceUrlExecution) {
			AdUsagePDN adUsage = new AdUsagePDN();
			adUsage.setAdSource(adSourceType);
			return adUsage;
		}
		return null;
	}
}
