/*
 * Shows a static credits screen. onCreate wires the back button, then fills a title and a column
 * of developer text views with custom fonts and string resources. A Flurry analytics session opens
 * in onStart and closes in onStop, so it spans the time the screen is visible. The on-screen back
 * button logs an event before finishing.
 */
package com.VelleLin.Shopper.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.utils.CustomFontsLoader;
import com.ValsaRel.common.commonUtils.Defines;
import com.flurry.android.FlurryAgent;

public class CreditsScreen extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credits_screen);
        registerListeners();

        setText();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The session is keyed with the id returned by Defines.FLURRY_API_ID(); it must pair with
        // the onEndSession call in onStop.
        FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the session begun in onStart for this same activity instance.
        FlurryAgent.onEndSession(this);
    }

    /**
     * Only the on-screen back button gets a listener; the hardware back key keeps the default
     * Activity behaviour and logs no event.
     */
    private void registerListeners() {
        ImageButton backButton = (ImageButton) findViewById(R.id.BackButton);
        backButton.setOnClickListener(backButtonListener);
    }

    /**
     * The title id comes from the com.parse.R class, while the developer ids come from the app's
     * own R.
     */
    private void setText() {
        TextView title = (TextView) findViewById(com.parse.R.id.title);
        TextView developer1 = (TextView) findViewById(R.id.developer1);
        TextView developer2 = (TextView) findViewById(R.id.developer2);
        TextView developer3 = (TextView) findViewById(R.id.developer3);
        TextView developer4 = (TextView) findViewById(R.id.developer4);
        TextView developer5 = (TextView) findViewById(R.id.developer5);
        TextView developer6 = (TextView) findViewById(R.id.developer6);
        TextView developer7 = (TextView) findViewById(R.id.developer7);
        TextView developer8 = (TextView) findViewById(R.id.developer8);
        TextView developer9 = (TextView) findViewById(R.id.developer9);
        TextView developer10 = (TextView) findViewById(R.id.developer10);
        TextView developer11 = (TextView) findViewById(R.id.developer11);
        TextView developer12 = (TextView) findViewById(R.id.developer12);
        TextView developer13 = (TextView) findViewById(R.id.developer13);

        // The title uses the BOLD custom font and the developer entries the NORMAL one; each call
        // asks CustomFontsLoader for the typeface again with the application context.
        title.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.BOLD));
        developer1.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.NORMAL));
        developer2.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.NORMAL));
        developer3.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.NORMAL));
        developer4.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.NORMAL));
        developer5.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.NORMAL));
        developer6.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.NORMAL));
        developer7.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.NORMAL));
        developer8.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.NORMAL));
        developer9.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.NORMAL));
        developer10.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.NORMAL));
        developer11.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.NORMAL));
        developer12.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.NORMAL));
        developer13.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.NORMAL));

        // All texts come from string resources, so the screen follows the device language wherever
        // translations exist.
        title.setText(getResources().getString(R.string.creditsTitle));
        developer1.setText(getResources().getString(R.string.developer1Text));
        developer2.setText(getResources().getString(R.string.developer2Text));
        developer3.setText(getResources().getString(R.string.developer3Text));
        developer4.setText(getResources().getString(R.string.developer4Text));
        developer5.setText(getResources().getString(R.string.developer5Text));
        developer6.setText(getResources().getString(R.string.developer6Text));
        developer7.setText(getResources().getString(R.string.developer7Text));
        developer8.setText(getResources().getString(R.string.developer8Text));
        developer9.setText(getResources().getString(R.string.developer9Text));
        developer10.setText(getResources().getString(R.string.developer10Text));
        developer11.setText(getResources().getString(R.string.developer11Text));
        developer12.setText(getResources().getString(R.string.developer12Text));
    }

    /**
     * Logs BACK_TO_SETTINGS_SCREEN to Flurry and then finishes, which returns to the previous
     * activity on the back stack.
     */
    View.OnClickListener backButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            FlurryAgent.onEvent("BACK_TO_SETTINGS_SCREEN");
            CreditsScreen.this.finish();
        }
    };
}
