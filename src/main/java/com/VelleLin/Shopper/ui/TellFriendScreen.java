/*
 * Offers three ways to share the app plus a back button; each option builds an Intent for another
 * screen or hands off to InviteFriendEmailManager. Facebook sharing goes through
 * LoginSelectionScreen when no Facebook access token exists. startScreen wraps startActivity and
 * only logs a failure. A Flurry session spans onStart to onStop.
 */
package com.VelleLin.Shopper.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerActivity;
import com.VelleLin.Shopper.managers.InviteFriendEmailManager;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.facebook.AccessToken;
import com.flurry.android.FlurryAgent;

/**
 * Tell a friend about the app: by e-mail, on Twitter, or to Facebook friends (after a Facebook
 * login).
 */
public class TellFriendScreen extends DontSleepManagerActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tell_friend_screen);

		findViewById(R.id.BackButton).setOnClickListener(backListener);
		findViewById(R.id.tellFriendEmailButton).setOnClickListener(emailListener);
		findViewById(R.id.tellFriendTwitterButton).setOnClickListener(twitterListener);
		findViewById(R.id.tellFriendFacebookButton).setOnClickListener(facebookListener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	View.OnClickListener emailListener = new View.OnClickListener() {
		public void onClick(View v) {
			// E-mail is handled inside InviteFriendEmailManager rather than by starting a screen
			// here.
			new InviteFriendEmailManager(TellFriendScreen.this).emailClient();
		}
	};

	View.OnClickListener twitterListener = new View.OnClickListener() {
		public void onClick(View v) {
			startScreen(new Intent().setClass(TellFriendScreen.this, TwitterScreen.class));
		}
	};

	/**
	 * Without a Facebook session the login selection opens first and comes back here.
	 */
	View.OnClickListener facebookListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			// A null token means no Facebook login yet.
			if (AccessToken.getCurrentAccessToken() == null) {
				intent.setClass(TellFriendScreen.this, LoginSelectionScreen.class);
				// The extra tells the login screen which screen sent the user.
				intent.putExtra("isFromTellFriendScreen", true);
			}
			else {
				intent.setClass(TellFriendScreen.this, FriendsScreen.class);
				// false marks the friends screen as opened from somewhere other than the home
				// screen, unlike HomeScreen's true.
				intent.putExtra("isFromHomeScreen", false);
			}
			startScreen(intent);
		}
	};

	private void startScreen(Intent intent) {
		try {
			startActivity(intent);
		} catch (Exception e) {
			// The failure is only logged, so the user stays on this screen.
			Logger.log("TellFriendScreen.startScreen Exception" + e.getMessage(), 1);
		}
	}
}
