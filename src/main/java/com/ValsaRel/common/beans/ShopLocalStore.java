/*
 * Holds one shopping location: its address, coordinates, retailer and source identifiers,
 * per-product prices and an aisle tree, and it is Serializable. Instances are built from separate
 * values, from a name, or from a JSON object whose "externalStoreId" key matches the one toJSON
 * writes. Three merge methods copy another store's data in different ways: a full overwrite, an
 * overwrite that keeps the names, and a fill of empty fields only. Price lookups scan the item
 * price list by catalog id and fall back to zero, an empty string or all-false flags. Aisle
 * ordering is read and written through ProductCatalogOrderDal, keyed by getId(), and toPDNStore
 * packs the store with the current user's identity into a PDNStoreInfo.
 */
package com.ValsaRel.common.beans;

import android.text.TextUtils;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.dal.ProductCatalogOrderDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.store.SettingsStore;
import com.VelleLin.Shopper.utils.MD5;
import com.VelleLin.pdn.beans.PDNStoreInfo;
import com.ValsaRel.common.collections.HashTree;
import com.ValsaRel.common.commonUtils.Logger;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopLocalStore implements Serializable
{
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -1350975334135603192L;
	/**
	 * Local key used by getAisleOrderList, updateAisleOrder and the id check in updateWithStore;
	 * no constructor sets it, so it stays 0 until setId is called.
	 */
	private int id = 0;
	private int retailerID = 0;
	private String retailerName = null;
	/**
	 * isBingStore reads 0 here as its marker, so the no-arg and name-only constructors produce
	 * stores for which it returns true; equals and hashCode also use this field.
	 */
	@Deprecated
	private int storeID = 0;
	private String zipCode = null;
	private String storeAddress = null;
	private String city = null;
	private String state = null;
	private String phoneNumber = null;
	/**
	 * Zero in either coordinate is treated as missing by hasCoordinates and
	 * updateWithMissingStoreDetails.
	 */
	private double longitude = 0.0;
	private double latitude = 0.0;
	private boolean haveSpecialsAvailable;
	private String storeName = "";
	private float distance;
	private int retailPartnerId;
	private String externalStoreSourceId;
	/**
	 * Only keys that are ShopAisle instances are returned by getRootAisles; the tree stays null
	 * until setAisles is called.
	 */
	private HashTree aisles;
	private boolean defaultStore;
	private boolean deletedStore; // Is this store marked as deleted
	/**
	 * Created lazily by getItemPrices, so callers of the getter never receive null, though the
	 * field itself can be null.
	 */
	private ArrayList<StoreItemPrice> itemPrices;
	private boolean isUploaded; // indicate whether this Store was uploaded
	private boolean isMatched;
	private String storeSource;
	private String storeSourceId;
	/**
	 * Filled once by updateWithStoreDetailsExceptName before the coordinates are overwritten; zero
	 * here means no original was kept.
	 */
	private double originalLongitude = 0.0;
	private double originalLatitude = 0.0;
	private boolean customCreated; // indicate whether the store was created custom by the user
	
	public ShopLocalStore()
	{
		super();
	}

	/**
	 * Besides copying the arguments, marks the store uploaded and unmatched and clears the
	 * original coordinates; id stays 0, customCreated stays false and aisles stays null.
	 */
	public ShopLocalStore(int retailerId, String retailerName2, int retailerStoreId, String postCode, String address, String city2,
			String state2, String phone, double longitude2, double latitude2, boolean hasSpecials, String name, float distance,
			int retailerPartner,
			String storeSource2,
			String storeSourceId2, 
			String externalStoreSourceId) 
	{
		super();
		this.retailerID = retailerId;
		this.retailerName = retailerName2;
		this.storeID = retailerStoreId;
		this.zipCode = postCode;
		this.storeAddress = address;
		this.city = city2;
		this.state = state2;
		this.phoneNumber = phone;
		this.longitude = longitude2;
		this.latitude = latitude2;
		this.haveSpecialsAvailable = hasSpecials;
		this.storeName = name;
		this.distance = distance;
		this.retailPartnerId = retailerPartner;
		this.storeSource = storeSource2;
		this.storeSourceId = storeSourceId2;
		this.externalStoreSourceId = externalStoreSourceId;
		this.isUploaded = true;
		this.isMatched = false;
		this.originalLongitude = 0.0;
		this.originalLatitude = 0.0;
	}
	
	public ShopLocalStore(String name){
		super();
		this.storeName = name;
	}
	
	/**
	 * Key order matters: each key is read in turn, and a missing or wrongly typed key throws
	 * JSONException, which is only logged, so fields read before the failure keep their values and
	 * the rest keep their defaults.
	 */
	public ShopLocalStore(JSONObject json){
		try{
			this.retailerID = json.getInt("retailerID");
			this.retailerName = json.getString("retailerName");
			this.storeID = json.getInt("storeID");
			this.zipCode = json.getString("zipCode");
			this.storeAddress = json.getString("storeAddress");
			this.city = json.getString("city");
			this.state = json.getString("state");
			this.phoneNumber = json.getString("phoneNumber");
			// Coordinates and distance are read as strings and parsed, matching toJSON writing
			// numbers with String.valueOf; a non-numeric string throws NumberFormatException,
			// which this catch block does not handle.
			this.longitude = Double.parseDouble(json.getString("longitude"));
			this.latitude = Double.parseDouble(json.getString("latitude"));
			this.haveSpecialsAvailable = json.getBoolean("haveSpecialsAvailable");
			this.storeName = json.getString("storeName");
			this.distance = Float.parseFloat(json.getString("distance"));
			this.retailPartnerId = json.getInt("retailPartnerId");
			this.storeSource = json.getString("storeSource");
			this.storeSourceId = json.getString("storeSourceId");
			// This key is optional; when it is absent externalStoreSourceId stays null.
			if (json.has("externalStoreId")){
				this.externalStoreSourceId = json.getString("externalStoreId");
			}
		}catch(JSONException jex){
			Logger.log("ShopLocalStore.constructor error " + jex.getMessage(), 1);
		}
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}
	
	public int getRetailerID()
	{
		return retailerID;
	}
	public void setRetailerID(int retailerID)
	{
		this.retailerID = retailerID;
	}

	@Deprecated
	public int getStoreID()
	{
		return storeID;
	}
	
	@Deprecated
	public void setStoreID(int storeID)
	{
		this.storeID = storeID;
	}

	public String getZipCode()
	{
		return zipCode;
	}

	public void setZipCode(String zipCode)
	{
		this.zipCode = zipCode;
	}

	public String getStoreAddress()
	{
		return storeAddress;
	}

	public void setStoreAddress(String storeAddress)
	{
		this.storeAddress = storeAddress;
	}

	public String getRetailerName()
	{
		return retailerName;
	}

	public void setRetailerName(String retailerName)
	{
		this.retailerName = retailerName;
	}

	public String getCity()
	{
		
		return city;
	}
	
	public void setCity(String city)
	{
		
		this.city = city;
	}

	public String getState()
	{
		return state;
	}

	public void setState(String state)
	{
		this.state = state;
	}
	
	/**
	 * Returns null if city or state is null; the comma appears only when both are non-empty, and
	 * the zip is appended after a space when present. For example, "Austin", "TX", "78701" gives
	 * "Austin, TX 78701", while an empty city with "TX" gives "TX".
	 */
	public String getFullCityState()
	{
		if (city == null || state == null){
			return null;
		}
		String fullCityState = city;
		
		if (!city.equalsIgnoreCase("") && !state.equalsIgnoreCase("")){
			fullCityState += ", ";
		}
		fullCityState += state;
		
		if (zipCode != null && !zipCode.equalsIgnoreCase("")){
			fullCityState += " " + zipCode;
		}
		return fullCityState;
	}

	public String getPhoneNumber()
	{
		return this.phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber)
	{
		this.phoneNumber = phoneNumber;
	}
		
	public boolean hasPhoneNumber(){
		// Besides null and empty, the four-letter text "null" also counts as no phone number.
		return (this.phoneNumber != null) && !this.phoneNumber.equalsIgnoreCase("") && !this.phoneNumber.equals("null");
	}
	
	public boolean hasAddress(){
		return (this.storeAddress != null) && !this.storeAddress.equalsIgnoreCase("");
	}
	
	public boolean hasFullCityState(){
		String fullCityState = this.getFullCityState();
		return fullCityState != null && !fullCityState.equals(""); 
	}
	
	public boolean hasZipCode(){
		// Trims first, so a zip made only of spaces counts as missing, unlike hasAddress, which
		// does not trim.
		return this.zipCode != null && !this.zipCode.trim().equalsIgnoreCase("");
	}
	
	public boolean hasCoordinates(){
		// Both values must be non-zero, so a point exactly on the equator or the prime meridian
		// reads as having no coordinates.
		return this.longitude != 0 && this.latitude != 0;
	}
	
	/**
	 * Check whether original coordinates were kept for this store
	 * @return true if the original store has coordinates, false - otherwise
	 */
	public boolean hasOriginalCoordinates()
	{
		return this.originalLongitude != 0 && this.originalLatitude != 0;
	}
	
	/**
	 * True whenever the deprecated storeID is still 0.
	 */
	public boolean isBingStore(){
		return this.storeID == 0;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public boolean getHaveSpecialsAvailable()
	{
		return haveSpecialsAvailable;
	}

	public void setHaveSpecialsAvailable(boolean haveSpecialsAvailable)
	{
		this.haveSpecialsAvailable = haveSpecialsAvailable;
	}
	
	public String getStoreName()
	{
		return storeName;
	}

	public void setStoreName(String storeName)
	{
		this.storeName = storeName;
	}
	
	public float getDistance()
	{
		return distance;
	}

	public void setDistance(float distance)
	{
		this.distance = distance;
	}
	
	public int getRetailerPartnerID(){
		return this.retailPartnerId;
	}
	
	public void setRetailerPartnerID(int rpId){
		this.retailPartnerId = rpId;
	}
	
	public String getStoreSource(){
		return this.storeSource;
	}
	
	public void setStoreSource(String ss){
		this.storeSource = ss;
	}
	
	public String getStoreSourceId(){
		return this.storeSourceId;
	}
	
	public void setStoreSourceId(String ssi){
		this.storeSourceId = ssi;
	}
	
	public boolean isDeletedStore() {
		return deletedStore;
	}
	
	public void setDeletedStore(boolean isDeletedStore) {
		this.deletedStore = isDeletedStore;
	}
	
	public boolean isDefaultStore() {
		return defaultStore;
	}
	
	public void setDefaultStore(boolean defaultStore) {
		this.defaultStore = defaultStore;
	}
	
	public ArrayList<StoreItemPrice> getItemPrices() {
		if   (this.itemPrices == null){
			this.itemPrices = new ArrayList<StoreItemPrice>();
		}
		return itemPrices;
	}
	
	public void setItemPrices(ArrayList<StoreItemPrice> itemPrices) {
		this.itemPrices = itemPrices;
	}

	/**
	 * Linear scan that returns the first price whose catalog id matches, or null when none does;
	 * getItemPrices guarantees a list to iterate.
	 */
	public StoreItemPrice getStoreItemPrice(long productCatalogId){
		StoreItemPrice sip = null;
		for (Iterator<StoreItemPrice> i = this.getItemPrices().iterator(); i.hasNext(); ){
			StoreItemPrice si = i.next();
			if (si.getProductCatalogID() == productCatalogId){
				sip = si;
				break;
			}
		}
		return sip;
	}
	
	public int getItemTax(long productCatalogId){
		int tax = 0;
		StoreItemPrice sip = this.getStoreItemPrice(productCatalogId);
		if (sip != null){
			tax = sip.getTax();
		}
		return tax;
	}
	
	/**
	 * When a price entry exists, the array it holds is returned as is; otherwise a fresh
	 * five-element all-false array is returned.
	 */
	public boolean[] getItemTaxes(long productCatalogId){
		boolean[] taxes;
		StoreItemPrice sip = this.getStoreItemPrice(productCatalogId);
		if (sip != null){
			taxes = sip.getTaxes();
		}else{
			// Java already fills new boolean arrays with false, so the loop below only makes the
			// default explicit.
			taxes = new boolean[5];
			for (int i = 0; i < taxes.length; i++){
				taxes[i] = false;
			}
		}
		return taxes;
	}
	
	public double getItemPrice(long productCatalogId){
		double price = 0.00;
		StoreItemPrice sip = this.getStoreItemPrice(productCatalogId);
		if  (sip != null){
			price = sip.getPrice();
		}
		return price;
	}
	
	/**
	 * A price of exactly 0.00, whether the item is missing or free, gives an empty string instead
	 * of a formatted amount.
	 */
	public String getItemTextPrice(long productCatalogId){
		double price = this.getItemPrice(productCatalogId);
		if (price != 0.00){
			return this.getCurrencyFormat().format(price);
		}
		return "";
	}

	private NumberFormat getCurrencyFormat(){
		NumberFormat nf = null;
		// Only the country code "CS" is switched to US currency formatting; every other locale
		// uses its own currency format.
		if  (Locale.getDefault().getCountry().equals("CS")){
			// Serbian locale (sr_CS) is shown in US format (en_US)
			nf = NumberFormat.getCurrencyInstance(Locale.US);
		}else{
			nf = NumberFormat.getCurrencyInstance(Locale.getDefault());
		}
		return nf;
	}
	
	public HashTree getAisles() {
		return aisles;
	}

	public void setAisles(HashTree aisles) {
		this.aisles = aisles;
	}

	/**
	 * Returns null when no tree is set, but an empty list when the tree has no ShopAisle keys;
	 * keys of other types are skipped.
	 */
	public ArrayList<ShopAisle> getRootAisles(){
		if  (this.aisles != null){
			ArrayList<ShopAisle> roots = new ArrayList<ShopAisle>();
			Set<?> keys = this.aisles.keySet();
			for (Iterator<?> it = keys.iterator(); it.hasNext(); ){
				Object node = it.next();
				if (node instanceof ShopAisle){
					roots.add((ShopAisle)node);
				}
			}
			return roots;
		}
		return null;
	}
	
	/**
	 * If the two stores have the same ID, update name, coordinates and retailer name
	 * @param s
	 */
	public void updateWithStore(ShopLocalStore s){
		// Does nothing for a null store or a different id; only the name, coordinates and retailer
		// name are copied, and original coordinates are not saved here.
		if  (s != null){
			if (this.getId() == s.getId()){
				this.setStoreName(s.getStoreName());
				this.setLatitude(s.getLatitude());
				this.setLongitude(s.getLongitude());
				this.setRetailerName(s.getRetailerName());
			}
		}
		return;
	}
	
	/**
	 * Update all store details including retailer and store name
	 * @param s
	 */
	public void updateWithStoreDetails(ShopLocalStore s){
		// Calls the name-preserving merge first and then copies both names, so the result is a
		// full overwrite of the fields that method covers.
		if (s != null){
			updateWithStoreDetailsExceptName(s);
			this.retailerName = s.retailerName;
			this.storeName = s.storeName;
		}
	}
	
	/**
	 * Copies address, contact, coordinates, retailer and source fields, but leaves id, storeID,
	 * names, the default, deleted, uploaded and matched flags, prices and aisles untouched.
	 */
	public void updateWithStoreDetailsExceptName(ShopLocalStore s){
		if (s != null){
			this.retailerID = s.retailerID;
			// keep original coordinates if necessary
			if  (!hasOriginalCoordinates()){
				this.originalLongitude = this.longitude;
				this.originalLatitude = this.latitude;
			}
			this.zipCode = s.zipCode;
			this.storeAddress = s.storeAddress;
			this.city = s.city;
			this.state = s.state;
			this.phoneNumber = s.phoneNumber;
			this.longitude = s.longitude;
			this.latitude = s.latitude;
			this.haveSpecialsAvailable = s.haveSpecialsAvailable;
			this.distance = s.distance;
			this.retailPartnerId = s.retailPartnerId;
			
			this.storeSource = s.storeSource;
			this.storeSourceId = s.storeSourceId;
			this.externalStoreSourceId = s.externalStoreSourceId;
			this.customCreated = s.customCreated;
		}
	}
	
	/**
	 * Fill in the details this store is missing from the given store
	 * @param s
	 */
	public void updateWithMissingStoreDetails(ShopLocalStore s){
		// Text fields are filled only when empty, using TextUtils.isEmpty, so null and "" both
		// count as empty; each coordinate is filled on its own when zero. Retailer id, specials
		// flag, distance, partner id and customCreated are always overwritten.
		if (s != null){
			this.retailerID = s.retailerID;
			if (TextUtils.isEmpty(this.retailerName)){
				this.retailerName = s.retailerName;
			}
			if  (TextUtils.isEmpty(this.zipCode)){
				this.zipCode = s.zipCode;
			}
			if  (TextUtils.isEmpty(this.storeAddress)){
				this.storeAddress = s.storeAddress;
			}
			if  (TextUtils.isEmpty(this.city)){
				this.city = s.city;
			}
			if  (TextUtils.isEmpty(this.state)){
				this.state = s.state;
			}
			if  (TextUtils.isEmpty(this.phoneNumber)){
				this.phoneNumber = s.phoneNumber;
			}
			if  (this.longitude == 0){
				this.longitude = s.longitude;
			}
			if  (this.latitude == 0){
				this.latitude = s.latitude;
			}
			this.haveSpecialsAvailable = s.haveSpecialsAvailable;
			if  (TextUtils.isEmpty(this.storeName)){
				this.storeName = s.storeName;
			}
			this.distance = s.distance;
			this.retailPartnerId = s.retailPartnerId;
			if  (TextUtils.isEmpty(this.storeSource)){
				this.storeSource = s.storeSource;
			}
			if  (TextUtils.isEmpty(this.storeSourceId)){
				this.storeSourceId = s.storeSourceId;
			}
			if  (TextUtils.isEmpty(this.externalStoreSourceId)){
				this.externalStoreSourceId = s.externalStoreSourceId;
			}
			this.customCreated = s.customCreated;
		}
	}
	
	/**
	 * Compares address, coordinates, distance, retailer, source and name fields, but not id, the
	 * default, deleted, uploaded or matched flags, customCreated, original coordinates, prices or
	 * aisles.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null)
		{
			return false;
		}
		if (getClass() != o.getClass())
		{
			return false;
		}
		ShopLocalStore other = (ShopLocalStore) o;
		if (city == null)
		{
			if (other.city != null)
			{
				return false;
			}
		}
		else if (!city.equals(other.city))
		{
			return false;
		}
		// Bit-pattern comparison makes NaN equal to NaN and 0.0 unequal to -0.0, unlike the ==
		// operator.
		if (Float.floatToIntBits(distance) != Float.floatToIntBits(other.distance))
		{
			return false;
		}
		if (haveSpecialsAvailable != other.haveSpecialsAvailable)
		{
			return false;
		}
		if (Double.doubleToLongBits(latitude) != Double.doubleToLongBits(other.latitude))
		{
			return false;
		}
		if (Double.doubleToLongBits(longitude) != Double.doubleToLongBits(other.longitude))
		{
			return false;
		}
		if (phoneNumber == null)
		{
			if (other.phoneNumber != null)
			{
				return false;
			}
		}
		else if (!phoneNumber.equals(other.phoneNumber))
		{
			return false;
		}
		if (retailPartnerId != other.retailPartnerId)
		{
			return false;
		}
		if (retailerID != other.retailerID)
		{
			return false;
		}
		if (retailerName == null)
		{
			if (other.retailerName != null)
			{
				return false;
			}
		}
		else if (!retailerName.equals(other.retailerName))
		{
			return false;
		}
		if (state == null)
		{
			if (other.state != null)
			{
				return false;
			}
		}
		else if (!state.equals(other.state))
		{
			return false;
		}
		if (storeAddress == null)
		{
			if (other.storeAddress != null)
			{
				return false;
			}
		}
		else if (!storeAddress.equals(other.storeAddress))
		{
			return false;
		}
		if (storeID != other.storeID)
		{
			return false;
		}
		if (storeName == null)
		{
			if (other.storeName != null)
			{
				return false;
			}
		}
		else if (!storeName.equals(other.storeName))
		{
			return false;
		}
		if (storeSource == null)
		{
			if (other.storeSource != null)
			{
				return false;
			}
		}
		else if (!storeSource.equals(other.storeSource))
		{
			return false;
		}
		if (storeSourceId == null)
		{
			if (other.storeSourceId != null)
			{
				return false;
			}
		}
		else if (!storeSourceId.equals(other.storeSourceId))
		{
			return false;
		}
		if (externalStoreSourceId == null)
		{
			if (other.externalStoreSourceId != null)
			{
				return false;
			}
		}
		else if (!externalStoreSourceId.equals(other.externalStoreSourceId))
		{
			return false;
		}
		if (zipCode == null)
		{
			if (other.zipCode != null)
			{
				return false;
			}
		}
		else if (!zipCode.equals(other.zipCode))
		{
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode()
	{
		// Uses only fields that equals also compares, so two stores that are equal always get the
		// same hash.
		int result = 31 * retailerID + storeID;
		result = 31 * result + (storeName == null ? 0 : storeName.hashCode());
		result = 31 * result + (city == null ? 0 : city.hashCode());
		result = 31 * result + (zipCode == null ? 0 : zipCode.hashCode());
		return result;
	}
	
	public boolean isMatched(){
		return isMatched;
	}
	
	public void setIsMatched(boolean isMatched) {
		this.isMatched = isMatched;
	}

	public double getOriginalLongitude()
	{
		return originalLongitude;
	}

	public void setOriginalLongitude(double originalLongitude)
	{
		this.originalLongitude = originalLongitude;
	}

	public double getOriginalLatitude()
	{
		return originalLatitude;
	}

	public void setOriginalLatitude(double originalLatitude)
	{
		this.originalLatitude = originalLatitude;
	}

	/**
	 * convert this store to json object
	 * @return
	 */
	public JSONObject toJSON(){
		// Numbers and the boolean are written as strings, and null or empty text fields are
		// written as "", so every key is present in the result.
		JSONObject obj = new JSONObject();
		try{
			obj.put("retailerID", String.valueOf(this.retailerID));
			obj.put("storeID", String.valueOf(this.storeID));
			obj.put("storeSourceId", (this.storeSourceId != null && this.storeSourceId.length() > 0? this.storeSourceId: ""));
			obj.put("externalStoreId", (this.externalStoreSourceId != null && this.externalStoreSourceId.length() > 0? this.externalStoreSourceId: ""));
			obj.put("zipCode", (this.zipCode != null && this.zipCode.length() > 0? this.zipCode: ""));
			obj.put("storeAddress", (this.storeAddress != null && this.storeAddress.length() > 0? this.storeAddress: ""));
			obj.put("storeSource", (this.storeSource != null && this.storeSource.length() > 0? this.storeSource: ""));
			obj.put("city", (this.city != null && this.city.length() > 0? this.city: ""));
			obj.put("state", (this.state != null && this.state.length() > 0? this.state: ""));
			obj.put("phoneNumber", (this.phoneNumber != null && this.phoneNumber.length() > 0? this.phoneNumber: ""));
			obj.put("longitude", String.valueOf(this.longitude));
			obj.put("latitude", String.valueOf(this.latitude));
			obj.put("storeName", (this.storeName != null && this.storeName.length() > 0? this.storeName: ""));
			obj.put("haveSpecialsAvailable", String.valueOf(this.haveSpecialsAvailable));
			obj.put("phoneNumber", (this.phoneNumber != null && this.phoneNumber.length() > 0? this.phoneNumber: ""));
			obj.put("externalStoreSourceId", (this.externalStoreSourceId != null && this.externalStoreSourceId.length() > 0? this.externalStoreSourceId: ""));
		}catch(JSONException jex){
			jex.printStackTrace();
		}
		return obj;
	}

	public boolean isUploaded() {
		return isUploaded;
	}

	public void setUploaded(boolean isUploaded) {
		this.isUploaded = isUploaded;
	}

	public String getExternalStoreSourceId() {
		return externalStoreSourceId;
	}

	public void setExternalStoreSourceId(String externalStoreSourceId) {
		this.externalStoreSourceId = externalStoreSourceId;
	}

	public boolean customCreated()
	{
		return customCreated;
	}

	public void setCustomCreated(boolean customCreated)
	{
		this.customCreated = customCreated;
	}

	public boolean isStoreFromSearch() {
		// A non-default store counts as coming from a search when it carries a non-empty external
		// id.
		return !isDefaultStore() && externalStoreSourceId != null && externalStoreSourceId.length() > 0;
	}

	public ArrayList<String> getAisleOrderList(){
		// Item names come back in the order ProductCatalogOrderDal returns for this store's local
		// id.
		Vector<ProductCatalogItem> orderList = ProductCatalogOrderDal.getProductCatalogSorted(this.getId());
		ArrayList<String> arrayOrderList = new ArrayList<String>();
		for (Iterator<ProductCatalogItem> i = orderList.iterator(); i.hasNext();){
			ProductCatalogItem pci = i.next();
			arrayOrderList.add(pci.getItemName());
		}
		return arrayOrderList;
	}
	
	public PDNStoreInfo toPDNStore(){
		PDNStoreInfo store = new PDNStoreInfo();
		// A null source is sent as "UNKNOWN"; the place id is set only when the external id is
		// non-empty.
		store.setSourceID(this.storeSource != null? this.storeSource: "UNKNOWN");
		store.setStoreSourceID(this.storeSourceId);
		if  (this.externalStoreSourceId != null && this.externalStoreSourceId.length() > 0){
			store.setStorePlaceID(this.externalStoreSourceId);
		}
		store.setName(this.storeName);
		store.setLatitude(this.latitude);
		store.setLongitude(this.longitude);
		store.setStoreAddress(this.storeAddress);
		store.setCity(this.city);
		store.setState(this.state);
		store.setZipCode(this.zipCode);
		store.setArrayOrderList(this.getAisleOrderList());
		// next is user info
		UserInfo aUser = UserInfoDal.getUserInfo();
		// A signed-in, non-temporary user is identified by an MD5 hash of the user name plus the
		// name itself; otherwise the app's usage UID is used and the name is left empty.
		if  (aUser != null && !UserInfoDal.isTempAccount()){
			store.setUserID(MD5.hashString(aUser.getUserName()));
			store.setUserName(aUser.getUserName());
		}else{
			store.setUserID(SettingsStore.getUsageUID(ShopperApp.getContext()));
			store.setUserName("");
		}
		return store;
	}
	
	/**
	 * Moves each named aisle, matched case-insensitively against catalog item names, to the next
	 * front position, in the order the names are given. Unlisted aisles keep their relative order
	 * after them. For example, [A, B, C] with input ["C", "A"] becomes [C, A, B]. A null or empty
	 * list changes nothing.
	 */
	public void updateAisleOrder(ArrayList<String> storeAisleOrder){
		if  (storeAisleOrder != null && storeAisleOrder.size() > 0){
			Vector<ProductCatalogItemOrder> itemOrder = ProductCatalogOrderDal.getProductCatalogOrdersForStore(this.getId());
			int idx = 0;
			int position = 0;
			for (Iterator<String> i = storeAisleOrder.iterator(); i.hasNext();){
				String itemName = i.next();
				for (int x = 0; x < itemOrder.size(); x++){
					ProductCatalogItemOrder pco = itemOrder.elementAt(x);
					ProductCatalogItem pcItem = ProductCatalogDal.findItemByID(pco.getCatalogItemID());
					if (itemName.equalsIgnoreCase(pcItem.getItemName())){
						// move the matching aisle to the next position in the order
						itemOrder.removeElementAt(x);
						// After the removal the vector is one shorter, so this guard keeps
						// insertElementAt within range by appending instead.
						if (idx > itemOrder.size()){
							itemOrder.add(pco);	// end of the list
						}else{
							itemOrder.insertElementAt(pco, idx);
						}
						// idx counts how many aisles have been placed so far, and therefore gives
						// the slot for the next match.
						idx++;
					}
				}
			}
			// store the new updated aisle order
			Vector<ProductCatalogItemOrder> newOrder = new Vector<ProductCatalogItemOrder>();
			while (position < itemOrder.size()){
				ProductCatalogItemOrder pco = itemOrder.elementAt(position++);
				// Builds new records with id -1 and positions starting at 1, since position was
				// already incremented; the first element therefore gets position 1.
				ProductCatalogItemOrder pcio = new ProductCatalogItemOrder(-1L, pco.getCatalogItemID(), position, pco.getStoreID(), pco.getIsInvisible());
				newOrder.add(pcio);
			}
			// we are ready save the new order
			ProductCatalogOrderDal.insertProductCatalogOrderList(newOrder, this.getId());
		}
	}
	
	/**
	 * Precedence runs default store first, then a search-derived store that was not
	 * custom-created, then a non-empty storeSource, which gives labels such as "Custom - X";
	 * everything else stays "Custom".
	 */
	public String getStoreSourceForFlurry(){
		String source = "Custom";
		
		if (isDefaultStore()){
			source = "Default";
		}else if (isStoreFromSearch() && !customCreated){
			source = "Google";
		}else if (storeSource != null && storeSource.length() > 0){
			source = String.format("%s - %s", "Custom", storeSource);
		}
		
		return source;
	}
}
