/*
 * Represents one friend entry with a name, an id, an optional picture bitmap and a flag that
 * callers set through setIsShopperFriend. Instances compare by name so friend lists can be sorted.
 * The constructor fills only name and id; the picture stays null until setFriendPic is called.
 */
package com.ValsaRel.common.beans;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ValsaRel.common.commonUtils.Logger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendDetails implements Comparable<FriendDetails>{
		private String friendName;
		private String friendId;
		private Bitmap friendPic;
		private boolean isShopperFriend;
		
		@Override
		public int compareTo(FriendDetails another) {
				// Natural order is case-sensitive String comparison of names, so "Zoe" sorts
				// before "adam"; both names must be non-null.
				return this.friendName.compareTo((another.friendName));
		}
		
	/**
	 * Name is read before id, so when name is missing the JSONException is logged and both fields
	 * stay null; when only id is missing, the name is kept.
	 */
	public FriendDetails(JSONObject friendDetailsJSONObject){
		try {
			this.friendName = friendDetailsJSONObject.getString("name");
			this.friendId = friendDetailsJSONObject.getString("id");
		} catch (JSONException e) {
			Logger.log("ItemInfo.constructor error "+e.getMessage(), 1);
		}
	}
	
	/**
	 * Builds the square profile picture address from the id and decodes the image straight from
	 * the network connection, which is a blocking read; an IOException is printed and null
	 * returned.
	 */
	private Bitmap loadFriendPic(String friendId) {
		URL aURL = null;
		try {
			aURL = new URL("http://graph.facebook.com/" + friendId + "/picture?type=square");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	    Bitmap image = null;    
		try {
			image = BitmapFactory.decodeStream(aURL.openConnection().getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
		}  
	    return image;
	}
	
	public String getFriendName() {
		return friendName;
	}
	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}
	public String getFriendId() {
		return friendId;
	}
	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}
	public Bitmap getFriendPic() {
		return friendPic;
	}
	public void setFriendPic(Bitmap friendPic) {
		this.friendPic = friendPic;
	}
	
    public void setIsShopperFriend(boolean value) {
    	this.isShopperFriend = value;
    }
    
    public boolean getIsShopperFriend() {
    	return this.isShopperFriend;
    }
}
