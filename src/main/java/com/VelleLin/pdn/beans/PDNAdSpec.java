package com.VelleLin.pdn.beans;

/**
 * Ad specification bean class. <br><br>
 * Object of this class is used to narrow scope of search PDN for ad banner.<br>
 */

public class PDNAdSpec {
	/** Keywords used for ads targeting */
    private PDNAdKeyword[] adKeywords;
	
	/** Retailer name */
    private String retailerName;
    
    /** AppZone */
    private String appZone;
    
    /** Ad Demographics */
    private PDNAdDemographics adDemographics;
    
    /** Minimum eCPM for campaign */
    private double minEcpm = 0;
    
	/** Accessor methods */
	
	/**
	 * Get keywords used for ads targeting.
	 * @return PDNAdKeyword[]
	 */
    public PDNAdKeyword[] getAdKeywords() {
		// Keywords, retailer, app zone and demographics are null until set, while minEcpm starts
		// at 0.
		return adKeywords;
	}
    
    /**
	 * Set keywords used for ads targeting to request ad.
     * @param adKeywords PDNAdKeyword[]
	 */
	public void setAdKeywords(PDNAdKeyword[] adKeywords) {
		// The array is stored as given, not copied.
		this.adKeywords = adKeywords;
	}
	
	/**
	 * Get Retailer name.
	 * @return String
	 */
	public String getRetailerName() {
		return retailerName;
	}
	
	/**
     * Set Retailer Name.
	 * @param retailerName 
	 */
	public void setRetailerName(String retailerName) {
		this.retailerName = retailerName;
	}
	
	/**
	 * Get AdDemographics.
	 * @return AdDemographics
	 */
	public PDNAdDemographics getAdDemographics() {
		return adDemographics;
	}
	
	/**
	 * Set Ad Demographics
	 * 	
	 * @param adDemographics PDNAdDemographics
	 */
	public void setAdDemographics(PDNAdDemographics adDemographics) {
		this.adDemographics = adDemographics;
	}
	
	/**
	 * Get minimal eCPM for ads request.
	 * @return double
	 */
	public double getMinEcpm() {
		return minEcpm;
	}
	/**
	 * Set minimal eCPM for ads request.
	 * @param minEcpm double
	 */
	public void setMinEcpm(double minEcpm) {
		// There is no range check, so any double, including a negative one, is stored.
		this.minEcpm = minEcpm;
	}
	
	/**
	 * Get App zone.
	 * @return String
	 */
	public String getAppZone() {
		return appZone;
	}
	
	/**
	 * Set App zone.
	 * @param aAppZone String
	 */
	public void setAppZone(String aAppZone) {
		this.appZone = aAppZone;
	}
}
