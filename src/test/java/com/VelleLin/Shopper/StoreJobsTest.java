package com.VelleLin.Shopper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.ShopDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.ui.GoogleMapsScreen;
import com.VelleLin.Shopper.ui.StoresForRetailerScreen;
import com.VelleLin.Shopper.ui.StoresSearchScreen;
import com.VelleLin.Shopper.ui.controls.StoreSearchFieldControl;
import com.VelleLin.pdn.beans.PDNStoreInfo;
import com.VelleLin.pdn.common.PDNStoresStoreAisleOrderChangeQueue;
import com.VelleLin.pdn.ui.PDNStoresAisleOrderActivity;
import com.ValsaRel.common.beans.ShopLocalStore;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Jobs J30-J37: stores (search, save, details, custom stores, remove/recover, matching, shared aisle orders). */
@Config(shadows = StoreJobsTest.NoSdkSandbox.class)
public class StoreJobsTest extends ShopperTestBase {

    /** Robolectric's ActivityThread cannot answer the SDK-sandbox check that LocalActivityManager (tab hosts) passes through. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    // ---------------------------------------------------------------- J32 find stores

    @Test
    public void j32_findStoresByZipThenByName() throws Exception {
        StoresSearchScreen search = searchByZip(openStores(), "98102");
        String found = rows(search);
        assertEquals(7, search.getListAdapter().getCount());
        assertTrue(found, found.startsWith("0.0 miles\n1520 Broadway E\nSeattle, WA 98102\nFreshWay Market"));
        assertFalse(found, found.contains("Portland"));
        assertEquals("98102", UserInfoDal.getUserInfo().getZipCode());
        String token = UserInfoDal.getUserInfo().getToken();
        assertTrue(waitUntil(() -> call("GetUserInfo", "userToken=" + token).contains("\"zipCode\":\"98102\"")));

        searchField(search).getEditTextId().setText("Green");
        waitUntil(() -> true);
        assertEquals(2, search.getListAdapter().getCount());
        search.getListView().findViewById(R.id.NextResultsForStoreButton).performClick();
        waitUntil(() -> search.getListAdapter().getCount() == 2 && !rows(search).contains("Search further"));
        assertTrue(rows(search).contains("3500 Fremont Ave N"));
        assertFalse(rows(search).contains("FreshWay"));
    }

    @Test
    public void j32_findStoresNearMe() throws Exception {
        Activity main = openStores();
        StoresSearchScreen search = (StoresSearchScreen) openTab(main, "Search");
        main.findViewById(R.id.RefreshStoresButton).performClick();
        grantLocation(main);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.52);
        here.setLongitude(-122.68);
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locations.getAllProviders()) shadowOf(locations).simulateLocation(provider, here);
        waitUntil(() -> search.getListAdapter() != null && rows(search).contains("Portland"));
        assertEquals(3, search.getListAdapter().getCount());
        assertTrue(rows(search).startsWith("0.5 miles\n1100 NW Glisan St"));
    }

    @Test
    public void j32_badZipCodeIsRefused() throws Exception {
        StoresSearchScreen search = (StoresSearchScreen) openTab(openStores(), "Search");
        waitUntil(() -> true);
        shadowOf(search).clickMenuItem(1);
        Dialog zip = ShadowDialog.getLatestDialog();
        ((EditText) zip.findViewById(R.id.zipCode)).setText("981");
        zip.findViewById(R.id.right_button).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(search.getString(R.string.messageZipCodeNotEntered)));
        waitUntil(() -> true);
        assertTrue(search.getListAdapter() == null || search.getListAdapter().getCount() == 0);
        assertEquals("", UserInfoDal.getUserInfo().getZipCode());
    }

    /** Nothing in the app starts StoresForRetailerScreen (StoresSearchScreen.showStoresForRetailer has no caller): started with the intent that method builds. */
    @Test
    public void j32_storesOfOneRetailer() throws Exception {
        StoresSearchScreen search = searchByZip(openStores(), "98102");
        Intent intent = new Intent(search, StoresForRetailerScreen.class);
        intent.putExtra("ShopLocalStore", (ShopLocalStore) search.getListAdapter().getItem(0));
        intent.putExtra("Longitude", -1E09F);
        intent.putExtra("Latitude", -1E09F);
        intent.putExtra("ZipCode", "98102");
        ListActivity retailer = start(StoresForRetailerScreen.class, intent);
        waitUntil(() -> retailer.getListAdapter() != null);
        assertEquals(2, retailer.getListAdapter().getCount());
        assertTrue(rows(retailer).contains("5400 Leary Ave NW"));
        assertFalse(rows(retailer).contains("Green Basket"));
    }

