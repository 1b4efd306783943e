// Stand-in for the Slyce SDK's SlyceProduct: a recognised product (the stand-in recognises none).
package com.slyce.sdk.api;

public class SlyceProduct {

	/**
	 * No code sets these fields, so each getter returns null, unlike SDK products.
	 */
	private String id;
	private String name;
	private String description;
	private String currencyCode;
	private String price;
	private String listPrice;
	private String externalId;
	private String image;
	private SlyceImages images;
	private String link;
	private String linkout;
	private String provider;

	public String getId() { return id; }
	public String getName() { return name; }
	public String getDescription() { return description; }
	public String getCurrencyCode() { return currencyCode; }
	public String getPrice() { return price; }
	public String getListPrice() { return listPrice; }
	public String getExternalId() { return externalId; }
	public String getImage() { return image; }
	public SlyceImages getImages() { return images; }
	public String getLink() { return link; }
	public String getLinkout() { return linkout; }
	public String getProvider() { return provider; }
}
