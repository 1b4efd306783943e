// Stand-in for the Facebook SDK's CallbackManager: no Facebook activity is ever started, so no activity result is its own.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	/** Returns whether the result belonged to a Facebook login; the stand-in starts none, so never. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
