package com.ValsaRel.common.beans;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An account found for one of the device's emails (GetUsersByEmails64 "listOfUsers"), with the
 * token to open it. Built from an email alone when no account was found.
 */
public class UserShortDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	private String username = "";
	private String email = "";
	private String token = "";
	private long dateCreated;

	/**
	 * "userToken" is required; "username", "email" and "dateCreated" (ms) are optional.
	 */
	public UserShortDetails(JSONObject json) throws JSONException {
		this.token = json.getString("userToken");
		this.username = json.optString("username", "");
		this.email = json.optString("email", "");
		this.dateCreated = json.optLong("dateCreated", 0);
	}

	public UserShortDetails(String email) {
		this.email = email;
	}

	public String getUsername() {
		return username;
	}

	public String getEmail() {
		return email;
	}

	public String getToken() {
		return token;
	}

	public long getDateCreated() {
		return dateCreated;
	}
}
