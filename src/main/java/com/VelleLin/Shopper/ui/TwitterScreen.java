package com.VelleLin.Shopper.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerActivity;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Runs the Twitter OAuth sign-in inside a WebView and stores the resulting access token and secret
 * in the "twitterPrefs" preferences file. The screen closes only after a successful token
 * exchange.
 */
public class TwitterScreen extends DontSleepManagerActivity{

	private static final String TAG = "Blundell.TweetToTwitterActivity";

	/**
	 * The Application Twitter Object
	 */
	private Twitter mTwitter;

	/**
	 * A reference to the shared preferences object used to hold the users
	 * access token
	 */
	private SharedPreferences mPrefs;

	/**
	 * A request token used during the the authentication cycle
	 */
	private RequestToken mReqToken;

	/**
	 * The name we have given to the shared preferences file
	 */
	private static final String PREFS = "twitterPrefs";

	/**
	 * The keys within the shared preferences file, for accessing the access
	 * token and access token secret
	 */
	private static final String PREF_ACCESS_TOKEN = "accessToken";
	private static final String PREF_ACCESS_TOKEN_SECRET = "accessTokenSecret";

	/**
	 * The callback URL we register with twitter in order to receive responses
	 * and tokens needed in the auth process
	 */
	private static final String CALLBACK_URL = "callback:///";
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(TAG, "Loading TweetToTwitterActivity");

		// Inflate the XML layout
		this.setContentView(R.layout.twitter_screen);
		// These look up views in twitter_screen, so they must run after setContentView. They wire
		// the header and Cancel button that stay visible until the sign-in WebView replaces the
		// layout.
		setLabelText();
		registerListeners();

		// Access to the shared preferences, passing in the namespace we want to
		// use
		mPrefs = getSharedPreferences(PREFS, MODE_PRIVATE);

		Log.i(TAG, "Got Preferences");

		// Create a new Twitter Object
		mTwitter = new TwitterFactory().getInstance();

		Log.i(TAG, "Got Twitter4j");

		// The developer key and secret for this application
		mTwitter
				.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY",
						"YOUR_TWITTER_CONSUMER_SECRET");

		Log.i(TAG, "Inflated Twitter4j");

		// This replaces the content view with the sign-in WebView once the request token arrives. If
		// it cannot be fetched, the original layout and its Cancel button stay on screen.
		loginNewUser();

	}

	/**
	 * Set label texts in the header
	 */
	private void setLabelText(){
		TextView textView = (TextView)findViewById(R.id.TopTextInfo);
		textView.setText(getResources().getString(R.string.twitter));
	}
	
	/**
	 * Closes the screen
	 */
	View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//Close the screen -> return to previous
			finish();
		}
	};	

	private void registerListeners(){
		Button cancelButton = (Button)findViewById(R.id.CancelButton);
		cancelButton.setOnClickListener(cancelListener);
	}	
	
	/**
	 * Create a new user that connects to twitter.
	 * 
	 * This is done using a {@link RequestToken} inside a {@link WebView}
	 */
	private void loginNewUser() {
		// The request token is fetched on a worker thread, as Android refuses network calls on the
		// UI thread. The WebView and the error toast are posted back to the UI thread.
		new Thread(new Runnable() {
			public void run() {
				// Create a new web view
				try {
					Log.i(TAG, "Request App Authentication");
					// Get the request token for this app
					mReqToken = mTwitter
							.getOAuthRequestToken(TwitterScreen.CALLBACK_URL);

					runOnUiThread(new Runnable() {
						public void run() {
							Log.i(TAG, "Starting Webview to login to twitter");

							WebView wv = new WebView(TwitterScreen.this);

							wv.findViewById(R.id.web);

							wv.requestFocus(View.FOCUS_DOWN);

							// Find the url and load it in the webview
							wv.loadUrl(mReqToken.getAuthenticationURL());

							Log.i(TAG, "Before Sign In Screen");

							// The WebView becomes the whole content view, so views from
							// twitter_screen are no longer shown from here on.
							setContentView(wv);

							Log.i(TAG, "Sign In Screen");
						}
					});

				} catch (TwitterException e) {
					runOnUiThread(new Runnable() {
						public void run() {
							// There is no retry. The user stays on the original layout and can
							// only cancel.
							Toast.makeText(TwitterScreen.this,
									"Twitter Login error, try again later", Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			}
		}).start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i(TAG, "New Intent Arrived");
		// Callback redirects delivered to this running instance arrive here. Intents whose data
		// does not start with CALLBACK_URL are ignored.
		dealWithTwitterResponse(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "Arrived at onResume");

	}

	private void dealWithTwitterResponse(Intent intent) {
		Uri uri = intent.getData();

		// Make sure it's != null and not something else
		if (uri != null && uri.toString().startsWith(CALLBACK_URL)) {
			String verifier = uri.getQueryParameter("oauth_verifier");

			// If we have verified pass it to be authorised
			if (verifier != null) {
				authoriseNewUser(verifier);
			} else {
				// No verifier: the authentication was not completed
				TwitterScreen.this.finish();
			}
		}
	}

	/**
	 * Once we have a valid user supplied by the verifier parameter in
	 * dealWithTwitterResponse we need to create some credentials to allow
	 * Twitter API access
	 * 
	 * @param verifier
	 *            The String user returned by Twitter API on completion of user
	 *            authentication (by user)
	 */
	private void authoriseNewUser(final String verifier) {
		// The verifier is only valid together with mReqToken from loginNewUser, so that request
		// token must still be held here. The exchange runs on a worker thread, as Android refuses
		// network calls on the UI thread, and the error toast is posted back to the UI thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					// Create an access token by sending a new reg token and a verifier
					// to the twitter object
					AccessToken at = mTwitter
							.getOAuthAccessToken(mReqToken, verifier);

					// That object is then linked with the twitter object
					mTwitter.setOAuthAccessToken(at);
					
					// That object is then saved in the sharedprefs
					saveAccessToken(at);
					
					ShopperApplicationManager.FireApplicationManager(-2527284134689622237L, 0, 0,null, null);

					// The screen closes only on success. On TwitterException the toast shows and the
					// sign-in page stays open.
					finish();

				} catch (TwitterException ex) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(TwitterScreen.this,
									"Twitter auth error x01, try again later",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Now we know we have an authenticated twitter object we save its details
	 * in the preferences
	 * 
	 * @param at
	 *            The {@link AccessToken} object that represents the user that
	 *            has now given us permission to use Twitter on their behalf
	 */
	private void saveAccessToken(AccessToken at) {
		// Get the single strings that identify this user to twitter
		String token = at.getToken();
		String secret = at.getTokenSecret();

		// Get an editor for our shared preferences
		SharedPreferences.Editor editor = this.mPrefs.edit();

		// Store our user details in the prefs for access later
		editor.putString(PREF_ACCESS_TOKEN, token);
		// Token and secret are needed together to rebuild an AccessToken. Writing both through one
		// editor makes the single commit store them together.
		editor.putString(PREF_ACCESS_TOKEN_SECRET, secret);

		// Tell the OS to commit this data
		editor.commit();
	}
	
}
