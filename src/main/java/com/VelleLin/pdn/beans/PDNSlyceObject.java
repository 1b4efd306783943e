/*
 * Represents one recognized product as a serializable record. It is built either from a Slyce
 * recognition result or from raw image bytes for a local scan, which gets random tokens and
 * default status values. The getters for name, brand and category return the user's mapped value
 * when one is set, and the getOriginal* methods always return the raw value. Fields marked
 * transient (the image set and the session flag) come back as null or false after deserialization.
 * copyFromResultObject merges an earlier result into this record, and toAddToListInfo converts it
 * for the shopping list.
 */
package com.VelleLin.pdn.beans;

import com.VelleLin.pdn.R;
import com.slyce.sdk.api.SlyceImages;
import com.slyce.sdk.api.SlyceProduct;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;

public class PDNSlyceObject implements Serializable {
	
	/**
	 * Each constant carries an explicit int code from 0 to 3, read through getValue; the codes
	 * match declaration order, so reordering the constants would make ordinal() and getValue()
	 * disagree.
	 */
	public enum ItemTypeChange {
		ItemTypeChangeUnknown(0),
		ItemTypeChangeName(1),
		ItemTypeChangeBrand(2),
		ItemTypeChangeCategory(3);
		
		private int value;
		
		private ItemTypeChange(int value)
		{
			this.value = value;
		}
		public int getValue()
		{
			return this.value;
		}	
	};
	
	/**
	 * Tracks the recognition lifecycle; the image-bytes constructor starts every record at
	 * RecognitionStatusNotInQueue.
	 */
	public enum RecognitionStatus 
	{
		RecognitionStatusNotInQueue(0),
		RecognitionStatusInQueue(1),
		RecognitionStatusFinishedError(2),
		RecognitionStatusFinishedSuccessFound(3),
		RecognitionStatusFinishedSuccessNotFound(4);
		
		private int value;
		
		private RecognitionStatus(int value)
		{
			this.value = value;
		}
		public int getValue()
		{
			return this.value;
		}	
	};
	
	public enum RecognitionSource {
		RecognitionSourcePDN(0),
		RecognitionSourceGoogle(1),
		RecognitionSourceUser(2);
		
		private int value;
		
		private RecognitionSource(int value)
		{
			this.value = value;
		}
		public int getValue()
		{
			return this.value;
		}	
	}
	
	public enum ImageSource {
		ImageSourceUnknown(0),
		ImageSourceCamera(1),
		ImageSourceGallery(2);
		
		private int value;
		
		private ImageSource(int value)
		{
			this.value = value;
		}
		public int getValue()
		{
			return this.value;
		}	
	}
	
	/**
	 * Fixed so stored serialized records still load; changing it makes earlier serialized objects
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 5432732353257654328L;
	
	/**
	 * Transient, so it resets to false whenever the object is deserialized, while addedToList
	 * below is serialized and survives.
	 */
	private transient boolean sessionAddedToList;
	
	private boolean addedToList;
	
	public boolean getSessionAddedFlag() {
		return sessionAddedToList;
	}
	public void setSessionAddedFlag(boolean flag) {
		sessionAddedToList = flag;
	}
	
	public boolean getAddedToListFlag() {
		return addedToList;
	}
	
	public void setAddedToListFlag(boolean flag) {
		addedToList = flag;
	}
	
	/**
	 * Package-private override list: getCategory returns it whenever it is non-null, even if it is
	 * empty, unlike name and brand, which need a non-empty mapped string.
	 */
	ArrayList<PDNCategory> mappedCategory;

	public ArrayList<PDNCategory> getCategory() {
		if (mappedCategory != null){
			return mappedCategory;
		}
		return category;
	}

	public void setCategory(ArrayList<PDNCategory> category) {
		this.category = category;
	}

	private ArrayList<PDNCategory> category;
	
	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExternalID() {
		return externalID;
	}

