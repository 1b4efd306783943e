/*
 * Wraps a targeted text ad for display and tracking. The constructor copies the keyword, item id,
 * text and click id from the ad's unit info; a null ad or null unit info leaves those fields null.
 * Click and conversion tracking queue the unit's usage URLs on the shared PDNARTransactionQueue
 * only when the caller passes the expected key and the target is a visible PDNTextAdCalloutView
 * attached to a parent that holds this exact instance.
 */
package com.VelleLin.pdn.beans;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.VelleLin.pdn.common.PDNARTransactionQueue;
import com.VelleLin.pdn.ui.PDNTextAdCalloutView;

import java.io.Serializable;

public class PDNTextAdUnitInfo implements Serializable{
	private static final long serialVersionUID = 775790075984075202L;
	public String getAdKeywordId() {
		 return adKeywordId;
	 }
	 
	 public String getAdText() {
		 return adText;
	 }
	 
	 public String getAdId() {
		 return adId;
	 }
	 
	 public String getAdItemId() {
		 return adItemId;
	 }
	 
	 /**
	  * True only when unit info exists and has a non-empty shopper item name, and this also drives
	  * setAddToListVisibility.
	  */
	 public Boolean hasAddToList(){
     
		 return ( (adUnitInfo != null) &&
				 (adUnitInfo.getShopperItemName() != null) &&
				 (adUnitInfo.getShopperItemName().length() > 0) 
				 );		 
	 }
	 
	 private String adKeywordId;
	 private String adItemId;
	 private String adText;
	 private String adId;
	 private PDNAdUnitInfo adUnitInfo;
	 
	 private PDNAdUnitInfo getAdUnitInfo() {
		 return adUnitInfo;		 
	 }
	 
	 public PDNTextAdUnitInfo (PDNItemTargetedAd ad)
	 {
	    if (ad != null) {
	      this.adKeywordId = ad.getTargetedItemName();
	      this.adItemId = ad.getTargetedItemId();
	      this.adUnitInfo = ad.getAdUnitInfo();
	      
	      if (this.adUnitInfo != null) {
	        this.adText = this.adUnitInfo.getTextContent();
	        this.adId = this.adUnitInfo.getClickAdUnitId();	        
	      }
	    }
	 }
	 
	 public void loadTitleIntoLabel(TextView label) {
		 if ((this.adText != null) && (label != null)) {
		    label.setText(this.adText);
		 }
	 }
	 
	 /**
	  * Returns "" rather than null when there is no unit info.
	  */
	 public String getClickUrl() {
		 if (this.adUnitInfo != null) {
			 return this.adUnitInfo.getUrl();
		 }
		 return  "";
	 }
	 
	 /**
	  * Passes adUnitInfo through even when it is null.
	  */
	 public PDNAddToListInfo toAddToListInfo()
     {
         return new PDNAddToListInfo(adUnitInfo);
     }
	 
	 public void setAddToListVisibility(ImageButton button) {
		 
		 if (button == null) {
			 return;
		 }
		 
		 if (hasAddToList()) {
		   button.setVisibility(View.VISIBLE);	 
		 }  else {
			   button.setVisibility(View.GONE);				
		 }
	 }
	 
	 /**
	  * targetId is dereferenced without a null check, so a null id throws NullPointerException
	  * once targetView is non-null.
	  */
	 public void trackClick(Object targetView, String targetId) {
		 
		 if (targetView == null)
			 return;
		 // only calls made with the expected tracking key are tracked
	     if (!targetId.equals("db8d46dd-a54e-427d-8bfb-33ef59fc5a01"))
	          return;
	     
		  // getClass().equals matches only PDNTextAdCalloutView itself, not subclasses. The equals
		  // check on getAdUnit uses Object identity, because this class does not override equals.
		  if ((null != targetView) && (targetView.getClass().equals(PDNTextAdCalloutView.class))) {
			  PDNTextAdCalloutView calloutView = (PDNTextAdCalloutView)targetView;
			  
			  // Unlike trackConversion, a click also requires isShown(), so every ancestor of the
			  // view must be visible too.
			  if (calloutView.getAdUnit().equals(this) && 
					   (calloutView.getParent() != null) && 
			           (calloutView.getVisibility() == View.VISIBLE) && 
			           (calloutView.isShown())) {
				 	if ((this.adUnitInfo != null) && 
				 		(this.adUnitInfo.getAdUnitUsageData() != null) && 
				 		(this.adUnitInfo.getAdUnitUsageData().getClickUrls() != null)) {
				 		PDNARTransactionQueue.getInstance().addAdUsage( this.adUnitInfo.getAdUnitUsageData().getClickUrls());
				 	}
			  }
			  
			  
		  }		 
			 
	 }

	 /**
	  * Has no early null check on targetView, but the class test below skips a null view; a null
	  * targetId still throws.
	  */
	 public void trackConversion(Object targetView, String targetId) {
		 
	     if (!targetId.equals("db8d46dd-a54e-427d-8bfb-33ef59fc5a01"))
	          return;
	     
		  if ((null != targetView) && (targetView.getClass().equals(PDNTextAdCalloutView.class))) {
		    PDNTextAdCalloutView calloutView = (PDNTextAdCalloutView)targetView;		  
			  if (calloutView.getAdUnit().equals(this) && 
				   (calloutView.getParent() != null) && 
		           (calloutView.getVisibility() == View.VISIBLE)
		           ) {
				 	if ((this.adUnitInfo != null) && 
					 		(this.adUnitInfo.getAdUnitUsageData() != null) && 
					 		(this.adUnitInfo.getAdUnitUsageData().getActionUrls() != null)) {
					 		PDNARTransactionQueue.getInstance().addAdUsage( this.adUnitInfo.getAdUnitUsageData().getActionUrls());
				 	}
				 	
			  }
		  }
		 
	 }	 
}
