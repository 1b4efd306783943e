/*
 * Central constants for the network layer: production and QA base URLs for each server family,
 * relative service paths and method names to join onto those bases, analytics paths, and long
 * identifiers for logged events. It holds no state or logic, and every member is a static final
 * value fixed at compile time.
 */
package com.VelleLin.pdn.common;

public class Defines {

    public static final int SUCCESS_CODE = 0;

    //PyServices server configuration
    public static final String ENV_PROD = "https://services.listapp.example";
    public static final String ENV_QA = "http://qa.services.listapp.example";

    //PyPDN server configuration
    public static final String PYPDN_PROD = "https://pyapi.listapp.example/api/";
    public static final String PDNMEDIA_PYPDN_PROD = "https://pyapi.adnetwork.example/api/";

    public static final String PYPDN_QA = "http://qa.pyapi.listapp.example/api/";
    public static final String PDNMEDIA_PYPDN_QA = "http://qa-pyapi.adnetwork.example/api/";

    //Signals server configuration
    public static final String SIGNALS_PROD = "https://api.adnetwork.example/signals/";
    public static final String SIGNALS_QA = "https://api.adnetwork.example/signals-qa/";

    //web service online url's
    public static final String JSON_WSURL_UPC = "RedLaserServices/UPCLookupServiceJSON.asmx";
    public static final String JSON_WSURL_ADS = "AdsServicesPDN/AdsServiceJSON.asmx";
    public static final String JSON_WSURL_SPECIALS = "SpecialsServices3/SpecialsServiceJSON.asmx";
    public static final String JSON_WSURL_USER_ACTIONS = "ReportUserActions/ReportUserActionsJSON.asmx";
    public static final String JSON_WSURL_MATCH_KEYS = "ReportUserActions/ReportUserActionsJSON.asmx";
    public static final String JSON_WSURL_S2A = "Snap2AddUsageTracking1/Snap2AddUsageTrackingJSONv1.asmx";

    //Brands servers
    public static final String BRANDS_PROD = "https://pyservices.listapp.example/BrandsServices/";
    public static final String BRANDS_QA = "http://qa.pyservices.listapp.example/BrandsServices/";

    public static final String getBrandsMethod = "GetBrands";
    public static final String addBrandMethod = "AddBrand";

    /**
     * A complete usage-tracking address; no QA counterpart is defined.
     */
    public static final String USAGE_TRACKING_PRODUCTION = "http://usage-info.listapp.example/v2/json.aspx";

    public static final String reportUserActionsMethod = "insert";
    /**
     * Unlike its neighbours, this method name holds a slash, so it adds two path segments.
     */
    public static final String reportMatchKeyMethod = "MatchKeys/Add";
    public static final String reportA2LImpressionMethod = "Add2ListImpressionReport";

    //event logging (analytics)
    public static final String AD_ADAPTED_KEY = "YOUR_AD_ADAPTED_KEY";

    public static final String AD_ADAPTED_PROD = "https://ads.adadapted.com";
    public static final String AD_ADAPTED_QA = "http://sandbox.adadapted.com";

    /**
     * Each path carries an API version segment and a platform segment, so changing the version
     * means editing all three.
     */
    public static final String WSURL_AD_ADAPTED_SESSION = "v/0.9.3/android/session";
    public static final String WSURL_AD_ADAPTED_EVENT = "v/0.9.3/android/event";
    public static final String WSURL_AD_ADAPTED_AD = "v/0.9.3/android/ad";

    //events log
    public static final long DoServerConnect=4876618361388000078L;
    public static final long GetAdUnitInfoForItemArrayNonPartialSuccess=120930619095065569L;
    public static final long GetAdUnitInfoForItemArrayNonPartialError=586447404557134878L;
    public static final long GetAdUnitInfoForItemArrayPartialSuccess=-5852855654322623916L;
    public static final long GetAdUnitInfoForItemArrayPartialError=-5933674625766140764L;
    public static final long GetAdUnitInfoForItemSuccess=1489637912926571055L;
    public static final long GetAdUnitInfoForItemError=-8435390914115950940L;
    public static final long GetAdUnitInfoByIdSuccess=-5993107438203354566L;
    public static final long GetAdUnitInfoByIdError=-5994139874037691725L;
    public static final long GetItemTargetedAdUnitInfoArraySuccess=1345765541799058122L;
    public static final long GetItemTargetedAdUnitInfoArrayError=-3368178891811775459L;
}
