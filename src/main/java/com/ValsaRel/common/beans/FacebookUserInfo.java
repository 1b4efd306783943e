/*
 * Holds a Facebook user's profile fields: id, full, first and last name, link, username, email,
 * gender, locale, timezone and birthday. The constructor parses them from a JSON string, and
 * toJSON writes them back under the same keys. Turning toJSON's result into a string and passing
 * it back to the constructor therefore rebuilds the same field values. Every field starts as an
 * empty string, which is what a key missing from the input leaves behind.
 */
package com.ValsaRel.common.beans;

import com.ValsaRel.common.commonUtils.Logger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUserInfo implements Serializable {
	private static final long serialVersionUID = -7511192792868519865L;
	
	private String facebookId = "";
	private String facebookName = "";
	private String facebookFirstName = "";
	private String facebookLastName = "";
	private String facebookLink = "";
	private String facebookUsername = "";
	private String facebookEmail = "";
	private String facebookGender = "";
	private String facebookLocale = "";
	private String facebookTimezone = "";
	private String facebookBirthday = "";
	
	/**
	 * Throws JSONException when the string is not a JSON object. Each key is read only if has
	 * reports it, and the input's snake-case names, such as first_name, are mapped onto the fields
	 * through the setters.
	 */
	public FacebookUserInfo(String userInfoJSONString) throws JSONException {
		JSONObject userInfoJSON = new JSONObject(userInfoJSONString);
		
		if (userInfoJSON.has("id")) 
			this.setFacebookId(userInfoJSON.getString("id"));
		if (userInfoJSON.has("name")) 
			this.setFacebookName(userInfoJSON.getString("name"));
		if (userInfoJSON.has("first_name")) 
			this.setFacebookFirstName(userInfoJSON.getString("first_name"));
		if (userInfoJSON.has("last_name")) 
			this.setFacebookLastName(userInfoJSON.getString("last_name"));
		if (userInfoJSON.has("link")) 
			this.setFacebookLink(userInfoJSON.getString("link"));
		if (userInfoJSON.has("username")) 
			this.setFacebookUsername(userInfoJSON.getString("username"));
		if (userInfoJSON.has("email")) 
			this.setFacebookEmail(userInfoJSON.getString("email"));
		if (userInfoJSON.has("gender")) 
			this.setFacebookGender(userInfoJSON.getString("gender"));
		if (userInfoJSON.has("locale")) 
			this.setFacebookLocale(userInfoJSON.getString("locale"));	
		if (userInfoJSON.has("timezone")) 
			this.setFacebookTimezone(userInfoJSON.getString("timezone"));
		if (userInfoJSON.has("birthday")) 
			this.setFacebookBirthday(userInfoJSON.getString("birthday"));		
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public String getFacebookName() {
		return facebookName;
	}

	public void setFacebookName(String facebookName) {
		this.facebookName = facebookName;
	}

	public String getFacebookFirstName() {
		return facebookFirstName;
	}

	public void setFacebookFirstName(String facebookFirstName) {
		this.facebookFirstName = facebookFirstName;
	}

	public String getFacebookLastName() {
		return facebookLastName;
	}

	public void setFacebookLastName(String facebookLastName) {
		this.facebookLastName = facebookLastName;
	}

	public String getFacebookLink() {
		return facebookLink;
	}

	public void setFacebookLink(String facebookLink) {
		this.facebookLink = facebookLink;
	}

	public String getFacebookUsername() {
		return facebookUsername;
	}

	public void setFacebookUsername(String facebookUsername) {
		this.facebookUsername = facebookUsername;
	}

	public String getFacebookEmail() {
		return facebookEmail;
	}

	public void setFacebookEmail(String facebookEmail) {
		this.facebookEmail = facebookEmail;
	}

	public String getFacebookGender() {
		return facebookGender;
	}

	public void setFacebookGender(String facebookGender) {
		this.facebookGender = facebookGender;
	}

	public String getFacebookLocale() {
		return facebookLocale;
	}

	public void setFacebookLocale(String facebookLocale) {
		this.facebookLocale = facebookLocale;
	}

	public String getFacebookTimezone() {
		return facebookTimezone;
	}

	public void setFacebookTimezone(String facebookTimezone) {
		this.facebookTimezone = facebookTimezone;
	}

	public String getFacebookBirthday() {
		return facebookBirthday;
	}

	public void setFacebookBirthday(String facebookBirthday) {
		this.facebookBirthday = facebookBirthday;
	}
	
	/**
	 * Writes each of the eleven keys whose value is non-null, which by default is all of them, so
	 * an instance built from {"id":"5"} yields id "5" and ten empty strings. A JSONException is
	 * logged and the partial object returned.
	 */
	public JSONObject toJSON() {
		JSONObject returnJSON = new JSONObject();
		
		try {
			returnJSON.put("id", this.getFacebookId());
			returnJSON.put("name", this.getFacebookName());
			returnJSON.put("first_name", this.getFacebookFirstName());
			returnJSON.put("last_name", this.getFacebookLastName());
			returnJSON.put("link", this.getFacebookLink());
			returnJSON.put("username", this.getFacebookUsername());
			returnJSON.put("email", this.getFacebookEmail());
			returnJSON.put("gender", this.getFacebookGender());
			returnJSON.put("locale", this.getFacebookLocale());
			returnJSON.put("timezone", this.getFacebookTimezone());
			returnJSON.put("birthday", this.getFacebookBirthday());
		} catch(JSONException e) {
			Logger.log("Error serializing UserInfo class to JSON string : "+e, 1);
		}		
		
		return returnJSON;
	}
}
