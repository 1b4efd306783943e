// Stand-in for the Facebook SDK's LoginButton: a button whose login, like LoginManager's, ends as one the user cancelled.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {

	private FacebookCallback<LoginResult> callback = null;
	private List<String> readPermissions = null;

	public LoginButton(Context context) {
		this(context, null);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Unlike the SDK's button, a click passes no activity, and the login always ends
		// cancelled.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LoginManager.getInstance().registerCallback(null, callback);
				LoginManager.getInstance().logInWithReadPermissions(null, readPermissions);
			}
		});
	}

	public void setReadPermissions(List<String> permissions) {
		readPermissions = permissions;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}
}
