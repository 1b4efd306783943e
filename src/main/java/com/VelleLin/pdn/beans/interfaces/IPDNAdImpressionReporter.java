package com.VelleLin.pdn.beans.interfaces;

import com.VelleLin.pdn.beans.AdUsageBase;
import com.VelleLin.pdn.common.PDNAdImpressionReporter;

/**
 * Delegate of PDNAdImpressionReporter: one call per item sent, and one when the list is done.
 */
public interface IPDNAdImpressionReporter {
	public abstract void pdnAdImpressionReporterDidSucceed(PDNAdImpressionReporter reporter, AdUsageBase data);
	public abstract void pdnAdImpressionReporterDidFailed(PDNAdImpressionReporter reporter, AdUsageBase data, Error error);
	public abstract void pdnAdImpressionReporterDidFinish(PDNAdImpressionReporter reporter);
}
