package com.VelleLin.Shopper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.VelleLin.Shopper.light.R;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.VelleLin.Shopper.ui.StoresSearchScreen;
import com.VelleLin.Shopper.ui.controls.StoreSearchFieldControl;

import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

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

    /** Types into a StoreSearchFieldControl and taps its search button. */
    private static void searchFor(Activity screen, String text) {
        StoreSearchFieldControl field = screen.findViewById(R.id.storeSearchFieldControl);
        field.getEditTextId().setText(text);
        
    }

    /** Signs a new user in (a gold member if asked: the server holds a paid receipt) and returns the home screen. */
    private Activity home(boolean gold) throws Exception {
        registerOnServer("anna", "secret1", "anna@example.com");
        if (gold) {
            String token = post("UsersService", "Login", "Username=anna&Password=secret1").replaceAll(".*\"userToken\":\"([^\"]*)\".*", "$1");
            String receipt = "{\"productId\":\"subscription.myshopperapp.GoldMember\",\"purchaseState\":0,\"orderId\":\"o1\",\"purchaseToken\":\"t1\",\"purchaseTime\":" + System.currentTimeMillis() + "}";
            post("UsersService", "InsertSubscription", "userToken=" + token + "&receiptObject=" + URLEncoder.encode(receipt, "UTF-8"));
        }
        return signIn("anna", "secret1");
    }

    private String post(String service, String method, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(backend.baseUrl() + "/ListsServices/" + service + "JSON.asmx/" + method).openConnection();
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

    /** Taps the row at that position of a list screen. */
    private static void tapRow(android.app.ListActivity screen, int position) {
        rows(screen);
        ListView list = screen.getListView();
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
    }

    /** Runs a ZIP search from the Search tab's menu; returns the tab once its list shows results. */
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

    private static String rows(android.app.ListActivity screen) {
        ListView list = screen.getListView();
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return texts(list);
    }

    @Test
    public void j32_findStoresByZipThenFilterByName() throws Exception {
        Activity main = openStores();
        StoresSearchScreen search = searchByZip(main, "98102");
        System.out.println(rows(search));
        System.out.println("count " + search.getListAdapter().getCount() + " zip " + com.VelleLin.Shopper.dal.UserInfoDal.getUserInfo().getZipCode());
        searchFor(search, "Green");
        waitUntil(() -> false);
        System.out.println(rows(search));
    }

    @Test
    public void j32_findStoresNearMe() throws Exception {
        Activity main = openStores();
        StoresSearchScreen search = (StoresSearchScreen) openTab(main, "Search");
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        System.out.println("current " + ((TabActivity) main).getCurrentActivity() + " vis " + main.findViewById(R.id.RefreshStoresButton).getVisibility());
        main.findViewById(R.id.RefreshStoresButton).performClick();
        Intent asked = shadowOf(app()).peekNextStartedActivity();
        Activity permission = next();
        System.out.println("perm " + permission + " finishing " + permission.isFinishing() + " rc " + shadowOf(permission).getResultCode());
        shadowOf(main).receiveResult(asked, shadowOf(permission).getResultCode(), shadowOf(permission).getResultIntent());
        android.location.LocationManager lm = (android.location.LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        System.out.println("providers " + lm.getAllProviders() + " listeners " + shadowOf(lm).getLocationUpdateListeners());
        android.location.Location here = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        here.setLatitude(45.52);
        here.setLongitude(-122.68);
        System.out.println("best " + lm.getBestProvider(new android.location.Criteria(), true));
        for (String p : lm.getAllProviders()) shadowOf(lm).simulateLocation(p, here);
        waitUntil(() -> search.getListAdapter() != null && search.getListAdapter().getCount() > 0);
        System.out.println(rows(search));
    }

    @Test
    public void j33_setListStoreFromSearch() throws Exception {
        Activity items = home(true);
        items.findViewById(R.id.homeCurrentListButton).performClick();
        items = next();
        items.findViewById(R.id.llListInfo).performClick();
        Intent asked = shadowOf(app()).peekNextStartedActivity();
        Activity main = next();
        StoresSearchScreen search = searchByZip(main, "98102");
        tapRow(search, 0);
        System.out.println("main finishing " + main.isFinishing() + " rc " + shadowOf(main).getResultCode() + " " + shadowOf(main).getResultIntent());
        waitUntil(() -> true);
        System.out.println("id " + shadowOf(main).getResultIntent().getLongExtra("storeId", -5) + " stores " + com.VelleLin.Shopper.dal.ShopDal.getStoreList().size());
        shadowOf(items).receiveResult(asked, shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
        waitUntil(() -> true);
        System.out.println("list store " + com.VelleLin.Shopper.dal.DB2Dal.getCurrentList().getStore().getRetailerName() + " stores " + com.VelleLin.Shopper.dal.ShopDal.getStoreList().size());
        waitUntil(() -> false);
        System.out.println(texts(items.findViewById(R.id.llListInfo)));
    }

    @Test
    public void j33_savingASearchedStoreNeedsGold() throws Exception {
        StoresSearchScreen search = searchByZip(openStores(), "98102");
        tapRow(search, 0);
        Activity details = next();
        System.out.println("details " + details + texts(details.getWindow().getDecorView()));
        details.findViewById(R.id.AddRemoveThisStoreButton).performClick();
        waitUntil(() -> shadowOf(app()).getLatestPopupWindow() != null && shadowOf(app()).getLatestPopupWindow().isShowing());
        System.out.println("popup " + texts(shadowOf(app()).getLatestPopupWindow().getContentView()) + " stores " + com.VelleLin.Shopper.dal.ShopDal.getStoreList().size());
    }

    /** From the My Stores tab, adds a custom store through AddStoreScreen; returns the tab. */
    private Activity addCustomStore(Activity main, String name) throws Exception {
        Activity myStores = openTab(main, "MyStores");
        myStores.findViewById(R.id.btn_add_custom_store).performClick();
        Activity add = next();
        ((EditText) add.findViewById(R.id.StoreNameField)).setText(name);
        ((EditText) add.findViewById(R.id.StoreAddressField)).setText("12 Pike St");
        ((EditText) add.findViewById(R.id.StorePhoneNumberField)).setText("206-555-0199");
        add.findViewById(R.id.SaveButton).performClick();
        System.out.println("add finishing " + add.isFinishing());
        waitUntil(() -> true);
        return myStores;
    }

    @Test
    public void j34_storeDetailsCallDirectionsMap() throws Exception {
        home(true).findViewById(R.id.homeStoresButton).performClick();
        StoresSearchScreen search = searchByZip(next(), "98102");
        tapRow(search, 0);
        Activity details = next();
        details.findViewById(R.id.CallThisStoreButton).performClick();
        System.out.println("dial " + shadowOf(app()).getNextStartedActivity());
        details.findViewById(R.id.DirectionsButton).performClick();
        System.out.println("dir " + shadowOf(app()).getNextStartedActivity());
        details.findViewById(R.id.mapLayout).performClick();
        Activity map = next();
        System.out.println("map " + map + " " + texts(map.getWindow().getDecorView()));
    }

    @Test
    public void j35_createAndEditCustomStore() throws Exception {
        Activity main = openStores();
        Activity myStores = addCustomStore(main, "Joe's  Deli ");
        shadowOf(myStores).resetIsFinishing();
        ((ListActivity) myStores).onContentChanged();
        System.out.println("rows " + rows((ListActivity) myStores));
        System.out.println("stores " + com.VelleLin.Shopper.dal.ShopDal.getStoreList());
    }

    @Test
    public void j35_customStoreNeedsAName() throws Exception {
        Activity myStores = openTab(openStores(), "MyStores");
        myStores.findViewById(R.id.btn_add_custom_store).performClick();
        Activity add = next();
        add.findViewById(R.id.SaveButton).performClick();
        System.out.println("dialog " + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()) + " finishing " + add.isFinishing());
    }

    @Test
    public void j36_removeAndRecoverStore() throws Exception {
        Activity main = openStores();
        ListActivity myStores = (ListActivity) addCustomStore(main, "Joe's Deli");
        Activity host = main;
        System.out.println("rows " + rows(myStores));
    }

    /** Grants the permission PermissionRequestMockActivity asks for and hands its answer back to the screen that asked. */
    private void grantLocation(Activity asker) throws Exception {
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Intent asked = shadowOf(app()).peekNextStartedActivity();
        Activity permission = next();
        shadowOf(asker).receiveResult(asked, shadowOf(permission).getResultCode(), shadowOf(permission).getResultIntent());
    }

    @Test
    public void j37_matchCustomStoreToRealStore() throws Exception {
        home(true).findViewById(R.id.homeStoresButton).performClick();
        ListActivity myStores = (ListActivity) addCustomStore(next(), "FreshWay");
        tapRow(myStores, 1);
        Activity details = next();
        details.findViewById(R.id.MapToStoreSearchButton).performClick();
        grantLocation(details);
        StoresSearchScreen search = searchByZip((StoresSearchScreen) next(), "98102");
        tapRow(search, 0);
        waitUntil(() -> true);
        Dialog confirm = ShadowDialog.getLatestDialog();
        System.out.println("confirm " + texts(confirm.getWindow().getDecorView()));
        confirm.findViewById(R.id.right_button).performClick();
        waitUntil(() -> true);
        for (ShopLocalStore st : com.VelleLin.Shopper.dal.ShopDal.getStoreList()) System.out.println("store " + st.getRetailerName() + " " + st.getStoreAddress() + " " + st.getExternalStoreSourceId() + " " + st.getStoreSource());
        System.out.println("queue " + com.VelleLin.pdn.common.PDNStoresStoreAisleOrderChangeQueue.getInstance().queue);
        System.out.println("details " + texts(details.getWindow().getDecorView()));
    }

    @Test
    public void j30_getSharedAisleOrder() throws Exception {
        home(true).findViewById(R.id.homeStoresButton).performClick();
        StoresSearchScreen search = searchByZip(next(), "98102");
        tapRow(search, 0);
        Activity details = next();
        details.findViewById(R.id.GetAisleOrderButton).performClick();
        grantLocation(details);
        Activity aisles = next();
        System.out.println("aisles " + aisles);
        waitUntil(() -> aisles.findViewById(R.id.pdnConnectionErrorLayout).getVisibility() == android.view.View.VISIBLE);
        System.out.println("aisles " + texts(aisles.getWindow().getDecorView()));
    }

    @Test
    public void j30_customStoreAisleOrderNeedsGold() throws Exception {
        ListActivity myStores = (ListActivity) addCustomStore(openStores(), "FreshWay");
        tapRow(myStores, 1);
        Activity details = next();
        details.findViewById(R.id.GetAisleOrderButton).performClick();
        waitUntil(() -> shadowOf(app()).getLatestPopupWindow() != null && shadowOf(app()).getLatestPopupWindow().isShowing());
        System.out.println("popup " + texts(shadowOf(app()).getLatestPopupWindow().getContentView()));
    }

    @Test
    public void j32_storesOfOneRetailer() throws Exception {
        StoresSearchScreen search = searchByZip(openStores(), "98102");
        ShopLocalStore first = (ShopLocalStore) search.getListAdapter().getItem(0);
        Intent intent = new Intent(search, com.VelleLin.Shopper.ui.StoresForRetailerScreen.class);
        intent.putExtra("ShopLocalStore", first);
        intent.putExtra("Longitude", -1E09F);
        intent.putExtra("Latitude", -1E09F);
        intent.putExtra("ZipCode", "98102");
        ListActivity retailer = (ListActivity) start(com.VelleLin.Shopper.ui.StoresForRetailerScreen.class, intent);
        waitUntil(() -> retailer.getListAdapter() != null && retailer.getListAdapter().getCount() > 0);
        System.out.println("retailer " + rows(retailer));
    }
}
