/*
 * Describes an item to be added to a shopping list: name, description, image URL, UPC, unit,
 * price, brand, categories, raw image bytes and coupon data. It can be built from explicit values,
 * from the product fields of a PDNAdUnitInfo, or from JSON in one of two key sets. Categories read
 * from JSON become PDNCategory objects that carry a name and the placeholder ids "99999". toString
 * summarizes the core product fields for logging.
 */
package com.VelleLin.pdn.beans;

import com.VelleLin.pdn.beans.enums.PDNCouponType;
import com.VelleLin.pdn.common.Logger;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PDNAddToListInfo implements Serializable {
	private static final long serialVersionUID = 2349182915392932461L;

	private String name;

	private String description;
	private String imageUrl;
	private String upc;
	private String unitOfMeasure;
	private String url;

	private double price;
	private int nutritionRating;
	private String brand;
	private ArrayList<PDNCategory> categoryArray;

	/**
	 * Set only through the value constructor or setObjectImage; both JSON paths and the ad-unit
	 * path leave it null.
	 */
	private byte[] objectImage;
	
	private boolean isCoupon;
	private String couponID;
	private int couponSourceID;
	private PDNCouponType couponType;
	private float couponValue;
	private int couponStartDate;
	private int couponExpiration;
	
	/**
	 * References are stored as given, so the caller's category list and image array are shared
	 * with this object rather than copied.
	 */
	public PDNAddToListInfo(String name, String description, String imageUrl,
			String upc, String unitOfMeasure, double price,
			ArrayList<PDNCategory> categoryArray, String brand, byte[] objectImage) {
		super();
		this.name = name;
		this.description = description;
		this.imageUrl = imageUrl;
		this.upc = upc;
		this.unitOfMeasure = unitOfMeasure;
		this.price = price;
		this.categoryArray = categoryArray;
		this.brand = brand;
		this.objectImage = objectImage;
	}
	
	/**
	 * The ad unit must be non-null. shopperItemName becomes name and productUrl becomes imageUrl.
	 * Brand, categories, url, image bytes and coupon fields stay at their defaults (null, 0 or
	 * false).
	 */
	public PDNAddToListInfo(PDNAdUnitInfo adUnitInfo) {
		this.name = adUnitInfo.getShopperItemName();
		this.description = adUnitInfo.getProductDescription();
		this.imageUrl = adUnitInfo.getProductUrl();
		this.upc = adUnitInfo.getProductUpc();
		this.unitOfMeasure = adUnitInfo.getProductUnitOfMeasure();
		this.price = adUnitInfo.getProductPrice();
	}
	
	/**
	 * isFromShopperItem selects the key set. Shopper-item JSON uses itemName, note, unitOfMeasure
	 * and parentCategoryArray. Otherwise the keys are name, description, imageURL, UPC, price,
	 * category, url, nutritionRating and the coupon keys. Errors are handled as in PDNAdUnitInfo.
	 */
	public PDNAddToListInfo(JSONObject jsonObject, boolean isFromShopperItem) throws Exception{
		// A null jsonObject throws NullPointerException at the first isNull call. That is not a
		// JSONException, so it is logged and rethrown by the generic catch.
		try{
			if(isFromShopperItem){
				if(!jsonObject.isNull("itemName")) 							name= jsonObject.getString("itemName");
				if(!jsonObject.isNull("note")) 								description= jsonObject.getString("note");
				if(!jsonObject.isNull("unitOfMeasure")) 					unitOfMeasure= jsonObject.getString("unitOfMeasure");
				// A category element is read with getString, which also converts numbers and
				// booleans to text. A missing key leaves categoryArray null rather than empty.
				if(!jsonObject.isNull("parentCategoryArray")){
					JSONArray _categoryArray = jsonObject.getJSONArray("parentCategoryArray");
					categoryArray =  new ArrayList<PDNCategory>();
					for(int i=0; i<_categoryArray.length(); i++) {
						String categoryName = _categoryArray.getString(i);
						// Only the name comes from JSON; both ids get the fixed placeholder
						// "99999" for every category.
						PDNCategory cat = new PDNCategory("99999", "99999",categoryName);
						categoryArray.add(cat);
					}
				}
			}else{
				if(!jsonObject.isNull("name")) 								name= jsonObject.getString("name");
				if(!jsonObject.isNull("brand"))								brand = jsonObject.getString("brand");
				if(!jsonObject.isNull("description")) 						description= jsonObject.getString("description");
				if(!jsonObject.isNull("imageURL")) 							imageUrl= jsonObject.getString("imageURL");
				if(!jsonObject.isNull("UPC")) 								upc= jsonObject.getString("UPC");
				if(!jsonObject.isNull("unitOfMeasure")) 					unitOfMeasure= jsonObject.getString("unitOfMeasure");
				if(!jsonObject.isNull("price")) 							price= jsonObject.getDouble("price");
				if(!jsonObject.isNull("category")){
					JSONArray _categoryArray = jsonObject.getJSONArray("category");
					categoryArray =  new ArrayList<PDNCategory>();
					for(int i=0; i<_categoryArray.length(); i++) {
						String categoryName = _categoryArray.getString(i);
						PDNCategory cat = new PDNCategory("99999", "99999",categoryName);
						categoryArray.add(cat);
					}
				}
				if(!jsonObject.isNull("url")) 								url= jsonObject.getString("url");
				if(!jsonObject.isNull("nutritionRating"))					nutritionRating= jsonObject.getInt("nutritionRating");
				if(!jsonObject.isNull("isCoupon")) isCoupon = jsonObject.getBoolean("isCoupon");
				if(!jsonObject.isNull("couponID")) couponID = jsonObject.getString("couponID");
				if(!jsonObject.isNull("couponSourceID")) couponSourceID = jsonObject.getInt("couponSourceID");
				// The numeric couponType is turned into the enum by PDNCouponType.getEnum.
				if(!jsonObject.isNull("couponType")) couponType = PDNCouponType.getEnum(jsonObject.getInt("couponType"));
				// The double from JSON is narrowed to float, so precision beyond float is lost.
				if(!jsonObject.isNull("couponValue")) couponValue = (float)jsonObject.getDouble("couponValue");
				// Start and expiration dates are read as plain ints with no conversion.
				if(!jsonObject.isNull("couponStartDate")) couponStartDate = jsonObject.getInt("couponStartDate");
				if(!jsonObject.isNull("couponExpiration")) couponExpiration = jsonObject.getInt("couponExpiration");
			}
		}catch(JSONException jsonEx){
			// As in PDNAdUnitInfo, only the message survives, and this path is not logged.
			throw new RuntimeException("Error in PDNAddToListInfo constructor :"+jsonEx.getMessage());
		}
		catch (Exception e) {
			Logger.log("PDNAddToListInfo.constructor parsing from JSON error: "+e.getMessage());
			throw e;
		}
	}
	
	public String getName() {
		return name;
	}
	public String getDescription() {
		return description;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public String getUpc() {
		return upc;
	}
	public String getUnitOfMeasure() {
		return unitOfMeasure;
	}
	public double getPrice() {
		return price;
	}
	
	public String getBrand() {
		return brand;
	}
	
	public ArrayList<PDNCategory> getCategoryArray() {
		return categoryArray;
	}

	public byte[] getObjectImage() {
		return objectImage;
	}

	public void setObjectImage(byte[] objectImage) {
		this.objectImage = objectImage;
	}

	@Override
	public String toString() {
		// Brand, url, categories and coupon data are left out. A null field prints as "null", and
		// price uses %f, so 2.5 appears as "2.500000".
		return String.format(" name:%s\n description:%s\n imageURL:%s\n UPC:%s\n unitOfMeasure:%s\n price:%f\n",
				name, description, imageUrl, upc, unitOfMeasure, price);
	}	

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
