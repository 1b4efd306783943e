package com.VelleLin.Shopper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.dal.ProductCatalogOrderDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.ui.CatalogScreen;
import com.VelleLin.Shopper.ui.ItemDetailsScreen;
import com.VelleLin.Shopper.ui.LoginScreen;
import com.VelleLin.Shopper.ui.LoginSelectionScreen;
import com.VelleLin.Shopper.ui.PurchasesScreen;
import com.VelleLin.pdn.ui.PDNBrandChooserActivity;
import com.ValsaRel.common.beans.enums.CouponType;
import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.ProductCatalogItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Jobs J24–J29 and J44: item details, coupons, photos, totals, the catalog and favourites. */
@Config(qualifiers = "w400dp-h4000dp")
public class ItemJobsTest extends ShopperTestBase {

    @Test
    public void j24_editItemDetails() throws Exception {
        Activity items = listWith(false, "Dairy", "Milk");
        ItemDetailsScreen details = (ItemDetailsScreen) openItem(items, "Milk");
        ((EditText) details.findViewById(R.id.Quantity)).setText("3");
        ((EditText) details.findViewById(R.id.Price)).setText("2.50");
        ((EditText) details.findViewById(R.id.Note)).setText("organic");
        details.findViewById(R.id.etUom).performClick();
        Activity units = next();
        clickRow(units.findViewById(android.R.id.list), "lb");
        handBack(details, units);
        assertEquals("lb", ((EditText) details.findViewById(R.id.etUom)).getText().toString());
        details.findViewById(R.id.etAisle).performClick();
        Activity aisles = next();
        clickRow(aisles.findViewById(android.R.id.list), "Beverages");
        handBack(details, aisles);
        details.findViewById(R.id.favorite_checked).performClick();
        details.findViewById(R.id.etBrand).performClick();
        assertEquals(PDNBrandChooserActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        details.onBackPressed();
        assertTrue(details.isFinishing());
        ListItemObj milk = DB2Dal.getCurrentList().getItemByName("Milk");
        assertEquals(3f, milk.getQuantity(), 0f);
        assertEquals("organic", milk.getNote());
        assertEquals("lb", milk.getUnitOfMeasure());
        assertEquals("2.50", DB2Dal.getCurrentList().getStore().getItemTextPrice(milk.getProductCatalogID()).replaceAll("[^0-9.]", ""));
        ProductCatalogItem catalogMilk = ProductCatalogDal.findItemByID(milk.getProductCatalogID());
        assertTrue(catalogMilk.isFavorite());
        assertEquals("Beverages", ProductCatalogDal.findItemByID(catalogMilk.getParentCatalogItemID()).getItemName());
    }

    @Test
    public void j24_badBarcodeKeepsScreen() throws Exception {
        ItemDetailsScreen details = (ItemDetailsScreen) openItem(listWith(false, "Dairy", "Milk"), "Milk");
        ((EditText) details.findViewById(R.id.Quantity)).setText("4");
        ((EditText) details.findViewById(R.id.etBarcode)).setText("12345");
        details.onBackPressed();
        assertFalse(details.isFinishing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(details.getString(R.string.errorBarcode)));
        assertEquals(0f, DB2Dal.getCurrentList().getItemByName("Milk").getQuantity(), 0f);
    }

    @Test
    public void j25_addCouponToItem() throws Exception {
        Activity items = listWith(true, "Dairy", "Milk");
        Activity details = openItem(items, "Milk");
        details.findViewById(R.id.etCoupon).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.couponLayout).getVisibility());
        details.findViewById(R.id.currency_checkbox).performClick();
        ((EditText) details.findViewById(R.id.valueEdit)).setText("0.75");
        details.onBackPressed();
        ListItemObj milk = DB2Dal.getCurrentList().getItemByName("Milk");
        assertEquals(CouponType.CURRENCY, milk.getCouponType());
        assertEquals(0.75f, milk.getCouponValue(), 0.001f);
    }

    @Test
    public void j25_couponNeedsGold() throws Exception {
        Activity details = openItem(listWith(false, "Dairy", "Milk"), "Milk");
        details.findViewById(R.id.etCoupon).performClick();
        goldGate(details, R.string.couponsEditPopup);
        assertEquals(View.GONE, details.findViewById(R.id.couponLayout).getVisibility());
    }

    @Test
    public void j26_addPhotoToItem() throws Exception {
        Robolectric.setupContentProvider(MediaStoreOfDevice.class, "media");
        Activity details = openItem(listWith(true, "Dairy", "Milk"), "Milk");
        details.findViewById(R.id.itemImage).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.take_photo_button).performClick();
        Intent camera = shadowOf(app()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(details).receiveResult(camera, Activity.RESULT_OK, null);
        details.onBackPressed();
        assertEquals("7", ProductCatalogDal.findItemByItemName("Milk").getItemPhotoId());
    }

    @Test
    public void j26_addPhotoToAisle() throws Exception {
        Robolectric.setupContentProvider(MediaStoreOfDevice.class, "media");
        Activity catalog = openCatalog(listWith(true, "Dairy", "Milk"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row(catalog.findViewById(R.id.catalogRecycleView), "Snacks").findViewById(R.id.editButton).performClick();
        Activity aisle = next();
        aisle.findViewById(R.id.itemImage).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.take_photo_button).performClick();
        shadowOf(aisle).receiveResult(shadowOf(app()).getNextStartedActivity(), Activity.RESULT_OK, null);
        aisle.findViewById(R.id.OkButton).performClick();
        assertEquals("7", ProductCatalogDal.findCategoryByCategoryName(0, "Snacks").getItemPhotoId());
    }

    @Test
    public void j26_trialUserLogsInForPhoto() throws Exception {
        launch(LoginScreen.class);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.left_button).performClick(); // take the offered trial account
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Activity details = openItem(listOn(next(), "Dairy", "Milk"), "Milk");
        details.findViewById(R.id.itemImage).performClick();
        Intent loginFirst = shadowOf(app()).getNextStartedActivity();
        assertEquals(LoginSelectionScreen.class.getName(), loginFirst.getComponent().getClassName());
        assertTrue(loginFirst.getBooleanExtra("itemPhotoEdit", false));
    }

    @Test
    public void j26_photoNeedsGold() throws Exception {
        Activity details = openItem(listWith(false, "Dairy", "Milk"), "Milk");
        details.findViewById(R.id.itemImage).performClick();
        goldGate(details, R.string.changeItemImagesPopup);
    }

    @Test
    public void j27_totalsAndTaxes() throws Exception {
        Activity items = listWith(true, "Dairy", "Milk");
        Activity details = openItem(items, "Milk");
        ((EditText) details.findViewById(R.id.Quantity)).setText("2");
        ((EditText) details.findViewById(R.id.Price)).setText("2.50");
        details.findViewById(R.id.etTax).performClick();
        details.findViewById(R.id.taxRateCheckbox).performClick();
        details.onBackPressed();
        back(items);
        assertEquals("$5.00", ((TextView) items.findViewById(R.id.priceInList)).getText().toString());
        Activity taxes = openTaxes(items);
        taxes.findViewById(R.id.calculateTaxesCheckbox).performClick();
        ((EditText) taxes.findViewById(R.id.taxRateEdit)).setText("10");
        taxes.findViewById(R.id.BackButton).performClick();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(taxes);
        back(items);
        assertEquals("$5.50", ((TextView) items.findViewById(R.id.priceInList)).getText().toString());
    }

    @Test
    public void j27_taxesNeedGold() throws Exception {
        Activity items = listWith(false, "Dairy", "Milk");
        items.findViewById(R.id.settingsButton).performClick();
        next().findViewById(R.id.settingsListCell).performClick();
        Activity listSettings = next();
        listSettings.findViewById(R.id.calculateTaxesCell).performClick();
        goldGate(listSettings, R.string.taxesPopup);
    }

    @Test
    public void j28_browseCatalogAndAddItems() throws Exception {
        Activity items = listWith(false, "Dairy", "Milk");
        assertTrue(texts(items.findViewById(android.R.id.list)).contains("Milk\n"));
        assertEquals(12L, DB2Dal.getCurrentList().getItemByName("Milk").getProductCatalogID());
        // a second tap on a listed, unchecked item takes it off the list
        RecyclerView rows = openCatalog(items).findViewById(R.id.catalogRecycleView);
        row(rows, "Dairy").performClick();
        row(rows, "Milk").performClick();
        assertNull(DB2Dal.getCurrentList().getItemByName("Milk"));
    }

    @Test
    public void j29_createAisle() throws Exception {
        Activity catalog = openCatalog(listWith(true, "Dairy", "Milk"));
        RecyclerView rows = catalog.findViewById(R.id.catalogRecycleView);
        row(rows, catalog.getString(R.string.addAislePcLabel)).performClick();
        Activity aisle = next();
        aisle.findViewById(R.id.OkButton).performClick();
        assertFalse(aisle.isFinishing());
        ((EditText) aisle.findViewById(R.id.ItemName)).setText("Pets");
        aisle.findViewById(R.id.OkButton).performClick();
        assertTrue(aisle.isFinishing());
        assertTrue(ProductCatalogDal.findCategoryByCategoryName(0, "Pets").getIsSection());
        back(catalog);
        row(rows, "Pets");
    }

    @Test
    public void j29_newAisleNeedsGold() throws Exception {
        Activity catalog = openCatalog(listWith(false, "Dairy", "Milk"));
        row(catalog.findViewById(R.id.catalogRecycleView), catalog.getString(R.string.addAislePcLabel)).performClick();
        goldGate(catalog, R.string.newAislesPopup);
    }

    @Test
    public void j29_editAndHideAisle() throws Exception {
        Activity catalog = openCatalog(listWith(true, "Dairy", "Milk"));
        RecyclerView rows = catalog.findViewById(R.id.catalogRecycleView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row(rows, "Snacks").findViewById(R.id.editButton).performClick();
        Activity aisle = next();
        ((EditText) aisle.findViewById(R.id.ItemName)).setText("Sweets");
        aisle.findViewById(R.id.isInvisibleChecked).performClick();
        idle();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_ok_button).performClick();
        aisle.findViewById(R.id.OkButton).performClick();
        assertTrue(aisle.isFinishing());
        ProductCatalogItem sweets = ProductCatalogDal.findCategoryByCategoryName(0, "Sweets");
        assertNull(ProductCatalogDal.findCategoryByCategoryName(0, "Snacks"));
        assertTrue(ProductCatalogOrderDal.getProductCatalogOrdersWithAllItems(DB2Dal.getCurrentList().getStore().getId()).stream()
                .anyMatch(o -> o.getCatalogItemID() == sweets.getCatalogItemID() && o.getIsInvisible()));
    }

    @Test
    public void j29_reorderAisles() throws Exception {
        Activity catalog = openCatalog(listWith(false, "Dairy", "Milk"));
        RecyclerView rows = catalog.findViewById(R.id.catalogRecycleView);
        catalog.findViewById(R.id.editButton).performClick();
        View snacks = row(rows, "Snacks"), bakery = row(rows, "Bakery");
        // long-press Snacks, drag it up onto Bakery, let go
        float x = snacks.getWidth() / 2f, from = snacks.getTop() + snacks.getHeight() / 2f, to = bakery.getTop() + 2;
        long down = android.os.SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, from, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (float y = from; y >= to; y -= 10) {
            rows.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_MOVE, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        rows.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, to, 0));
        idle();
        catalog.findViewById(R.id.editButton).performClick();
        java.util.List<Long> order = new java.util.ArrayList<>();
        for (com.ValsaRel.common.beans.ProductCatalogItemOrder o : ProductCatalogOrderDal.getProductCatalogOrdersWithAllItems(DB2Dal.getCurrentList().getStore().getId())) order.add(o.getCatalogItemID());
        assertTrue(order.indexOf(34L) < order.indexOf(14L));
    }

    @Test
    public void j44_favouriteItems() throws Exception {
        Activity items = listWith(true, "Dairy", "Milk");
        Activity details = openItem(items, "Milk");
        details.findViewById(R.id.favorite_checked).performClick();
        details.onBackPressed();
        back(items);
        items.findViewById(R.id.RemindersButton).performClick();
        android.app.TabActivity favourites = (android.app.TabActivity) next();
        waitUntil(ItemJobsTest::progressClosed);
        Activity tab = openTab(favourites, "Favorites", 2);
        // a favourite on the list is taken off it, then put back
        clickRow(tab.findViewById(android.R.id.list), "Milk");
        assertNull(DB2Dal.getCurrentList().getItemByName("Milk"));
        clickRow(tab.findViewById(android.R.id.list), "Milk");
        assertNotNull(DB2Dal.getCurrentList().getItemByName("Milk"));
    }

    @Test
    public void j44_favouritesNeedGold() throws Exception {
        Activity items = listWith(false, "Dairy", "Milk");
        items.findViewById(R.id.RemindersButton).performClick();
        goldGate(items, R.string.favoriteItemsPopup);
    }

    // ---- helpers ----

    /** The device's media store: the camera's picture gets row 7. */
    public static class MediaStoreOfDevice extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return Uri.withAppendedPath(uri, "7"); }
        @Override public android.database.Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            android.database.MatrixCursor rows = new android.database.MatrixCursor(new String[] {"_data", "_id", "orientation"});
            rows.addRow(new Object[] {"/sdcard/DCIM/milk.jpg", 7, 0});
            return rows;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues values, String where, String[] args) { return 0; }
    }

    /** Selects a tab and starts its screen inside the tab screen, as the tab host does on a device. */
    private static Activity openTab(android.app.TabActivity screen, String tag, int index) throws Exception {
        TabHost tabs = screen.findViewById(android.R.id.tabhost);
        ReflectionHelpers.setField(Shadow.extract(screen), "tabhost", tabs); // Robolectric's getTabHost() makes its own
        tabs.setCurrentTab(index);
        TabHost.TabSpec spec = ((org.robolectric.shadows.ShadowTabHost) Shadow.extract(tabs)).getSpecByTag(tag);
        Intent intent = ((org.robolectric.shadows.ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
        org.robolectric.android.controller.ActivityController<? extends Activity> tab =
                Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        shadowOf(tab.get()).setParent(screen);
        return tab.setup().get();
    }

    /** The favourites screen got the checkmark history from the server (its progress dialog closed). */
    private static boolean progressClosed() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing();
    }

    private static Activity openCatalog(Activity items) throws Exception {
        items.findViewById(R.id.AddByAislesButton).performClick();
        return next();
    }

    /** From the list screen through Settings / List settings to the tax screen. */
    private static Activity openTaxes(Activity items) throws Exception {
        items.findViewById(R.id.settingsButton).performClick();
        next().findViewById(R.id.settingsListCell).performClick();
        next().findViewById(R.id.calculateTaxesCell).performClick();
        return next();
    }

    /** The gold popup shows the feature's text; its continue button opens the purchase screen. */
    private static void goldGate(Activity screen, int feature) {
        idle();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(texts(popup.getContentView()).contains(screen.getString(feature)));
        popup.getContentView().findViewById(R.id.popup_continue_button).performClick();
        assertEquals(PurchasesScreen.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Signs in a new user and puts the given catalog item of the given aisle on the current list; returns the list screen. */
    private Activity listWith(boolean gold, String aisle, String item) throws Exception {
        registerOnServer("ann", "secret1", "ann@example.com");
        if (gold) {
            buyGold("ann", "secret1");
        }
        return listOn(signIn("ann", "secret1"), aisle, item);
    }

    /** From the home screen, puts the given catalog item of the given aisle on the current list; returns the list screen. */
    private Activity listOn(Activity home, String aisle, String item) throws Exception {
        home.findViewById(R.id.homeCurrentListButton).performClick();
        Activity items = next();
        CatalogScreen catalog = (CatalogScreen) openCatalog(items);
        RecyclerView rows = catalog.findViewById(R.id.catalogRecycleView);
        row(rows, aisle).performClick();
        row(rows, item).performClick();
        while (!catalog.isFinishing()) {
            catalog.onBackPressed();
        }
        back(items);
        return items;
    }

    /** Taps the item's row on the list screen and returns the details screen it opens. */
    private Activity openItem(Activity items, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        clickRow(items.findViewById(android.R.id.list), name);
        return next();
    }

    /** Taps the list row whose texts include the given line. */
    private static void clickRow(View list, String name) {
        ListView lv = (ListView) list;
        idle();
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (("\n" + texts(lv.getChildAt(i))).contains("\n" + name + "\n")) {
                int pos = lv.getFirstVisiblePosition() + i;
                lv.performItemClick(lv.getChildAt(i), pos, lv.getItemIdAtPosition(pos));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + name + " in " + texts(lv));
    }

    /** The catalog row showing the given name, laid out. */
    private static View row(RecyclerView list, String name) {
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).startsWith(name + "\n")) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " in " + texts(list));
    }

    /** Hands the finished screen's result to the screen that started it for a result. */
    private static void handBack(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** Brings a screen back to the front after the one above it finished. */
    private static void back(Activity screen) {
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(screen);
        system.callActivityOnStop(screen);
        system.callActivityOnRestart(screen);
        system.callActivityOnStart(screen);
        system.callActivityOnResume(screen);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