    // ---------------------------------------------------------------- J33 save a store, set a list's store

    @Test
    public void j33_setListStoreFromSearch() throws Exception {
        Activity items = home(true);
        items.findViewById(R.id.homeCurrentListButton).performClick();
        items = next();
        items.findViewById(R.id.llListInfo).performClick();
        Intent asked = shadowOf(app()).peekNextStartedActivity();
        Activity main = next();
        tapRow(searchByZip(main, "98102"), 0);
        waitUntil(() -> true);
        assertTrue(main.isFinishing());
        shadowOf(items).receiveResult(asked, shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
        waitUntil(() -> true);
        assertEquals("FreshWay Market", DB2Dal.getCurrentList().getStore().getRetailerName());
        assertEquals(2, ShopDal.getStoreList().size());
        assertTrue(texts(items.findViewById(R.id.llListInfo)).contains("FreshWay Market"));
    }

    @Test
    public void j33_savingASearchedStoreNeedsGold() throws Exception {
        tapRow(searchByZip(openStores(), "98102"), 0);
        Activity details = next();
        details.findViewById(R.id.AddRemoveThisStoreButton).performClick();
        assertTrue(goldPopup().contains(details.getString(R.string.savingStoresStoreDetailsPopup)));
        waitUntil(() -> true);
        assertEquals(1, ShopDal.getStoreList().size());
    }

    // ---------------------------------------------------------------- J34 details, call, directions, map

    @Test
    public void j34_storeDetailsCallDirectionsMap() throws Exception {
        home(true).findViewById(R.id.homeStoresButton).performClick();
        tapRow(searchByZip(next(), "98102"), 0);
        Activity details = next();
        assertTrue(texts(details.getWindow().getDecorView()).contains("1520 Broadway E, Seattle, WA 98102"));
        details.findViewById(R.id.CallThisStoreButton).performClick();
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:206-555-0101", dial.getDataString());
        details.findViewById(R.id.DirectionsButton).performClick();
        Intent directions = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertTrue(directions.getDataString(), directions.getDataString().startsWith("http://maps.google.com/maps?q=FreshWay Market Capitol Hill@47.633500,-122.321000"));
        details.findViewById(R.id.mapLayout).performClick();
        Activity map = next();
        assertTrue(map instanceof GoogleMapsScreen);
        assertTrue(texts(map.getWindow().getDecorView()).contains("FreshWay Market"));
    }

    // ---------------------------------------------------------------- J35 create or edit a custom store

    @Test
    public void j35_createAndEditCustomStore() throws Exception {
        ListActivity myStores = addCustomStore(openStores(), " Joe's   Deli ");
        assertTrue(rows(myStores).contains("Joe's Deli\n"));
        ShopLocalStore joe = ShopDal.getStoreList().get(1);
        assertEquals("12 Pike St", joe.getStoreAddress());
        assertTrue(joe.customCreated());

        tapRow(myStores, 1);
        Activity details = next();
        details.findViewById(R.id.EditButton).performClick();
        ((EditText) details.findViewById(R.id.StoreNameField)).setText("Joe's Market");
        details.findViewById(R.id.CancelButton).performClick();
        assertEquals("Joe's Market", ShopDal.getShopByID(joe.getId()).getRetailerName());
        assertTrue(texts(details.getWindow().getDecorView()).contains("Joe's Market"));
    }

    @Test
    public void j35_customStoreNeedsAName() throws Exception {
        openTab(openStores(), "MyStores").findViewById(R.id.btn_add_custom_store).performClick();
        Activity add = next();
        add.findViewById(R.id.SaveButton).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(add.getString(R.string.messageStoreNameNotEntered)));
        assertFalse(add.isFinishing());
        assertEquals(1, ShopDal.getStoreList().size());
    }

    // ---------------------------------------------------------------- J36 remove and recover stores

