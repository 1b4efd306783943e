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
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.ShopDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DeviceInfoManager;
import com.VelleLin.Shopper.store.ShopStore;
import com.VelleLin.Shopper.ui.GoogleMapsScreen;
import com.VelleLin.Shopper.ui.StoresDetailsScreen;
import com.VelleLin.Shopper.ui.StoresForRetailerScreen;
import com.VelleLin.Shopper.ui.StoresSearchScreen;
import com.VelleLin.Shopper.webservice.requests.GetStoresExternalIdRequest;
import com.VelleLin.Shopper.ui.controls.StoreSearchFieldControl;
import com.VelleLin.pdn.beans.PDNStoreInfo;
import com.VelleLin.pdn.common.PDNStoresStoreAisleOrderChangeQueue;
import com.VelleLin.pdn.ui.PDNStoresAisleOrderActivity;
import com.ValsaRel.common.beans.ShopLocalStore;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs J30-J37: stores (search, save, details, custom stores, remove/recover, matching, shared aisle orders). */
public class StoreJobsTest extends ShopperTestBase {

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
        assertTrue(waitUntil(() -> serverCall("ListsServices/UsersServiceJSON.asmx/GetUserInfo", "userToken=" + token).contains("\"zipCode\":\"98102\"")));

        searchField(search).getEditText().setText("Green");
        idle();
        assertEquals(2, search.getListAdapter().getCount());
        search.getListView().findViewById(R.id.NextResultsForStoreButton).performClick();
        waitUntil(() -> search.getListAdapter().getCount() == 2 && !rows(search).contains("Search further"));
        assertTrue(rows(search).contains("3500 Fremont Ave N"));
        assertFalse(rows(search).contains("FreshWay"));
    }

    /** A next page arrives while the list shows the first one: the list view keeps its count until it is told of the new rows. */
    @Test
    public void j32_searchFurtherAddsNextPage() throws Exception {
        addStoresAt98102("Pike Grocer", 30);
        StoresSearchScreen search = searchByZip(openStores(), "98102");
        assertEquals(25, search.getListAdapter().getCount());
        // the screen steps a ViewSwitcher it never fills; on a device that does nothing, Robolectric's shadow divides by its child count
        ReflectionHelpers.<ViewSwitcher>getField(search, "switcher").addView(new View(search));
        search.getListView().findViewById(R.id.NextResultsForStoreButton).performClick();
        awaitMessage(search, StoresSearchScreen.updateFooterButtons);
        ListView list = search.getListView();
        assertEquals(list.getCount(), list.getAdapter().getCount());
        idle();
        assertEquals(37, search.getListAdapter().getCount());
    }

    /** A closed search tab stops listening for the store updates it registered for. */
    @Test
    public void j32_closedSearchTabStopsListening() throws Exception {
        StoresSearchScreen search = (StoresSearchScreen) tab(openStores(), "Search");
        Intent update = new Intent(String.valueOf(1438149320374557395L));
        int listening = shadowOf(app()).getReceiversForIntent(update).size();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(search);
        assertEquals(listening - 1, shadowOf(app()).getReceiversForIntent(update).size());
    }

    @Test
    public void j32_findStoresNearMe() throws Exception {
        Activity main = openStores();
        StoresSearchScreen search = (StoresSearchScreen) tab(main, "Search");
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
        StoresSearchScreen search = (StoresSearchScreen) tab(openStores(), "Search");
        idle();
        shadowOf(search).clickMenuItem(1);
        Dialog zip = ShadowDialog.getLatestDialog();
        ((EditText) zip.findViewById(R.id.zipCode)).setText("981");
        zip.findViewById(R.id.right_button).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(search.getString(R.string.messageZipCodeNotEntered)));
        idle();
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

    /** A retailer with more stores than one page: load more adds the next page, and the list view keeps its count until it is told of the new rows. */
    @Test
    public void j32_loadMoreStoresOfOneRetailer() throws Exception {
        addStoresAt98102("FreshWay Market", 30);
        ListActivity retailer = bingRetailerStores();
        assertEquals(25, retailer.getListAdapter().getCount());
        retailer.findViewById(R.id.btn_loadmorecontacts).performClick();
        awaitMessage(retailer, StoresForRetailerScreen.showFromNextPage);
        ListView list = retailer.getListView();
        assertEquals(list.getCount(), list.getAdapter().getCount());
        idle();
        assertEquals(32, retailer.getListAdapter().getCount());
    }

    /** The server fails while a retailer's next page loads: the error shows and the list's footer turns from its progress view back to its button. */
    @Test
    public void j32_failedLoadMoreShowsTheButtonAgain() throws Exception {
        addStoresAt98102("FreshWay Market", 30);
        ListActivity retailer = bingRetailerStores();
        backend.stop();
        retailer.findViewById(R.id.btn_loadmorecontacts).performClick();
        ViewSwitcher footer = ReflectionHelpers.getField(retailer, "switcher");
        assertEquals(1, footer.getDisplayedChild());
        String error = retailer.getString(com.VelleLin.pdn.R.string.errorServiceConnection);
        assertTrue(waitUntil(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(error)));
        assertEquals(0, footer.getDisplayedChild());
    }

    // ---------------------------------------------------------------- J33 save a store, set a list's store

    @Test
    public void j33_setListStoreFromSearch() throws Exception {
        Activity items = listWithSearchedStore();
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
        idle();
        assertEquals(1, ShopDal.getStoreList().size());
    }

    /** The search screen started on its own, outside the Stores tabs (as MapStorePicker or a push link starts it): a store saved on its details screen returns to it. */
    @Test
    public void j33_saveStoreFromSearchOutsideTheTabs() throws Exception {
        newUser("anna", true);
        StoresSearchScreen search = searchByZip(start(StoresSearchScreen.class, new Intent(app(), StoresSearchScreen.class)), "98102");
        tapRow(search, 0);
        Activity details = next();
        details.findViewById(R.id.AddRemoveThisStoreButton).performClick();
        handBack(search, details);
        assertEquals(2, ShopDal.getStoreList().size());
    }

    // ---------------------------------------------------------------- J34 details, call, directions, map

    @Test
    public void j34_storeDetailsCallDirectionsMap() throws Exception {
        tapRow(searchByZip(open(newUser("anna", true), R.id.homeStoresButton), "98102"), 0);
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
        Activity map = open(details, R.id.mapLayout);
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
        fill(details, R.id.StoreNameField, "Joe's Market");
        details.findViewById(R.id.CancelButton).performClick();
        assertEquals("Joe's Market", ShopDal.getShopByID(joe.getId()).getRetailerName());
        assertTrue(texts(details.getWindow().getDecorView()).contains("Joe's Market"));
    }

    @Test
    public void j35_customStoreNeedsAName() throws Exception {
        Activity add = open(tab(openStores(), "MyStores"), R.id.btn_add_custom_store);
        add.findViewById(R.id.SaveButton).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(add.getString(R.string.messageStoreNameNotEntered)));
        assertFalse(add.isFinishing());
        assertEquals(1, ShopDal.getStoreList().size());
    }

    // ---------------------------------------------------------------- J36 remove and recover stores

    @Test
    public void j36_removeAndRecoverStore() throws Exception {
        Activity home = newUser("anna", false);
        tapRow(addCustomStore(open(home, R.id.homeStoresButton), "Joe's Deli"), 1);
        Activity details = next();
        details.findViewById(R.id.AddRemoveThisStoreButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        idle();
        assertEquals(1, ShopDal.getStoreList().size());
        assertEquals("Joe's Deli", ShopDal.getAllShopsForRestore().get(0).getRetailerName());

        ListActivity recover = recoverScreen(home);
        assertTrue(rows(recover).contains("Joe's Deli"));
        tapRow(recover, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        idle();
        assertTrue(recover.isFinishing());
        assertEquals(0, ShopDal.getAllShopsForRestore().size());
        assertEquals("Joe's Deli", ShopDal.getStoreList().get(1).getRetailerName());
    }

    /** Removing all stores removes every saved store, not only the default one; all can be recovered. */
    @Test
    public void j36_removeAllStores() throws Exception {
        newUser("anna", false);
        ShopStore.insertShop(new ShopLocalStore("Joe's Deli"), app());
        assertEquals(2, ShopStore.getAllShops(app()).size());
        ShopDal.deleteAllShops();
        assertEquals(0, ShopStore.getAllShops(app()).size());
        assertEquals(2, ShopDal.getAllShopsForRestore().size());
    }

    /** A removed store opened on its details screen (as a search result can open it) is recovered by its recover button. */
    @Test
    public void j36_recoverStoreFromItsDetails() throws Exception {
        tapRow(addCustomStore(open(newUser("anna", false), R.id.homeStoresButton), "Joe's Deli"), 1);
        next().findViewById(R.id.AddRemoveThisStoreButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        idle();
        Activity details = start(StoresDetailsScreen.class, new Intent(app(), StoresDetailsScreen.class)
                .putExtra("ShopLocalStore", ShopDal.getAllShopsForRestore().get(0)));
        details.findViewById(R.id.AddRemoveThisStoreButton).performClick();
        assertTrue(details.isFinishing());
        assertEquals(0, ShopDal.getAllShopsForRestore().size());
        assertEquals("Joe's Deli", ShopDal.getStoreList().get(1).getRetailerName());
    }

    @Test
    public void j36_nothingToRecover() throws Exception {
        ListActivity recover = recoverScreen(newUser("anna", false));
        Dialog empty = ShadowDialog.getLatestDialog();
        assertTrue(texts(empty.getWindow().getDecorView()).contains(recover.getString(R.string.recoverStoreEmptyMessage)));
        empty.findViewById(R.id.right_button).performClick();
        assertTrue(recover.isFinishing());
    }

    // ---------------------------------------------------------------- J37 match a store (and J31 upload its aisle order)

    @Test
    public void j37_j31_matchCustomStoreToRealStoreUploadsItsAisleOrder() throws Exception {
        tapRow(addCustomStore(open(newUser("anna", true), R.id.homeStoresButton), "FreshWay"), 1);
        Activity details = next();
        details.findViewById(R.id.MapToStoreSearchButton).performClick();
        grantLocation(details);
        tapRow(searchByZip((StoresSearchScreen) next(), "98102"), 0);
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("Link your FreshWay store to the FreshWay Market store"));
        confirm.findViewById(R.id.right_button).performClick();
        waitUntil(() -> texts(details.getWindow().getDecorView()).contains("1520 Broadway E"));
        ShopLocalStore mine = ShopDal.getStoreList().get(1);
        assertEquals("FreshWay", mine.getRetailerName());
        assertEquals("EXT-FW-101", mine.getExternalStoreSourceId());
        // J31: the upload reaches the backend replacement and leaves the queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the queue's timer fires
        assertTrue(waitUntil(() -> serverCall("api/Stores/GetStoreAisleList", "{" + FRESHWAY_101 + "}").contains("\"userName\":\"anna\"")));
        assertTrue(waitUntil(() -> PDNStoresStoreAisleOrderChangeQueue.getInstance().queue.isEmpty()));
    }

    /** The external-id lookup sends each store's fields, so the server finds the store and answers its external id. */
    @Test
    public void j37_externalIdLookupSendsTheStores() throws Exception {
        newUser("anna", false);
        ShopLocalStore store = new ShopLocalStore("FreshWay Market Capitol Hill");
        store.setStoreID(101);
        String args = new GetStoresExternalIdRequest(new ArrayList<>(List.of(store)), DeviceInfoManager.getAdsDeviceInfo()).getHashParams().get("args");
        assertTrue(args, serverCall("SpecialsServices3/SpecialsServiceJSON.asmx/GetStoresExternalId",
                "args=" + URLEncoder.encode(args, "UTF-8")).contains("EXT-FW-101"));
    }

    // ---------------------------------------------------------------- J30 a store's shared aisle order

    /** The PDN ids of the searched store FreshWay Market Capitol Hill (source, source id, place id). */
    private static final String FRESHWAY_101 = "\"sourceID\":\"google\",\"storeSourceID\":\"fw-101\",\"storePlaceID\":\"EXT-FW-101\"";

    /** Bob's device uploaded his aisle order for the store; Anna gets it, previews it and applies it to her store. */
    @Test
    public void j30_getSharedAisleOrderAndApplyIt() throws Exception {
        serverCall("api/Stores/UpdateStoreAisleOrder", "{" + FRESHWAY_101 + ",\"userHash\":\"b0b\",\"userName\":\"bob\",\"listOfAisles\":[\"Snacks\",\"Beverages\"]}");
        tapRow(searchByZip(open(newUser("anna", true), R.id.homeStoresButton), "98102"), 0);
        Activity details = next();
        details.findViewById(R.id.GetAisleOrderButton).performClick();
        grantLocation(details);
        ListActivity aisles = (ListActivity) next();
        assertTrue(aisles instanceof PDNStoresAisleOrderActivity);
        assertTrue(waitUntil(() -> rows(aisles).contains("bob")));
        Activity preview = open(aisles.getListView().getChildAt(1), R.id.ibInfo); // row 0: the "other contributions" header
        assertTrue(texts(preview.getWindow().getDecorView()).contains("Snacks\nBeverages\n"));
        preview.findViewById(R.id.pdnUseThisAisleOrderButton).performClick();
        handBack(aisles, preview);
        assertTrue(waitUntil(aisles::isFinishing));
        handBack(details, aisles);
        assertEquals(2, ShopDal.getStoreList().size());
        assertEquals("[Snacks, Beverages]", ShopDal.getStoreList().get(1).getAisleOrderList().subList(0, 2).toString());
        assertTrue(serverCall("api/Stores/GetStoreAisleList", "{" + FRESHWAY_101 + "}").contains("\"numberOfUsage\":1"));
    }

    /** A store with exactly one full page (15) of shared aisle orders: at the list's end the screen asks once more, gets none and stops asking. */
    @Test
    public void j30_oneFullPageOfAisleOrdersStopsLoadingAtItsEnd() throws Exception {
        for (int i = 0; i < 15; i++) {
            serverCall("api/Stores/UpdateStoreAisleOrder", "{" + FRESHWAY_101 + ",\"userHash\":\"u" + i + "\",\"userName\":\"user" + i + "\",\"listOfAisles\":[\"Snacks\"]}");
        }
        tapRow(searchByZip(open(newUser("anna", true), R.id.homeStoresButton), "98102"), 0);
        Activity details = next();
        details.findViewById(R.id.GetAisleOrderButton).performClick();
        grantLocation(details);
        ListActivity aisles = (ListActivity) next();
        assertTrue(waitUntil(() -> rows(aisles).contains("user14") && !ShadowDialog.getLatestDialog().isShowing()));
    }

    /** In the catalog's edit mode of a list whose store came from a search, the header's button opens that store's aisle orders. */
    @Test
    public void j30_catalogHeaderButtonChoosesAisleOrder() throws Exception {
        Activity catalog = open(listWithSearchedStore(), R.id.AddByAislesButton);
        catalog.findViewById(R.id.editButton).performClick();
        idle();
        catalog.findViewById(R.id.catalogRecycleView).findViewById(R.id.GetAisleOrderButton).performClick();
        Activity aisles = next();
        assertTrue(aisles instanceof PDNStoresAisleOrderActivity);
        assertEquals("fw-101", ((PDNStoreInfo) aisles.getIntent().getSerializableExtra("input_store_parameter")).getStoreSourceID());
    }

    @Test
    public void j30_customStoreAisleOrderNeedsGold() throws Exception {
        tapRow(addCustomStore(openStores(), "FreshWay"), 1);
        next().findViewById(R.id.GetAisleOrderButton).performClick();
        assertTrue(goldPopup().contains("Gold membership"));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- helpers

    /** Opens Stores from a fresh user's home screen; returns the StoresMainScreen tab host. */
    private Activity openStores() throws Exception {
        return open(newUser("anna", false), R.id.homeStoresButton);
    }

    /** A gold user sets the current list's store to the first store a ZIP search finds from the list screen; returns the list screen. */
    private Activity listWithSearchedStore() throws Exception {
        Activity items = open(newUser("anna", true), R.id.homeCurrentListButton);
        Activity main = open(items, R.id.llListInfo);
        tapRow(searchByZip(main, "98102"), 0);
        idle();
        assertTrue(main.isFinishing());
        handBack(items, main);
        return items;
    }

    private static StoreSearchFieldControl searchField(Activity screen) {
        return screen.findViewById(R.id.storeSearchFieldControl);
    }

    /** Runs a ZIP search from the Search tab's menu; returns the tab once its list shows the stores of that ZIP. */
    private StoresSearchScreen searchByZip(Activity main, String zip) throws Exception {
        return searchByZip((StoresSearchScreen) tab(main, "Search"), zip);
    }

    private StoresSearchScreen searchByZip(StoresSearchScreen search, String zip) throws Exception {
        idle();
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
        ListActivity myStores = (ListActivity) tab(main, "MyStores");
        Activity add = open(myStores, R.id.btn_add_custom_store);
        fill(add, R.id.StoreNameField, name, R.id.StoreAddressField, "12 Pike St", R.id.StorePhoneNumberField, "206-555-0199");
        add.findViewById(R.id.SaveButton).performClick();
        assertTrue(add.isFinishing());
        idle();
        return myStores;
    }

    /** Home → Settings → Stores settings → recover: the StoresScreen it opens. */
    private ListActivity recoverScreen(Activity home) throws Exception {
        open(home, R.id.homeSettingsButton).findViewById(R.id.settingsStoresCell).performClick();
        next().findViewById(R.id.recoverStoreCell).performClick();
        return (ListActivity) next();
    }

    /** Grants the permission PermissionRequestMockActivity asks for and hands its answer back to the screen that asked. */
    private void grantLocation(Activity asker) throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        handBack(asker, next());
    }

    private static String rows(ListActivity screen) {
        ListView list = screen.getListView();
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return texts(list);
    }

    /** Adds stores of one retailer at 98102 to the backend replacement's store list. */
    private void addStoresAt98102(String retailer, int count) {
        List<String[]> stores = ReflectionHelpers.getField(ReflectionHelpers.getField(backend, "catalog"), "stores");
        for (int i = 0; i < count; i++) {
            stores.add(new String[] {String.valueOf(500 + i), "15", retailer, retailer + " " + i, retailer + " " + i + " St", "Seattle", "WA",
                    "98102", "206-555-0150", "47.6335", "-122.3210", "false", "0", "google", "pg-" + i, "EXT-PG-" + i});
        }
    }

    /** The stores of the retailer of the first store a 98102 search finds, that store coming from Bing (store id 0); returns the screen once its first page shows. */
    private ListActivity bingRetailerStores() throws Exception {
        StoresSearchScreen search = searchByZip(openStores(), "98102");
        ShopLocalStore store = (ShopLocalStore) search.getListAdapter().getItem(0);
        store.setStoreID(0);
        Intent intent = new Intent(search, StoresForRetailerScreen.class).putExtra("ShopLocalStore", store)
                .putExtra("Longitude", -1E09F).putExtra("Latitude", -1E09F).putExtra("ZipCode", "98102");
        ListActivity retailer = start(StoresForRetailerScreen.class, intent);
        assertTrue(waitUntil(() -> retailer.getListAdapter() != null));
        return retailer;
    }

    /** Waits, without running the main looper, until the screen's request thread has posted that message to it. */
    private static void awaitMessage(Activity screen, int what) throws InterruptedException {
        Handler handler = ReflectionHelpers.getField(screen, "hRefresh");
        long end = System.currentTimeMillis() + 10000;
        while (!handler.hasMessages(what) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(handler.hasMessages(what));
    }

    /** Taps the row at that position of a list screen. */
    private static void tapRow(ListActivity screen, int position) {
        rows(screen);
        ListView list = screen.getListView();
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
    }
}
