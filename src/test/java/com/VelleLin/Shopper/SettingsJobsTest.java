/*
 * Robolectric tests that drive the app's settings area end to end, from a user signed in against
 * the backend replacement of ShopperTestBase. A test taps a view, and `open`/`opened` then take
 * the intent the app queued and start that screen as the system would. After each flow the test
 * checks stored settings, server records or outgoing intents. `started` drains the whole queue of
 * pending starts on each call, so a later call sees only starts made after it. Any unrequested
 * crash-report screen found while draining fails the test with the crash text. `home` clears the
 * queue after sign-in, so the sign-in's own starts never reach a test's checks.
 */
package com.VelleLin.Shopper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.Manifest;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.vending.billing.IInAppBillingService;
import com.ValsaRel.common.beans.enums.CartOrganizationType;
import com.ValsaRel.common.beans.enums.DefaultAdsScreen;
import com.ValsaRel.common.beans.enums.DefaultAdsType;
import com.ValsaRel.common.beans.enums.FirstLoadingScreenType;
import com.ValsaRel.common.beans.enums.ListOrganizationType;
import com.ValsaRel.common.beans.enums.UserStateType;
import com.ValsaRel.common.commonUtils.PDNAdZones;
import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.ContactSupportManager;
import com.VelleLin.Shopper.store.SettingsStore;
import com.VelleLin.Shopper.store.base.DataBaseHelper;
import com.VelleLin.Shopper.ui.AboutScreen;
import com.VelleLin.Shopper.ui.AppearanceSettingsScreen;
import com.VelleLin.Shopper.ui.BackupHelperMockActivity;
import com.VelleLin.Shopper.ui.CartItemsOrganizationSettingsScreen;
import com.VelleLin.Shopper.ui.ContactSupportMockActivity;
import com.VelleLin.Shopper.ui.CreditsScreen;
import com.VelleLin.Shopper.ui.DebugSettingsScreen;
import com.VelleLin.Shopper.ui.DefaultAdsTypeScreen;
import com.VelleLin.Shopper.ui.DefaultOrganizationSettingsScreen;
import com.VelleLin.Shopper.ui.FolderLayout;
import com.VelleLin.Shopper.ui.HomeScreen;
import com.VelleLin.Shopper.ui.InAppSettingsScreen;
import com.VelleLin.Shopper.ui.ListSettingsScreen;
import com.VelleLin.Shopper.ui.LoginSelectionScreen;
import com.VelleLin.Shopper.ui.PDNServiceScreen;
import com.VelleLin.Shopper.ui.PermissionRequestMockActivity;
import com.VelleLin.Shopper.ui.PurchasesScreen;
import com.VelleLin.Shopper.ui.RecipesScreen;
import com.VelleLin.Shopper.ui.SearchScreen;
import com.VelleLin.Shopper.ui.SettingsScreen;
import com.VelleLin.Shopper.ui.ShopperExceptionScreen;
import com.VelleLin.Shopper.ui.ShopperWebPage;
import com.VelleLin.Shopper.ui.SortListsSettingsScreen;
import com.VelleLin.Shopper.ui.StartingScreen;
import com.VelleLin.Shopper.ui.StoresMainScreen;
import com.VelleLin.Shopper.ui.SupportScreen;
import com.VelleLin.Shopper.ui.TourScreen;
import com.VelleLin.Shopper.ui.UserStateScreen;
import com.VelleLin.Shopper.ui.WebServiceScreen;
import com.VelleLin.Shopper.utils.GoldSubscriptionManager;
import com.VelleLin.pdn.ui.PDNAdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Predicate;
import java.util.List;
import java.util.Map;
public class SettingsJobsTest extends ShopperTestBase {

    /**
     * Signs in a user without gold.
     */
    private Activity home() throws Exception {
        return home(false);
    }

    /** Signs in from the launcher; a gold user's subscription is on the server already (bought on another device). */
    private Activity home(boolean gold) throws Exception {
        // `newUser` registers sam on the backend replacement and signs in with password "secret1",
        // adding a year of gold first when asked.
        Activity home = newUser("sam", gold);
        assertTrue(String.valueOf(home), home instanceof HomeScreen);
        // The `||` short-circuits, so a non-gold sign-in never waits. A gold sign-in waits up to
        // ten seconds for the app to fetch the server's subscription and mark the user subscribed.
        assertTrue(!gold || waitUntil(SettingsDal::getIsSubscribedUser));
        idle();
        // Drops the starts queued during sign-in, so a test's first `started` or `opened` sees
        // only starts caused by its own taps.
        shadowOf(app()).clearNextStartedActivities();
        return home;
    }