    @Test
    public void j36_removeAndRecoverStore() throws Exception {
        Activity home = home(false);
        home.findViewById(R.id.homeStoresButton).performClick();
        tapRow(addCustomStore(next(), "Joe's Deli"), 1);
        Activity details = next();
        details.findViewById(R.id.AddRemoveThisStoreButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        waitUntil(() -> true);
        assertEquals(1, ShopDal.getStoreList().size());
        assertEquals("Joe's Deli", ShopDal.getAllShopsForRestore().get(0).getRetailerName());

        ListActivity recover = recoverScreen(home);
        assertTrue(rows(recover).contains("Joe's Deli"));
        tapRow(recover, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        waitUntil(() -> true);
        assertTrue(recover.isFinishing());
        assertEquals(0, ShopDal.getAllShopsForRestore().size());
        assertEquals("Joe's Deli", ShopDal.getStoreList().get(1).getRetailerName());
    }

    @Test
    public void j36_nothingToRecover() throws Exception {
        ListActivity recover = recoverScreen(home(false));
        Dialog empty = ShadowDialog.getLatestDialog();
        assertTrue(texts(empty.getWindow().getDecorView()).contains(recover.getString(R.string.recoverStoreEmptyMessage)));
        empty.findViewById(R.id.right_button).performClick();
        assertTrue(recover.isFinishing());
    }

    // ---------------------------------------------------------------- J37 match a store (and J31 upload its aisle order)

    @Test
    public void j37_j31_matchCustomStoreToRealStoreQueuesItsAisleOrder() throws Exception {
        home(true).findViewById(R.id.homeStoresButton).performClick();
        tapRow(addCustomStore(next(), "FreshWay"), 1);
        Activity details = next();
        details.findViewById(R.id.MapToStoreSearchButton).performClick();
        grantLocation(details);
        tapRow(searchByZip((StoresSearchScreen) next(), "98102"), 0);
        waitUntil(() -> true);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("Link your FreshWay store to the FreshWay Market store"));
        confirm.findViewById(R.id.right_button).performClick();
        waitUntil(() -> texts(details.getWindow().getDecorView()).contains("1520 Broadway E"));
        ShopLocalStore mine = ShopDal.getStoreList().get(1);
        assertEquals("FreshWay", mine.getRetailerName());
        assertEquals("EXT-FW-101", mine.getExternalStoreSourceId());
        // J31: the PDN host is out of reach, so the upload stays queued.
        boolean queued = false;
        for (PDNStoreInfo order : PDNStoresStoreAisleOrderChangeQueue.getInstance().queue) queued |= "EXT-FW-101".equals(order.getStorePlaceID());
        assertTrue(queued);
    }

    // ---------------------------------------------------------------- J30 a store's shared aisle order

    @Test
    public void j30_getSharedAisleOrderEndsOnConnectionError() throws Exception {
        home(true).findViewById(R.id.homeStoresButton).performClick();
        tapRow(searchByZip(next(), "98102"), 0);
        Activity details = next();
        details.findViewById(R.id.GetAisleOrderButton).performClick();
        grantLocation(details);
        Activity aisles = next();
        assertTrue(aisles instanceof PDNStoresAisleOrderActivity);
        assertTrue(waitUntil(() -> aisles.findViewById(R.id.pdnConnectionErrorLayout).getVisibility() == View.VISIBLE));
        assertEquals(2, ShopDal.getStoreList().size());
    }

    @Test
    public void j30_customStoreAisleOrderNeedsGold() throws Exception {
        tapRow(addCustomStore(openStores(), "FreshWay"), 1);
        next().findViewById(R.id.GetAisleOrderButton).performClick();
        assertTrue(goldPopup().contains("Gold membership"));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- helpers

    /** Signs a new user in (a gold member if asked: the server holds a paid receipt) and returns the home screen. */
    private Activity home(boolean gold) throws Exception {
        registerOnServer("anna", "secret1", "anna@example.com");
        if (gold) {
            String token = post("Login", "Username=anna&Password=secret1").replaceAll(".*\"userToken\":\"([^\"]*)\".*", "$1");
            String receipt = "{\"productId\":\"subscription.myshopperapp.GoldMember\",\"purchaseState\":0,\"orderId\":\"o1\",\"purchaseToken\":\"t1\",\"purchaseTime\":" + System.currentTimeMillis() + "}";
            post("InsertSubscription", "userToken=" + token + "&receiptObject=" + URLEncoder.encode(receipt, "UTF-8"));
        }
        return signIn("anna", "secret1");
    }

    private String call(String method, String form) {
        try {
            return post(method, form);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private String post(String method, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(backend.baseUrl() + "/ListsServices/UsersServiceJSON.asmx/" + method).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(form.getBytes("UTF-8"));
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Opens Stores from a fresh user's home screen; returns the StoresMainScreen tab host. */
    private Activity openStores() throws Exception {
        home(false).findViewById(R.id.homeStoresButton).performClick();
        return next();
    }

    /** Opens a tab as TabHost would: Robolectric's ShadowTabHost keeps the specs but starts no tab activity. */
    private static Activity openTab(Activity host, String tag) {
        TabHost tabs = host.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag(tag);
        ShadowTabHost.ShadowTabSpec spec = Shadow.extract(((ShadowTabHost) Shadow.extract(tabs)).getSpecByTag(tag));
        ((TabActivity) host).getLocalActivityManager().startActivity(tag, spec.getContentAsIntent());
        Activity tab = ((TabActivity) host).getLocalActivityManager().getActivity(tag);
        shadowOf(tab).setParent(host);
        ((ShadowActivityGroup) Shadow.extract(host)).setCurrentActivity(tab);
        return tab;
    }

    private static StoreSearchFieldControl searchField(Activity screen) {
        return screen.findViewById(R.id.storeSearchFieldControl);
    }

    /** Runs a ZIP search from the Search tab's menu; returns the tab once its list shows the stores of that ZIP. */
    private StoresSearchScreen searchByZip(Activity main, String zip) throws Exception {
        return searchByZip((StoresSearchScreen) openTab(main, "Search"), zip);
    }

    private StoresSearchScreen searchByZip(StoresSearchScreen search, String zip) throws Exception {
        waitUntil(() -> true);
        shadowOf(search).clickMenuItem(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.zipCode)).setText(zip);
        dialog.findViewById(R.id.right_button).performClick();
        waitUntil(() -> search.getListAdapter() != null && search.getListAdapter().getCount() > 0
                && zip.equals(((ShopLocalStore) search.getListAdapter().getItem(0)).getZipCode()));
        return search;
    }

    /** From the My Stores tab, adds a custom store through AddStoreScreen; returns the tab. */
    private ListActivity addCustomStore(Activity main, String name) throws Exception {
        ListActivity myStores = (ListActivity) openTab(main, "MyStores");
        myStores.findViewById(R.id.btn_add_custom_store).performClick();
        Activity add = next();
        ((EditText) add.findViewById(R.id.StoreNameField)).setText(name);
        ((EditText) add.findViewById(R.id.StoreAddressField)).setText("12 Pike St");
        ((EditText) add.findViewById(R.id.StorePhoneNumberField)).setText("206-555-0199");
        add.findViewById(R.id.SaveButton).performClick();
        assertTrue(add.isFinishing());
        waitUntil(() -> true);
        return myStores;
    }

    /** Home → Settings → Stores settings → recover: the StoresScreen it opens. */
    private ListActivity recoverScreen(Activity home) throws Exception {
        home.findViewById(R.id.homeSettingsButton).performClick();
        next().findViewById(R.id.settingsStoresCell).performClick();
        next().findViewById(R.id.recoverStoreCell).performClick();
        return (ListActivity) next();
    }

    /** Grants the permission PermissionRequestMockActivity asks for and hands its answer back to the screen that asked. */
    private void grantLocation(Activity asker) throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent asked = shadowOf(app()).peekNextStartedActivity();
        Activity permission = next();
        shadowOf(asker).receiveResult(asked, shadowOf(permission).getResultCode(), shadowOf(permission).getResultIntent());
    }

    private static String goldPopup() throws Exception {
        waitUntil(() -> shadowOf(app()).getLatestPopupWindow() != null && shadowOf(app()).getLatestPopupWindow().isShowing());
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        return texts(popup.getContentView());
    }

    private static String rows(ListActivity screen) {
        ListView list = screen.getListView();
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return texts(list);
    }

    /** Taps the row at that position of a list screen. */
    private static void tapRow(ListActivity screen, int position) {
        rows(screen);
        ListView list = screen.getListView();
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
    }
}
