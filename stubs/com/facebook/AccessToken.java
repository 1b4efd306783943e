// Stand-in for the Facebook SDK's AccessToken: the sign-in service issues none, so the current token stays null unless set.
package com.facebook;

import java.util.Date;

public class AccessToken {

	private static AccessToken current = null;

	private final String token;
	private final Date expires;

	public AccessToken(String token, Date expires) {
		this.token = token;
		this.expires = expires;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	/** Replaces the current token and tells the trackers when it changes. */
	public static void setCurrentAccessToken(AccessToken accessToken) {
		AccessToken old = current;
		current = accessToken;
		if (old != accessToken)
			AccessTokenTracker.notifyChanged(old, accessToken);
	}

	public String getToken() {
		return token;
	}

	public Date getExpires() {
		return expires;
	}

	public boolean isExpired() {
		return expires == null || expires.before(new Date());
	}
}
