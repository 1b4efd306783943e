/*
 * Runs the support screen: it binds a list of cells to click listeners, and most of them log a
 * Flurry event and open another screen, a web page, the store review page or a popup. The
 * membership cells are refreshed from SettingsDal on every resume, so a subscription or trial
 * change shows as soon as the user returns. Several ShopperWebPage pages are opened with the same
 * pattern and a different webPage number. It extends BaseCustomerSupportActivity, supplying
 * emailClient and getUserLocation and adding its own listeners after the base class registers its
 * own. A static instance exposes the live screen.
 */
package com.VelleLin.Shopper.ui;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.listeners.WriteReviewPopupListener;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.ui.controls.FakeCellWithValue;
import com.VelleLin.Shopper.utils.ShopperLocationManager;
import com.ValsaRel.common.commonUtils.Logger;
import com.flurry.android.FlurryAgent;

public class SupportScreen extends BaseCustomerSupportActivity
{
    /**
     * Source for getUserLocation; while it is null, that method returns an empty string.
     */
    private ShopperLocationManager shopperLocationManager = null;
    /**
     * Set at the end of onCreate and cleared in onDestroy only by the screen it points to.
     */
    private static SupportScreen instance;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        this.setContentView( R.layout.support_screen );

        registerListeners();
        instance = this;
    }

    public static SupportScreen getInstance ()
    {
        return instance;
    }

    @Override
    protected void onDestroy()
    {
        // This guard keeps a destroyed older screen from clearing a newer screen's reference.
        if ( instance == this )
        {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        FlurryAgent.onEvent( "ENTER_SUPPORT_SETTINGS_SCREEN" );
    }

    @Override
    public void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession( this );
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Rebinding here rather than in onCreate picks up subscription or trial changes made while
        // another screen was on top.
        bindControls();
    }

    private void bindControls()
    {
        FakeCellWithValue goldMemberCell = (FakeCellWithValue) findViewById( R.id.goldMemberCell );
        FakeCellWithValue listGoldFeaturesCell = (FakeCellWithValue) findViewById( R.id.listGoldFeaturesCell );
        View goldMemberExplanationText = findViewById( R.id.goldMemberExplanationText );

        // Subscribed users get a disabled gold cell with the grayed text, and neither the upsell
        // explanation nor the features list is shown.
        if ( SettingsDal.getIsSubscribedUserSimple() )
        {
            goldMemberCell.setTitleText( getResources().getString( R.string.goldMemberButtonGrayedText ) );
            goldMemberCell.setEnabled( false );
            goldMemberExplanationText.setVisibility( View.GONE );
            listGoldFeaturesCell.setVisibility( View.GONE );
        }
        else
        {
            // Unsubscribed users see one of two titles: the upgrade text once the trial has
            // expired, otherwise the trial label; the cell stays enabled in both cases.
            if ( SettingsDal.isTrialPeriodExpired() )
            {
                goldMemberCell.setTitleText( getResources().getString( R.string.goldMemberButtonText ) );
            }
            else
            {
                goldMemberCell.setTitleText( getResources().getString( R.string.trialPeriodLabel) );
            }

            goldMemberCell.setEnabled( true );
            goldMemberExplanationText.setVisibility( View.VISIBLE );
            listGoldFeaturesCell.setVisibility( View.VISIBLE );
        }
    }

    /*****************************************************************************/
    /***********************Register buttons click listeners**********************/
    /*****************************************************************************/

    @Override protected void registerListeners()
    {
        // The base class registers its listeners first; each view found below must exist in
        // support_screen, or setting its listener throws NullPointerException.
        super.registerListeners();


        View backButton = findViewById( R.id.CancelButton );
        backButton.setOnClickListener( backListener );
        View settingsUpgradeMemberLevelCell = findViewById( R.id.goldMemberCell );
        settingsUpgradeMemberLevelCell.setOnClickListener( settingsGoldMemberListener );
        View goldFeaturesButton = findViewById( R.id.listGoldFeaturesCell );
        goldFeaturesButton.setOnClickListener( goldFeaturesButtonListener );
        View settingsWriteReviewCell = findViewById( R.id.writeReviewCell );
        settingsWriteReviewCell.setOnClickListener( writeReviewListener );
        View settingsTellAFriendCell = findViewById( R.id.tellFriendCell );
        settingsTellAFriendCell.setOnClickListener( tellFriendListener );
        View settingsTakeThirtySecondTourCell = findViewById( R.id.thirtySecTourCell );
        settingsTakeThirtySecondTourCell.setOnClickListener( thirtySecTourListener );
        View settingsWhatsNewCell = findViewById( R.id.whatsNewCell );
        settingsWhatsNewCell.setOnClickListener( whatsNewListener );
        View settingsFreqAskedQuestionsCell = findViewById( R.id.faqCell );
        settingsFreqAskedQuestionsCell.setOnClickListener( faqListener );
        View feedbackCell = findViewById(R.id.myShopperAppCell);
        feedbackCell.setOnClickListener(myShopperAppListener);
        View emailDatabaseCell = findViewById(R.id.emailDatabaseCell);
        emailDatabaseCell.setOnClickListener(emailDatabaseListener);
    }

    /**
     * Opens ShopperWebPage with webPage 14; as in the other web page helpers, a failure to start
     * is caught and logged rather than crashing the screen.
     */
    private void showListOfGoldFeaturesWebpage()
    {
        try
        {
            Intent settingsScreenIntent = new Intent();
            settingsScreenIntent.setClass( this, ShopperWebPage.class );

            Bundle extras = new Bundle();
            extras.putInt( "webPage", 14 );
            settingsScreenIntent.putExtras( extras );

            startActivity( settingsScreenIntent );
        }
        catch ( Exception ex )
        {
            Logger.log( "SupportScreen.showListOfGoldFeaturesWebpage Exception" + ex.getMessage(), 1 );
        }
    }

    /**
     * Called from the review popup's contactCs choice; opens ContactSupportMockActivity with
     * include_log_file set to true.
     */
    @Override
    public void emailClient() {
        Intent settingsScreenIntent = new Intent();
        settingsScreenIntent.setClass(this, ContactSupportMockActivity.class);

        Bundle extras = new Bundle();
        extras.putBoolean("include_log_file", true);
        settingsScreenIntent.putExtras(extras);

        startActivity(settingsScreenIntent);
    }

    private void openWriteReviewPopup()
    {
        // Skips the popup while the activity is finishing, because showing a window for a
        // finishing activity can fail.
        if ( !isFinishing() )
        {
            InfoPopupManager infoPopupManager = new InfoPopupManager();
            // The popup's two actions, writing a review or contacting support, come back through
            // writeReviewPopupListener.
            infoPopupManager.popupInit( this, 3, getResources().getString( R.string.rateAppPopupMessage ) );
            infoPopupManager.setWriteCsPopupListener( writeReviewPopupListener );
            infoPopupManager.popupShow();
        }
    }

    private void reviewPage()
    {
        FlurryAgent.onEvent( "WRITE_A_REVIEW" );
        // The market URI is built from this app's own package name; if no app can handle it,
        // startActivity throws and the error is only logged.
        Uri uri = Uri.parse( "market://details?id=" + getPackageName() );
        Intent intent = new Intent( Intent.ACTION_VIEW ).setData( uri );
        try
        {
            startActivity( intent );
        }
        catch ( Exception ex )
        {
            Logger.log( "SupportScreen.reviewPage Exception" + ex.getMessage(), 1 );
        }
    }

    private void tellFriendScreen()
    {
        try
        {
            FlurryAgent.onEvent( "TELL_A_FRIEND" );
            Intent settingsScreenIntent = new Intent();
            settingsScreenIntent.setClass( this, TellFriendScreen.class );
            startActivity( settingsScreenIntent );

        }
        catch ( Exception ex )
        {
            Logger.log( "SettingsScreen.tellFriendScreen Exception" + ex.getMessage(), 1 );
        }
    }

    private void tourScreen()
    {
        try
        {
            FlurryAgent.onEvent( "GO_TO_SHOPPER_WEBPAGE" );
            Intent settingsScreenIntent = new Intent();
            settingsScreenIntent.setClass( this, ShopperWebPage.class );

            // tourScreen, whatsNewScreen, faqScreen and doHomePage differ only in the webPage
            // value (1, 2, 3 and 4) and the log text; each logs the same GO_TO_SHOPPER_WEBPAGE
            // event, so the listener that calls it also logs its own more specific event.
            Bundle extras = new Bundle();
            extras.putInt( "webPage", 1 );
            settingsScreenIntent.putExtras( extras );

            startActivity( settingsScreenIntent );
        }
        catch ( Exception ex )
        {
            Logger.log( "SettingsScreen.tourScreen Exception" + ex.getMessage(), 1 );
        }
    }

    private void whatsNewScreen()
    {
        try
        {
            FlurryAgent.onEvent( "GO_TO_SHOPPER_WEBPAGE" );
            Intent settingsScreenIntent = new Intent();
            settingsScreenIntent.setClass( this, ShopperWebPage.class );

            Bundle extras = new Bundle();
            extras.putInt( "webPage", 2 );
            settingsScreenIntent.putExtras( extras );

            startActivity( settingsScreenIntent );
        }
        catch ( Exception ex )
        {
            Logger.log( "SettingsScreen.whatsNewScreen Exception" + ex.getMessage(), 1 );
        }
    }

    private void faqScreen()
    {
        try
        {
            FlurryAgent.onEvent( "GO_TO_SHOPPER_WEBPAGE" );
            Intent settingsScreenIntent = new Intent();
            settingsScreenIntent.setClass( this, ShopperWebPage.class );

            Bundle extras = new Bundle();
            extras.putInt( "webPage", 3 );
            settingsScreenIntent.putExtras( extras );

            startActivity( settingsScreenIntent );
        }
        catch ( Exception ex )
        {
            Logger.log( "SettingsScreen.faqScreen Exception" + ex.getMessage(), 1 );
        }
    }

    private void doHomePage()
    {
        try
        {
            FlurryAgent.onEvent( "GO_TO_SHOPPER_WEBPAGE" );
            Intent settingsScreenIntent = new Intent();
            settingsScreenIntent.setClass( this, ShopperWebPage.class );

            Bundle extras = new Bundle();
            extras.putInt( "webPage", 4 );
            settingsScreenIntent.putExtras( extras );

            startActivity( settingsScreenIntent );
        }
        catch ( Exception ex )
        {
            Logger.log( "SettingsScreen.doHomePage Exception" + ex.getMessage(), 1 );
        }
    }

    /*****************************************************************************/
    /***********************Handle buttons click callbacks************************/
    /*****************************************************************************/

    OnClickListener backListener = new OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            finish();
        }
    };


    /**
     * Callbacks from the review popup: each logs its own event, then opens the store page or the
     * support contact screen.
     */
    WriteReviewPopupListener writeReviewPopupListener = new WriteReviewPopupListener()
    {
        @Override
        public void writeReview()
        {
            FlurryAgent.onEvent( "OPEN_REVIEW_PAGE" );
            reviewPage();
        }

        @Override
        public void contactCs()
        {
            FlurryAgent.onEvent( "OPEN_CCS" );
            emailClient();
        }
    };

    /**
     * The subscription is checked again at click time, so a subscribed user's click opens nothing
     * regardless of the cell's enabled state.
     */
    OnClickListener settingsGoldMemberListener = new OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            if ( !SettingsDal.getIsSubscribedUserSimple() )
            {
                FlurryAgent.onEvent( "OPEN_PURCHASES_SCREEN" );
                openPurchaseScreenAndBuy();
            }
        }
    };

    OnClickListener goldFeaturesButtonListener = new OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            FlurryAgent.onEvent( "OPEN_LIST_OF_GOLD_FETURES_WEBPAGE" );
            showListOfGoldFeaturesWebpage();
        }
    };

    /**
     * Unlike the other cells, this one logs nothing itself; events are logged only when the user
     * picks an action in the popup.
     */
    OnClickListener writeReviewListener = new OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            openWriteReviewPopup();
        }
    };

    OnClickListener tellFriendListener = new OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            FlurryAgent.onEvent( "TELL_A_FRIEND_SCREEN" );

            tellFriendScreen();
        }
    };

    OnClickListener thirtySecTourListener = new OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            FlurryAgent.onEvent( "OPEN_TOUR_SCREEN" );

            tourScreen();
        }
    };

    OnClickListener whatsNewListener = new OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            FlurryAgent.onEvent( "OPEN_WHATS_NEW_SCREEN" );

            whatsNewScreen();
        }
    };

    OnClickListener faqListener = new OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            FlurryAgent.onEvent( "OPEN_FAQ_SCREEN" );

            faqScreen();
        }
    };

    OnClickListener myShopperAppListener = new OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            FlurryAgent.onEvent( "OPEN_SHOPPER_HOMEPAGE" );

            doHomePage();
        }
    };
    /**
     * Opens BackupHelperMockActivity with selected_operation set to operation_backup_and_email;
     * this listener logs no Flurry event.
     */
    OnClickListener emailDatabaseListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent();
            intent.setClass(SupportScreen.this, BackupHelperMockActivity.class);

            Bundle extras = new Bundle();
            extras.putString("selected_operation", "operation_backup_and_email");

            intent.putExtras(extras);

            startActivity(intent);
        }
    };

    /**
     * Returns the city and country of the last known location, or an empty string when there is no
     * location manager or no last known location.
     */
    @Override
    public String getUserLocation()
    {
        if ( shopperLocationManager == null )
        {
            return "";
        }

        String currentCityAndCountry = "";

        Location userLocation = shopperLocationManager.getLastKnown();

        if ( userLocation != null )
        {
            currentCityAndCountry = shopperLocationManager.getCurrentCityAndCountry( userLocation, this );
        }

        return currentCityAndCountry;
    }
}