    /**
     * Searches the whole window's decor view, so any view id on the screen is found, not just one
     * inside a given subtree.
     */
    private Activity open(Activity from, int viewId, Class<?> screen) throws Exception {
        return open(from.getWindow().getDecorView(), viewId, screen);
    }

    /** Clicks the view and opens the screen the app asks for; fails unless it is of the given class. */
    private Activity open(View from, int viewId, Class<?> screen) throws Exception {
        // The click queues the start. `opened` then drains the queue and starts the last match.
        from.findViewById(viewId).performClick();
        return opened(screen);
    }

    /** Starts the screen of the given class the app asked for last. */
    @SuppressWarnings("unchecked")
    private static Activity opened(Class<?> screen) throws Exception {
        // This drains every pending start, not only the matching one. Other screens the click
        // asked for are discarded.
        Intent found = started(screen);
        assertNotNull("no " + screen.getSimpleName() + " started", found);
        // The cast is unchecked, so callers must pass an Activity subclass. `start` runs the full
        // create–start–resume setup with the app's own intent, keeping its extras.
        Activity opened = start((Class<? extends Activity>) screen, found);
        // Runs the tasks the new screen posted while starting, so its views are filled in before
        // the caller reads them.
        idle();
        return opened;
    }

    /**
     * Takes all the activity starts the app asked for; returns the last one of the given class (of any, when null).
     * Fails with the crash report when the app's crash handler opened ShopperExceptionScreen unasked.
     */
    private static Intent started(Class<?> screen) {
        // A null screen matches every intent, even one with no component. Otherwise only an
        // explicit intent naming that class matches. The crash screen counts as wanted only when
        // it is the screen asked for, as in the crash test.
        return started(i -> screen == null || i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()),
                screen == ShopperExceptionScreen.class);
    }

    /** The last e-mail (or other) chooser the app opened. */
    private static Intent chooser() {
        // Matched by action alone, so the mail intent must be unwrapped from `EXTRA_INTENT`. A
        // queued crash screen still fails the test here.
        return started(i -> Intent.ACTION_CHOOSER.equals(i.getAction()), false);
    }

    /**
     * Pops every queued start until the shadow queue is empty, keeping the last one the predicate
     * accepts. If three starts match, the third is returned. The crash check comes before the
     * predicate, so an unwanted crash screen throws even when the predicate would accept it.
     */
    private static Intent started(Predicate<Intent> wanted, boolean crashWanted) {
        Intent found = null;
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (!crashWanted && i.getComponent() != null && i.getComponent().getClassName().equals(ShopperExceptionScreen.class.getName())) {
                // The crash handler's report text travels in the "CrashString" extra. It becomes
                // the failure message, showing the app's own stack trace.
                throw new AssertionError(i.getStringExtra("CrashString"));
            }
            if (wanted.test(i)) {
                found = i;
            }
        }
        // Null when nothing matched. The queue is empty afterwards either way.
        return found;
    }

    /**
     * Builds a purchase receipt as JSON for the gold product. `purchaseState` is 0 and the payload
     * is empty. Only the time and token vary, and both are inserted unquoted and unescaped, so a
     * token with a quote would break the JSON.
     */
    private static String purchaseJson(long purchaseTime, String purchaseToken) {
        return "{\"orderId\":\"GPA.1\",\"packageName\":\"com.VelleLin.Shopper.light\",\"productId\":\"com.vellelin.shopper.android.gold\","
                + "\"purchaseTime\":" + purchaseTime + ",\"purchaseState\":0,\"developerPayload\":\"\",\"purchaseToken\":\"" + purchaseToken + "\"}";
    }

    /** Posts a gold receipt for sam to the server, as the app on another device would. */
    private void subscribeOnServer(long purchaseTime, String purchaseToken) {
        // `token` logs sam in on the server with "secret1", so sam must already be registered
        // there with that password.
        serverCall("ListsServices/UsersServiceJSON.asmx/InsertSubscription",
                "{\"userToken\":\"" + token("sam", "secret1") + "\",\"receiptObject\":" + purchaseJson(purchaseTime, purchaseToken) + "}");
    }

    /** A Play billing service that sells the gold subscription (test code only). */
    private static class PaidBilling extends IInAppBillingService.Stub {
        @Override public int isBillingSupported(int v, String p, String t) { return 0; }
        @Override public Bundle getSkuDetails(int v, String p, String t, Bundle skus) {
            Bundle b = new Bundle();
            b.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return b;
        }
        @Override public Bundle getBuyIntent(int v, String p, String sku, String t, String payload) {
            Bundle b = new Bundle();
            // `FLAG_IMMUTABLE` is needed for `PendingIntent` on newer API levels, and the wrapped
            // intent never has to change.
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(app(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }
        @Override public Bundle getPurchases(int v, String p, String t, String token) {
            Bundle b = new Bundle();
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return b;
        }
    }

    /** Home, Settings, then the gold member cell: the purchases screen opens and starts the purchase itself. */
    private PurchasesScreen buyFromSettings() throws Exception {
        // Taps the gold member cell in Settings, which opens the purchase screen with the extra
        // that makes it start buying at once.
        Activity settings = open(home(), R.id.homeSettingsButton, SettingsScreen.class);
        PurchasesScreen purchases = (PurchasesScreen) open(settings, R.id.goldMemberCell, PurchasesScreen.class);
        assertTrue(purchases.getIntent().getBooleanExtra(PurchasesScreen.START_PURCHASE_AUTOMATICALLY, false));
        // The screen's `mHelper` field is read by reflection because it is private and set
        // asynchronously. The wait's result is ignored, so if it never gets set the test carries
        // on after ten seconds.
        waitUntil(() -> ReflectionHelpers.getField(purchases, "mHelper") != null);
        return purchases;
    }

    @Test
    public void j49_buyGold_unpaidStoreFails() throws Exception {
        // No billing service is bound here, so the purchase flow never reaches the point of
        // launching an intent sender.
        PurchasesScreen purchases = buyFromSettings();
        assertNull(shadowOf(purchases).getLastIntentSenderRequest());
        assertFalse(SettingsDal.getIsSubscribedUser());
        assertTrue(serverRecords("subscriptions").isEmpty());
        // The offer layout stays up and the purchased layout stays hidden, because nothing
        // changed.
        assertEquals(View.VISIBLE, purchases.findViewById(R.id.goldMemberLayout).getVisibility());
        assertEquals(View.GONE, purchases.findViewById(R.id.purchasedLayout).getVisibility());
    }

    /** The paid store's purchase is signed with a key that is not the app's licence key: it is no purchase. */
    @Test
    public void j49_buyGold_purchaseNotSignedWithAppKeyFails() throws Exception {
        // Routes the app's `bindService` for the billing component to `PaidBilling`, so the
        // purchase flow reaches the buy intent.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"), new PaidBilling());
        PurchasesScreen purchases = buyFromSettings();
        // The screen launched the buy intent as an intent-sender request, which proves the flow
        // got as far as buying.
        assertNotNull(shadowOf(purchases).getLastIntentSenderRequest());
        String purchase = purchaseJson(System.currentTimeMillis(), "tok1");
        // The receipt is signed with a fresh RSA key generated just for this test. Its signature
        // cannot verify against the app's licence key, whatever that key is.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
        signer.update(purchase.getBytes());
        // The extras mimic the store's answer: response 0, the receipt JSON, and its signature in
        // Base64 with no line breaks.
        Intent answer = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase)
                .putExtra("INAPP_DATA_SIGNATURE", android.util.Base64.encodeToString(signer.sign(), android.util.Base64.NO_WRAP));
        Object shown = ShadowDialog.getLatestDialog();
        // Delivers the store's answer as the result of the screen's purchase request, with the
        // request code that request uses.
        shadowOf(purchases).callOnActivityResult(10583, Activity.RESULT_OK, answer);
        idle();
        assertEquals("no thanks, no registering", shown, ShadowDialog.getLatestDialog());
        assertFalse(SettingsDal.getIsSubscribedUser());
        assertTrue(serverRecords("subscriptions").isEmpty());
        assertEquals(View.GONE, purchases.findViewById(R.id.purchasedLayout).getVisibility());
        // Drains the queue only to fail if the app's crash handler opened the report screen during
        // the answer.
        started(null); // fails on a crash report
    }

    /** A receipt posted to the server records no gold; only the subscription the server holds counts, until it expires. */
    @Test
    public void j50_checkSubscription_serverDecides() throws Exception {
        registerOnServer("sam", "secret1", "sam@example.com");
        // Posts a receipt from "another device". The server verifies and records nothing for it.
        subscribeOnServer(System.currentTimeMillis(), "tok1");
        // Adds the one subscription record the server answers with, so `get(0)` on the next line
        // is that record.
        buyGold("sam");
        // Backdates expiry by one day in seconds. For example, with now = 1,000,000 s the expiry
        // becomes 1,000,000 − 86,400 = 913,600, which is already past.
        serverRecords("subscriptions").get(0).put("expirationDate", System.currentTimeMillis() / 1000 - 86400);
        signIn("sam", "secret1");
        // A nonzero expiration in the settings preferences means sign-in has finished reading the
        // subscription. Only then is the not-subscribed check meaningful.
        assertTrue(waitUntil(() -> app().getSharedPreferences(SettingsStore.STORE_NAME, 0).getLong(SettingsStore.PREMIUM_CARE_EXPIRATION, 0) > 0));
        assertFalse("a posted receipt or an expired subscription is no gold", SettingsDal.getIsSubscribedUser());
        // Appends a second record running a year ahead. The explicit `checkSubscription` makes the
        // app ask the server again, and now the user counts as gold.
        buyGold("sam");
        GoldSubscriptionManager.getInstance().checkSubscription();
        assertTrue(waitUntil(SettingsDal::getIsSubscribedUser));
    }

    /**
     * Taps the child at that index of a choice list and expects the choice screen to close at
     * once, which is when the choice is stored.
     */
    private static void clickChild(Activity screen, int containerId, int index) {
        ((ViewGroup) screen.findViewById(containerId)).getChildAt(index).performClick();
        assertTrue(screen.isFinishing());
    }

    /** Whether home, as the launcher opens it, shows its PDN banner and the replacement answers its request ("no ad", not an error). */
    private static boolean homeAsksForBanner() throws Exception {
        // Launches a fresh home screen through the launcher. The banner, when shown, is the first
        // child of the ad layout.
        PDNAdView banner = (PDNAdView) ((ViewGroup) launch(HomeScreen.class).findViewById(R.id.adControlLayout)).getChildAt(0);
        // No child means home shows no banner at all, which is the "offers off" case.
        if (banner == null) {
            return false;
        }
        // The banner must request the large home-screen zone.
        assertEquals(PDNAdZones.inHomeScreenLargeZone, banner.getAdSpec().getAppZone());
        // True only once the replacement answers "no ad" rather than an error.
        return bannerGetsNoAd(banner);
    }

    @Test
    public void j51_inAppOffers_savedOnLeaving() throws Exception {
        // A gold user starts with home offers off.
        Activity settings = open(home(true), R.id.homeSettingsButton, SettingsScreen.class);
        assertFalse("home offers off", homeAsksForBanner());
        Activity offers = open(settings, R.id.inAppControlsCell, InAppSettingsScreen.class);
        // Toggles the home offers checkbox. Leaving through Cancel is what saves it, as the checks
        // after it show.
        offers.findViewById(R.id.homeOffersCell).findViewById(R.id.cell_checkbox).performClick();
        offers.findViewById(R.id.CancelButton).performClick();
        assertTrue(offers.isFinishing());
        assertTrue(SettingsDal.getIsAllowedHomeScreenAds());
        // Only the home setting changed, so list-screen ads stay off.
        assertFalse(SettingsDal.getIsAllowedListScreenAds());
        assertTrue("home offers on", homeAsksForBanner());
        // Reopening shows the stored value, not the state of the earlier screen instance.
        Activity again = open(settings, R.id.inAppControlsCell, InAppSettingsScreen.class);
        assertTrue(((CheckBox) again.findViewById(R.id.homeOffersCell).findViewById(R.id.cell_checkbox)).isChecked());
    }

    @Test
    public void j55_listAndCartOrder() throws Exception {
        Activity settings = open(home(true), R.id.homeSettingsButton, SettingsScreen.class);
        Activity list = open(settings, R.id.settingsListCell, ListSettingsScreen.class);
        // The choice at index 1 stores aisle order for both the list and the cart organization.
        clickChild(open(list, R.id.defaultOrganizationCell, DefaultOrganizationSettingsScreen.class), R.id.lytOrganizationValues, 1);
        assertEquals(ListOrganizationType.AisleOrder, SettingsDal.getShowAislesInList());
        assertEquals(CartOrganizationType.AisleOrder, SettingsDal.getCartItemsOrganisationInList());
        // Index 0 on the cart screen then stores alphabetical order for the cart alone, leaving
        // the list setting as it was.
        clickChild(open(list, R.id.cartItemOrganizationCell, CartItemsOrganizationSettingsScreen.class), R.id.lytOrganizationValues, 0);
        assertEquals(CartOrganizationType.AlphaOrder, SettingsDal.getCartItemsOrganisationInList());
    }

    @Test
    public void j55_startingScreenSleepAndSorting() throws Exception {
        Activity settings = open(home(true), R.id.homeSettingsButton, SettingsScreen.class);
        Activity appearance = open(settings, R.id.settingsAppearanceCell, AppearanceSettingsScreen.class);
        // The choice at index 2 makes the lists screen the first screen loaded.
        clickChild(open(appearance, R.id.startingScreenCell, StartingScreen.class), R.id.lytOrganizationValues, 2);
        assertEquals(FirstLoadingScreenType.FirstLoadListsScreen, SettingsDal.getStartupScreenSettings());
        appearance.findViewById(R.id.delayedSleepCell).findViewById(R.id.cell_checkbox).performClick();
        Activity sort = open(appearance, R.id.sortListsCell, SortListsSettingsScreen.class);
        sort.findViewById(R.id.creationDateLayout).performClick();
        sort.findViewById(R.id.CancelButton).performClick();
        // Choosing creation date and leaving with Cancel stores "2" under "sortListsOption" in the
        // default shared preferences.
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app()).getString("sortListsOption", null));
        // The delayed-sleep tick made earlier is stored when the appearance screen is left, so the
        // check follows this tap.
        appearance.findViewById(R.id.CancelButton).performClick();
        assertTrue(SettingsDal.isDelayedSleep(app()));
        // the next start opens the chosen screen from the home screen
        start(HomeScreen.class, new Intent().putExtra("showStartupScreen", true));
        assertNotNull(started(ListScreen.class));
    }

    @Test
    public void j55_withoutGold_startingScreenShowsGoldPopup() throws Exception {
        // This user has no gold.
        Activity settings = open(home(), R.id.homeSettingsButton, SettingsScreen.class);
        Activity appearance = open(settings, R.id.settingsAppearanceCell, AppearanceSettingsScreen.class);
        appearance.findViewById(R.id.startingScreenCell).performClick();
        // Without gold, the starting-screen cell opens nothing.
        assertNull(started(StartingScreen.class));
        appearance.findViewById(R.id.delayedSleepCell).findViewById(R.id.cell_checkbox).performClick();
        // The checkbox refuses the tick and stays unchecked.
        assertFalse(((CheckBox) appearance.findViewById(R.id.delayedSleepCell).findViewById(R.id.cell_checkbox)).isChecked());
        // Either tap leaves the gold popup showing.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Its continue button opens the purchase screen set to start buying at once.
        PurchasesScreen purchases = (PurchasesScreen) open(popup.getContentView(), R.id.popup_continue_button, PurchasesScreen.class);
        assertTrue(purchases.getIntent().getBooleanExtra(PurchasesScreen.START_PURCHASE_AUTOMATICALLY, false));
    }

    /** From the contact-support mock, answers the system permission dialog and hands the answer back; returns the mock. */
    private Activity answerPhonePermission(Activity mock, boolean grant) throws Exception {
        // The phone-state permission is the one the contact-support flow asks for.
        return answerPermission(mock, Manifest.permission.READ_PHONE_STATE, grant);
    }

    private Activity answerPermission(Activity mock, String name, boolean grant) throws Exception {
        // The mock first starts a permission-request screen for a result. That screen is started
        // here with the app's intent.
        Intent asked = shadowOf(mock).getNextStartedActivityForResult().intent;
        Activity permission = start(PermissionRequestMockActivity.class, asked);
        // A null request means the permission was already granted and the system shows no dialog.
        // In that case the screen is handed back as it stands.
        if (shadowOf(permission).getLastRequestedPermission() != null) { // not granted before: the system asks
            // The first permission asked for must be the expected one.
            assertEquals(name, shadowOf(permission).getLastRequestedPermission().requestedPermissions[0]);
            if (grant) {
                // Granting in the shadow app before delivering the answer means later permission
                // checks by the app agree with it.
                shadowOf(app()).grantPermissions(name);
            }
            // Delivers the user's answer to the request screen, with the grant result matching
            // `grant`.
            permission.onRequestPermissionsResult(78301, new String[] {name},
                    new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        }
        // Passes the request screen's result back to the mock, as the system would.
        handBack(mock, permission);
        return mock;
    }

    @Test
    public void j56_contactSupportByEmail() throws Exception {
        Activity settings = open(home(), R.id.homeSettingsButton, SettingsScreen.class);
        // Taps options menu item 1, which should open the contact-support mock.
        assertTrue(shadowOf(settings).clickMenuItem(1));
        Activity mock = opened(ContactSupportMockActivity.class);
        answerPhonePermission(mock, true);
        // The chooser wraps the actual mail intent in `EXTRA_INTENT`.
        Intent mail = chooser().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // `SENDTO` with a bare "mailto:" URI limits the chooser to mail apps. The address travels
        // in `EXTRA_EMAIL` instead.
        assertEquals("mailto:", mail.getDataString());
        assertEquals("help@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(ContactSupportManager.emailSubject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body carries the signed-in user's name.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("sam"));
        // The mock reports success to its caller once the mail is offered.
        assertEquals(Activity.RESULT_OK, shadowOf(mock).getResultCode());
    }

    @Test
    public void j56_permissionDenied_noEmail() throws Exception {
        // The same mock also opens from the contact-support cell.
        Activity mock = open(open(home(), R.id.homeSettingsButton, SettingsScreen.class), R.id.contactSupportCell, ContactSupportMockActivity.class);
        answerPhonePermission(mock, false);
        // A denied permission means no mail is offered.
        assertNull(chooser());
        assertTrue(mock.isFinishing());
        // The mock finishes cancelled.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mock).getResultCode());
    }

    /** A list the backend replacement keeps for sam, e.g. "subscriptions" or "outbox"; read for asserts. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> serverRecords(String name) {
        // Reads sam's account field on the backend by reflection. This is null if sam has no
        // account, and the cast is unchecked.
        return (List<Map<String, Object>>) serverUser("sam", name);
    }

    @Test
    public void j57_callSupport_goldSendsRequestAndCopiesNumber() throws Exception {
        // This gold user is signed in.
        Activity settings = open(home(true), R.id.homeSettingsButton, SettingsScreen.class);
        // The phone permission is granted up front, so tapping the call cell starts no permission
        // flow.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.callCustomerSupportCell).findViewById(R.id.goldSupportLayout).getVisibility());
        settings.findViewById(R.id.callCustomerSupportCell).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The support phone number is copied to the clipboard as plain text.
        assertEquals("+15555550100", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The request mail is sent asynchronously, so the test waits until the server's outbox
        // holds exactly one record.
        assertTrue(waitUntil(() -> serverRecords("outbox").size() == 1));
        assertEquals("CSCALLEMAIL", serverRecords("outbox").get(0).get("subject"));
    }

    @Test
    public void j57_callSupport_withoutGoldShowsGoldPopup() throws Exception {
        // This user has no gold.
        Activity settings = open(home(), R.id.homeSettingsButton, SettingsScreen.class);
        View cell = settings.findViewById(R.id.callCustomerSupportCell);
        // Without gold the cell shows its trial layout instead of the gold one.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.trialSupportLayout).getVisibility());
        assertEquals(View.GONE, cell.findViewById(R.id.goldSupportLayout).getVisibility());
        settings.findViewById(R.id.callCustomerSupportCell).performClick();
        assertTrue(shadowOf(app()).getLatestPopupWindow().isShowing());
        // Without gold, the tap shows the gold popup only: no permission is requested and nothing
        // is copied.
        assertNull(shadowOf(settings).getLastRequestedPermission());
        assertFalse(((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
    }

    /** Answers the storage permission for the backup mock and lets its one-second delay pass. */
    private void grantStorage(Activity backup) throws Exception {
        // Backup and restore open the same mock.
        assertTrue(backup instanceof BackupHelperMockActivity);
        answerPermission(backup, Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // Advances the main looper's clock by two seconds. This runs the mock's one-second delayed
        // step, which plain `idle()` would not reach.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Activity.RESULT_OK, shadowOf(backup).getResultCode());
    }

    private static File[] dumps() {
        // Dumps are written to a "ShopperBackup" folder under the app's external files directory.
        File[] files = app().getExternalFilesDir(null).toPath().resolve("ShopperBackup").toFile().listFiles();
        // `listFiles` gives null when the folder does not exist. An empty array lets the count
        // checks fail cleanly instead of throwing.
        return files == null ? new File[0] : files;
    }

    @Test
    public void j58_emailDatabaseDump() throws Exception {
        // as on a device, the app's external files lie inside the shared external storage
        ShadowEnvironment.setExternalStorageDirectory(app().getExternalFilesDir(null).toPath().getParent().getParent().getParent());
        Activity settings = open(home(), R.id.homeSettingsButton, SettingsScreen.class);
        Activity support = open(settings, R.id.settingsSupportCell, SupportScreen.class);
        grantStorage(open(support, R.id.emailDatabaseCell, BackupHelperMockActivity.class));
        // One tap writes exactly one dump.
        assertEquals(1, dumps().length);
        // The dump has the same byte length as the "ShopperDB" database file, which suggests a
        // full copy.
        assertEquals(app().getDatabasePath("ShopperDB").length(), dumps()[0].length());
        Intent mail = chooser().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri dump = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is shared through the app's file provider rather than as a file path.
        assertEquals("com.VelleLin.Shopper.light.provider", dump.getAuthority());
        assertTrue(dump.getPath().endsWith(dumps()[0].getName()));
    }

    @Test
    public void j58_backupThenRestore() throws Exception {
        // The about screen is opened from Settings.
        Activity about = open(open(home(), R.id.homeSettingsButton, SettingsScreen.class), R.id.settingsAboutCell, AboutScreen.class);
        // Four logo taps are not enough. The fifth, done through `open`, unlocks the debug screen.
        for (int i = 0; i < 4; i++) {
            about.findViewById(R.id.logo).performClick();
        }
        Activity debug = open(about, R.id.logo, DebugSettingsScreen.class);
        // The list count before the backup is the value the restore must bring back.
        int lists = DB2Dal.getLists().size();
        grantStorage(open(debug, R.id.linkFourCell, BackupHelperMockActivity.class));
        assertEquals(1, dumps().length);
        // A list added after the backup exists only in the live database.
        DB2Dal.insertNewListDirectAndRefreshCache("Party");
        assertEquals(lists + 1, DB2Dal.getLists().size());

        Activity restore = open(debug, R.id.restoreDbCell, BackupHelperMockActivity.class);
        answerPermission(restore, Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // After the permission answer, restore asks for a file pick for a result, served here by
        // the folder screen.
        Intent pick = shadowOf(restore).getNextStartedActivityForResult().intent;
        Activity folder = start(FolderLayout.class, pick);
        ListView files = folder.findViewById(R.id.list);
        // Picks the first file listed, the one dump made above.
        shadowOf(files).performItemClick(0);
        handBack(restore, folder);
        assertTrue("a pending list change asks first", ShadowDialog.getLatestDialog().isShowing());
        // The right-hand button confirms the restore.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        // Runs the restore's delayed work, as for the backup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Activity.RESULT_OK, shadowOf(restore).getResultCode());
        // The list added after the backup is gone.
        assertEquals(lists, DB2Dal.getLists().size());
    }

    /** Closing the database for a restore on a thread whose own transaction is still open returns instead of waiting for itself. */
    @Test
    public void j58_closingTheDatabaseInsideOwnTransactionReturns() throws Exception {
        // The test uses the app's shared database helper.
        DataBaseHelper db = DataBaseHelper.getInstance(app());
        // Waits for start-up to finish, so only the test thread below holds the database.
        assertTrue(waitUntil(ShopperApp::isAppReady)); // the app's start reads the database until then
        // Begins a transaction and then closes the database on the same thread. The test requires
        // that the close does not wait for its own open transaction.
        Thread closer = new Thread(() -> { db.dbBeginTransaction(); db.globalCloseDatabase(); });
        // A daemon thread, so a hung close cannot keep the test JVM running.
        closer.setDaemon(true);
        closer.start();
        // The join gives the thread five seconds, and the `isAlive` check below shows whether it
        // returned in time.
        closer.join(5000);
        assertFalse(closer.isAlive());
        // The close actually took effect.
        assertFalse(db.isGlobalDatabaseOpened());
    }

    private void assertWebPage(Activity from, int cellId, int labelId, String url) throws Exception {
        // Opens the web page screen from the cell.
        Activity page = open(from, cellId, ShopperWebPage.class);
        // The page's title label must be among its visible texts.
        assertTrue(texts(page.getWindow().getDecorView()).contains(page.getString(labelId)));
        // The WebView must load exactly the expected address.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void j59_helpAndInfoPages() throws Exception {
        Activity settings = open(home(), R.id.homeSettingsButton, SettingsScreen.class);
        Activity support = open(settings, R.id.settingsSupportCell, SupportScreen.class);
        assertWebPage(support, R.id.thirtySecTourCell, R.string.tourWebPage, "http://www.grocerylist.example/android-tour/");
        assertWebPage(support, R.id.whatsNewCell, R.string.whatsNewWebPage, "http://www.grocerylist.example/whatsnew/");
        assertWebPage(support, R.id.faqCell, R.string.faqWebPage, "http://www.grocerylist.example/contact-us/");
        assertWebPage(support, R.id.myShopperAppCell, R.string.shopperWebPage, "http://www.grocerylist.example");
        support.findViewById(R.id.writeReviewCell).performClick();
        // The review popup's button opens the store page.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_review_button).performClick();
        // The store page is opened by a `VIEW` intent on the market URI for the app's package.
        assertEquals("market://details?id=com.VelleLin.Shopper.light", started(i -> Intent.ACTION_VIEW.equals(i.getAction()), false).getDataString());

        Activity about = open(settings, R.id.settingsAboutCell, AboutScreen.class);
        // The about screen shows the version text "1.0 (1)".
        assertTrue(texts(about.getWindow().getDecorView()).contains("1.0 (1)"));
        assertWebPage(about, R.id.legalCell, R.string.applicationLegalLabel, "http://www.grocerylist.example/legal-1/");
        // The privacy cell opens the same address as the legal cell.
        assertWebPage(about, R.id.privacyCell, R.string.privacyCell, "http://www.grocerylist.example/legal-1/");
        Activity credits = open(about, R.id.creditsCell, CreditsScreen.class);
        assertTrue(texts(credits.getWindow().getDecorView()).contains(credits.getString(R.string.developer1Text)));
    }

    @Test
    public void j59_tourShowsAgainAfterResetPopups() throws Exception {
        Activity settings = open(home(), R.id.homeSettingsButton, SettingsScreen.class);
        // Resetting the popups should make the tour show again.
        open(settings, R.id.settingsAppearanceCell, AppearanceSettingsScreen.class).findViewById(R.id.resetPopupsLayout).performClick();
        // the next start: the launcher opens the home screen as the initial screen
        start(HomeScreen.class, new Intent().putExtra("isInitialStartup", true).putExtra("showStartupScreen", true));
        Activity tour = opened(TourScreen.class);
        ViewPager pager = tour.findViewById(R.id.viewPager);
        // Next moves the tour from page 0 to page 1.
        tour.findViewById(R.id.NextButton).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Back from the tour returns to home.
        tour.onBackPressed();
        assertNotNull(started(HomeScreen.class));
        // Showing the tour clears the reset flag, so the tour would not show again.
        assertFalse(SettingsDal.hasResetTourScreen());
    }

    @Test
    public void j60_crashOpensReportScreenThatMailsSupport() throws Exception {
        // The user is signed in first, so the app and its crash handler are set up.
        home();
        // An uncaught exception on a plain thread reaches the app's default handler, which queues
        // the crash-report screen.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom in a worker");
        });
        worker.start();
        worker.join();
        // The crash screen is asked for by name here, so `started` lets it through instead of
        // failing.
        Activity crash = opened(ShopperExceptionScreen.class);
        crash.findViewById(R.id.okButton).performClick();
        Intent mail = chooser().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail body carries the exception's class and message.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("java.lang.IllegalStateException: boom in a worker"));
        assertTrue(crash.isFinishing());
    }

    @Test
    public void j61_hiddenDebugTools() throws Exception {
        Activity about = open(open(home(), R.id.homeSettingsButton, SettingsScreen.class), R.id.settingsAboutCell, AboutScreen.class);
        for (int i = 0; i < 4; i++) {
            about.findViewById(R.id.logo).performClick();
        }
        // Four taps start no debug screen.
        assertNull("four taps are not enough", started(DebugSettingsScreen.class));
        Activity debug = open(about, R.id.logo, DebugSettingsScreen.class);

        // Picking the gold state in debug makes the user subscribed.
        open(debug, R.id.defaultUserStateCell, UserStateScreen.class).findViewById(R.id.stateGoldCell).performClick();
        assertEquals(UserStateType.UserStateGold, SettingsDal.getUserStateType());
        assertTrue(SettingsDal.getIsSubscribedUser());

        // The QA choice stores "PDNQA" as the PDN service.
        open(debug, R.id.linkTwoCell, PDNServiceScreen.class).findViewById(R.id.qaLayout).performClick();
        assertEquals("PDNQA", SettingsDal.getPdnService());

        debug.findViewById(R.id.defaultAdsTypeHomeCell).performClick();
        // The ads-type screen is started for a result.
        Intent asked = shadowOf(debug).getNextStartedActivityForResult().intent;
        Activity ads = start(DefaultAdsTypeScreen.class, asked);
        ads.findViewById(R.id.textAdsCell).performClick();
        ads.findViewById(R.id.CancelButton).performClick();
        // The choice is stored only once the result reaches the debug screen.
        handBack(debug, ads);
        assertEquals(DefaultAdsType.AdsTypeText, SettingsDal.getDefaultAdsTypeForScreen(DefaultAdsScreen.AdsScreenHome));

        // Choosing the QA web service stores its address.
        open(debug, R.id.linkOneCell, WebServiceScreen.class).findViewById(R.id.qaLayout).performClick();
        assertEquals("http://qa.services.grocery.example", SettingsDal.getWebService());
        // The server switch also drops the signed-in user.
        assertNull("switching the server logs out", UserInfoDal.getUserInfo());
        // The condition is always true, so this runs the main looper once, letting tasks queued by
        // the switch run before the test ends.
        assertTrue(waitUntil(() -> true));
    }

    @Test
    public void homeScreen_eachButtonOpensItsScreen() throws Exception {
        // A signed-in user without gold lands on home.
        Activity home = home();
        // Each `open` drains the start queue, so every button is checked only against its own
        // start.
        open(home, R.id.homeListsButton, ListScreen.class);
        open(home, R.id.homeCurrentListButton, ListItemsScreen.class);
        open(home, R.id.homeRecipesButton, RecipesScreen.class);
        open(home, R.id.homeStoresButton, StoresMainScreen.class);
        open(home, R.id.homeFriendsButton, LoginSelectionScreen.class);
        // The scanner and snap-to-add buttons both open the search screen.
        open(home, R.id.homeScannerButton, SearchScreen.class);
        open(home, R.id.homeSnap2AddButton, SearchScreen.class);
        open(home, R.id.homeSettingsButton, SettingsScreen.class);
    }
}
