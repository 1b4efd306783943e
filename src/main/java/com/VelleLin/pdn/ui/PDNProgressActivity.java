package com.VelleLin.pdn.ui;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.VelleLin.pdn.R;

public class PDNProgressActivity extends Activity {

	/**
	 * Holds the most recently created instance until it is destroyed, so static callers can reach it.
	 */
	public static Activity context;
	private static TextView mTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_activity_layout);
		context = this;

		// Frame animation used as an animated progress indicator
        final ImageView animImageView = (ImageView) findViewById(R.id.animatedProgressGif);

		animImageView.setBackgroundResource(R.drawable.gif_anim);
		// Deferred until the view is attached, since starting a frame animation inside onCreate
		// may not run.
		animImageView.post(new Runnable() {
			@Override
			public void run() {
				AnimationDrawable frameAnimation = (AnimationDrawable) animImageView.getBackground();
				frameAnimation.start();
			}
    	});
		mTextView = (TextView)findViewById(R.id.imageProcessingText);
	}

	@Override
	protected void onDestroy() {
		if (context == this) {
			context = null;
			mTextView = null;
		}
		super.onDestroy();
	}

	/**
	 * Static so other code can update the last created screen. It is a no-op while no screen is alive.
	 */
	public static void noMatches(){
		if(mTextView != null){
			mTextView.setText(R.string.noMatches);
		}
	}

	public static void hasMatches(){
		if(mTextView != null){
			mTextView.setText(R.string.hasMatches);
		}
	}
}