	public void setExternalID(String externalID) {
		this.externalID = externalID;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public SlyceImages getImages() {
		return images;
	}

	public void setImages(SlyceImages images) {
		this.images = images;
	}
	
	public ImageSource getImageSource() {
		return imageSource;
	}

	public void setImageSource(ImageSource imageSource) {
		this.imageSource = imageSource;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLinkout() {
		return linkout;
	}

	public void setLinkout(String linkout) {
		this.linkout = linkout;
	}

	public String getListPrice() {
		return listPrice;
	}

	public void setListPrice(String listPrice) {
		this.listPrice = listPrice;
	}

	public int getObjectID() {
		return objectID;
	}

	public void setObjectID(int objectID) {
		this.objectID = objectID;
	}
	
	/**
	 * An empty mappedName falls back to name, so clearing a mapping can be done with either null
	 * or "".
	 */
	public String getName() {
		if (mappedName != null && mappedName.length() > 0)
			return mappedName;
		else 
			return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}
	
	public String getRequestToken() {
		return requestToken;
	}
	
	public void setRequestToken(String requestToken) {
		this.requestToken = requestToken;
	}
	
	public String getImageName() {
		return imageName;
	}
	
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	
	public String getBrandName() {
		if (mappedBrandName != null && mappedBrandName.length() > 0)
			return mappedBrandName;
		else 
			return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	
	public String getLocalToken()  {
		return localToken;
	}
	
	public void setLocalToken(String token) {
		this.localToken = token;
	}
	
	public RecognitionStatus getRecognitionStatus()
	{
		return this.recognitionStatus;
	}
	
	public void setRecognitionStatus(RecognitionStatus status)
	{
		recognitionStatus = status;
	}
	
	public RecognitionSource getRecognitionSource()
	{
		return this.recognitionSource;
	}
	
	public void setRecognitionSource(RecognitionSource source)
	{
		recognitionSource = source;
	}
	
	/**
	 * Returns -1 if no case matches; switching on a null recognitionSource throws
	 * NullPointerException, which is the case for objects made by the SlyceProduct constructor
	 * until setRecognitionSource is called.
	 */
	public int getRecognitionSourceStringRepresentationId()
	{
		int recognitionSourceStringRepresentationId = -1;
		
		switch(recognitionSource) {
			case RecognitionSourceGoogle: {
				recognitionSourceStringRepresentationId = R.string.resultSourceGoogle;
				break;
			}
			case RecognitionSourcePDN: {
				recognitionSourceStringRepresentationId = R.string.resultSourcePDN;
				break;
			}
			case RecognitionSourceUser: {
				recognitionSourceStringRepresentationId = R.string.resultSourceUser;
				break;
			}
		}
		return recognitionSourceStringRepresentationId;
	}
	
	public long getScannedDate() {
		return scannedDate;
	}
	public void setScannedDate(long date)
	{
		scannedDate = date;
	}
	
	public byte[] getObjectImage() {
		return objectImage;
	}
	public void setObjectImage(byte[] image) {
		objectImage = image;
	}
	
	public void deleteImage() {
		
	}
	
	public long getRecognitionStartDate() {
		return recognitionStartDate;
	}
	public void setRecognitionStartDate(long startDate) {
		recognitionStartDate = startDate;
	}
	
	public long getRecognitionUploadDate() {
		return recognitionUploadDate;
	}
	public void setRecognitionUploadDate(long startDate) {
		recognitionUploadDate = startDate;
	}
	
	public long getRecognitionEndDate() {
		return recognitionEndDate;
	}
	public void setRecognitionEndDate(long endDate) {
		recognitionEndDate = endDate;
	}
	
	/**
	 * Uses the mapped category list when one is set, otherwise the original.
	 */
	public String getPlainCategory() {
		return getPlainCategory(getCategory());
	}
	
	/**
	 * Always formats the unmapped category list, ignoring any mapping.
	 */
	public String getPlainOriginalCategory() {
		return getPlainCategory(category);
	}
	
	// joins at most the first two category names with "/"
	private String getPlainCategory(ArrayList<PDNCategory> _category) {
		StringBuilder result = new StringBuilder();
		

		try {
			// A null or empty list yields "". For [Food, Dairy, Milk] the loop appends "Food",
			// then "/Dairy", and stops before "Milk", giving "Food/Dairy".
			if (_category !=null && _category.size() > 0) {
				int i =0;
				for (PDNCategory c : _category) {
					
					if (result.length() == 0)
						result.append(c.getCategoryName());
					else 
						result.append("/" + c.getCategoryName());
					
					// i counts the names appended, and the break fires once two are in the
					// builder.
					i++;
					if (i>1) {
						break;
					}					
				}
			}
		} catch (Exception ex) {
			
		}
		
		// Any exception inside the loop, such as a null element, is swallowed, so whatever was
		// appended before it is returned.
		return result.toString();
	}
	
	private long scannedDate;
	
	/**
	 * Package-private and not transient, so the raw image bytes are written into the serialized
	 * form.
	 */
	byte[] objectImage;
	
	private long recognitionStartDate;
	
	private long recognitionUploadDate;
	
	private long recognitionEndDate;
	
	private RecognitionStatus recognitionStatus;
	
	private RecognitionSource recognitionSource;
	
	private ImageSource imageSource;
	
	private String currencyCode;
	private String description;
	private String externalID;
	private String image;
	/**
	 * Transient, so images is null after deserialization even when it was set before.
	 */
	private transient SlyceImages images;
	private String link;
	private String linkout;
	private String listPrice;
	private int objectID;
	private String name;
	private String brandName;
	private String price;
	private String provider;
    String mappedName;
    
    public String getMappedName() {
		return mappedName;
	}

	public void setMappedName(String mappedName) {
		this.mappedName = mappedName;
	}

	public ArrayList<PDNCategory> getMappedCategory() {
		return mappedCategory;
	}

	public void setMappedCategory(ArrayList<PDNCategory> mappedCategory) {
		this.mappedCategory = mappedCategory;
	}

	public String getMappedBrandName() {
		return mappedBrandName;
	}

	public void setMappedBrandName(String mappedBrandName) {
		this.mappedBrandName = mappedBrandName;
	}

	String mappedBrandName;
    
    
        
        private String imageName;
        
        private String requestToken; 
        
        private String localToken;

		public String getOriginalName() {
			return name;
		}
		
		public String getOriginalBrandName() {
			return brandName;
		}
		
		public ArrayList<PDNCategory> getOriginalCategory() {
			return category;
		}

		/**
		 * Integer.parseInt throws NumberFormatException if the product id is null or not numeric.
		 * Status, source and image source stay null, scannedDate stays 0, and no localToken or
		 * imageName is generated.
		 */
		public PDNSlyceObject(SlyceProduct product)
		{
			currencyCode = product.getCurrencyCode();
			description = product.getDescription();
			externalID = product.getExternalId();
			image = product.getImage();
			images = product.getImages();
			link = product.getLink();
			linkout = product.getLinkout();
			listPrice = product.getListPrice();
			objectID = Integer.parseInt(product.getId());
			name = product.getName();
			price = product.getPrice();
			provider = product.getProvider();
		}
		
        public PDNSlyceObject(byte[] original_image)
        {
			 // One SecureRandom feeds two independent 130-bit values, printed in base 32 (up to 26
			 // characters each). The first becomes localToken, the second the image file name, for
			 // example "<26 chars>.png".
			 SecureRandom random = new SecureRandom();
			 objectImage = original_image;
			 localToken = new BigInteger(130, random).toString(32);
			 imageName = String.format("%s.png", new BigInteger(130, random).toString(32));
			 // default values for source and status
			 recognitionStatus = RecognitionStatus.RecognitionStatusNotInQueue;
			 recognitionSource = RecognitionSource.RecognitionSourcePDN;
			 imageSource = ImageSource.ImageSourceUnknown;
			 scannedDate = System.currentTimeMillis();
        }



		/**
		 * Copies references, so the category list and image set end up shared with previousObject.
		 * brandName, the mapped fields, localToken, imageName, status, dates and objectImage are
		 * left as they were in this object.
		 */
		public void copyFromResultObject(PDNSlyceObject previousObject) {
			this.category = previousObject.category;
			this.currencyCode = previousObject.currencyCode;
			this.description = previousObject.description;
			this.externalID = previousObject.externalID;
			this.image = previousObject.image;
			this.images = previousObject.images;
			this.link = previousObject.link;
			this.linkout = previousObject.linkout;
			this.listPrice = previousObject.listPrice;
			this.objectID = previousObject.objectID;
			this.name = previousObject.name;
			this.imageSource = previousObject.imageSource;
			this.provider = previousObject.provider;
			this.requestToken = previousObject.requestToken;
			
			
			 // The check reads this object's own recognitionSource; a null source is not Google,
			 // so price is copied in that case too.
			 if (this.recognitionSource != RecognitionSource.RecognitionSourceGoogle) {
				 this.category = previousObject.category;
				 this.price = previousObject.price;
			 }
		}
		
        /**
         * Builds list info from the original fields, falling back to the mapped ones only when the
         * original is null, which is the reverse of the priority in getName and getBrandName.
         */
        public PDNAddToListInfo toAddToListInfo() {
            double itemPrice = 0;
            // A null price makes parseDouble throw NullPointerException and a value such as
            // "$3.99" throws NumberFormatException; both are caught and give 0, while "3.99" gives
            // 3.99.
            try {
                itemPrice = Double.parseDouble(this.price);
            }
            catch (Exception e) {
                itemPrice = 0;
            }

            String brandName = this.brandName;
            ArrayList<PDNCategory> itemCategory = this.category;

            if (brandName == null)
                brandName = this.mappedBrandName;

            if (itemCategory == null)
                itemCategory = this.mappedCategory;
            return new PDNAddToListInfo(this.name,
                    this.description,
                    this.image,
                    "",
                    "",
                    itemPrice,
                    itemCategory,
                    brandName,
                    objectImage);
        }

}
