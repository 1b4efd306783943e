package com.VelleLin.pdn.beans;

/**
 * Ad demographics bean class. Carried by PDNAdSpec for ads targeting.
 */
public class PDNAdDemographics {
}
