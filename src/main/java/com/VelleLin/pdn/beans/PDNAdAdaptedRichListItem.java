package com.VelleLin.pdn.beans;

import com.VelleLin.pdn.common.Logger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad Adapted rich item bean class. Holds list item information. Called for each item from AdAdaptedPayload class.  <br><br>
 */

public class PDNAdAdaptedRichListItem implements Serializable {
	
	/** Serial Version UID. */
	private static final long serialVersionUID = 782484028426843214L;
	
	/** Product image URL */
    private String productImage;
    
    /** Product title */
    private String productTitle;
    
    /** Product description */
    private String productDescription;

    /**
     * Constructor.
     */
	public PDNAdAdaptedRichListItem(JSONObject jsonObject) throws Exception {
		// All three keys are optional. A key that is absent or holds JSON null leaves its field
		// null, so every getter here can return null.
		try {
			if( !jsonObject.isNull("product-image") )
		    	productImage = jsonObject.getString("product-image");
			if( !jsonObject.isNull("product-title") )
		    	productTitle = jsonObject.getString("product-title");
			if( !jsonObject.isNull("product-description") )
		    	productDescription = jsonObject.getString("product-description");
		} 
		catch (JSONException e) {
			// JSON errors become unchecked exceptions that carry only the message. Other
			// exceptions are logged and rethrown unchanged. Enclosing payload, ad, zone and
			// session constructors log them again as the exception passes through.
			throw new RuntimeException("Error in AdAdaptedRichListItem constructor :" + e.getMessage());
		}
		catch (Exception e)
		{
			Logger.log("AdAdaptedRichListItem.constructor parsing from JSON error: " + e.getMessage());
			throw e;
		}
		
	}
	
	/**
	 * Get product image URL string.
	 * @return String
	 */
	public String getProductImage() {
		return productImage;
	}
	
	/**
	 * Set product image URL string.
	 * @param productImage String
	 */
	public void setProductImage(String productImage) {
		this.productImage = productImage;
	}

	/**
	 * Get product title.
	 * @return String
	 */
	public String getProductTitle() {
		return productTitle;
	}
	
	/**
	 * Set product title.
	 * @param productTitle String
	 */
	public void setProductTitle(String productTitle) {
		this.productTitle = productTitle;
	}

	/**
	 * Get product description.
	 * @return String
	 */
	public String getProductDescription() {
		return productDescription;
	}
	
	/**
	 * Set product description.
	 * @param productDescription String
	 */
	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}
}
