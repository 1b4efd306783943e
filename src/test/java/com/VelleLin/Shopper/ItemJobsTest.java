/*
 * Drives the item jobs through the real screens: editing item details, coupons, photos, totals and
 * taxes, browsing and editing the catalog, and favourites. Most tests build their starting state
 * with listWith, which creates a user, gold or not, and puts one catalog item on the current list.
 * The non-gold variants check that each gold feature shows its upsell popup instead. The row
 * helpers look up rows by their texts among the laid-out children only. The very tall screen set
 * on the class lets every catalog and list row be laid out without scrolling, so that lookup can
 * find them.
 */
package com.VelleLin.Shopper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.dal.ProductCatalogOrderDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.store.TempItemDetailsStore;
import com.VelleLin.Shopper.ui.CatalogScreen;
import com.VelleLin.Shopper.ui.FavoriteScreen;
import com.VelleLin.Shopper.ui.ItemDetailsScreen;
import com.VelleLin.Shopper.ui.LoginSelectionScreen;
import com.VelleLin.pdn.ui.PDNBrandChooserActivity;
import com.ValsaRel.common.beans.enums.CouponType;
import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.ProductCatalogItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Jobs J24–J29 and J44: item details, coupons, photos, totals, the catalog and favourites. */
@Config(qualifiers = "w400dp-h4000dp")
public class ItemJobsTest extends ShopperTestBase {

    @Test
    public void j24_editItemDetails() throws Exception {
        // Adding the brand on the backend before the list exists is how the brand chooser later
        // finds one brand for milk.
        serverCall("BrandsServices/AddBrand", "{\"itemName\":\"Milk\",\"brandName\":\"Acme\"}"); // added earlier, on another device
        Activity items = listWith(false, "Dairy", "Milk");
        ItemDetailsScreen details = (ItemDetailsScreen) openItem(items, "Milk");
        // Quantity, price and note are typed first; nothing is saved until the back press below.
        fill(details, R.id.Quantity, "3", R.id.Price, "2.50", R.id.Note, "organic");
        Activity units = open(details, R.id.etUom);
        // Picking "lb" in the units list and handing the result back fills etUom; the aisle list
        // works the same way.
        clickRow(units.findViewById(android.R.id.list), "lb");
        handBack(details, units);
        assertEquals("lb", ((EditText) details.findViewById(R.id.etUom)).getText().toString());
        Activity aisles = open(details, R.id.etAisle);
        clickRow(aisles.findViewById(android.R.id.list), "Beverages");
        handBack(details, aisles);
        details.findViewById(R.id.favorite_checked).performClick();
        PDNBrandChooserActivity brands = (PDNBrandChooserActivity) open(details, R.id.etBrand);
        assertTrue(waitUntil(() -> brands.getListAdapter().getCount() == 2)); // "none" and the brand known for milk
        // Position 1 is the first entry after "none", which is the brand added above.
        brands.getListView().performItemClick(null, 1, 1);
        assertTrue(waitUntil(() -> "Acme".equals(((EditText) details.findViewById(R.id.etBrand)).getText().toString())));
        // Back saves every edit and closes the screen, since the barcode field was left empty.
        details.onBackPressed();
        assertTrue(details.isFinishing());
        ListItemObj milk = DB2Dal.getCurrentList().getItemByName("Milk");
        assertEquals(3f, milk.getQuantity(), 0f);
        assertEquals("organic", milk.getNote());
        assertEquals("lb", milk.getUnitOfMeasure());
        assertEquals("Acme", milk.getBrandName());
        // Everything except digits and dots is stripped from the price text, so "$2.50" compares
        // as "2.50" whatever the currency sign.
        assertEquals("2.50", DB2Dal.getCurrentList().getStore().getItemTextPrice(milk.getProductCatalogID()).replaceAll("[^0-9.]", ""));
        ProductCatalogItem catalogMilk = ProductCatalogDal.findItemByID(milk.getProductCatalogID());
        assertTrue(catalogMilk.isFavorite());
        // Choosing the Beverages aisle moves the catalog entry under that aisle, as its parent
        // item shows.
        assertEquals("Beverages", ProductCatalogDal.findItemByID(catalogMilk.getParentCatalogItemID()).getItemName());
    }

    @Test
    @Config(qualifiers = "en-w400dp-h4000dp") // a device language with no country, so no local currency
    public void j24_editItemDetailsInLocaleWithoutCountry() throws Exception {
        // The locale from the Config above applies to this test only; the same edit has to save
        // and close.
        ItemDetailsScreen details = (ItemDetailsScreen) openItem(listWith(false, "Dairy", "Milk"), "Milk");
        fill(details, R.id.Quantity, "3", R.id.Price, "2.50");
        details.onBackPressed();
        assertTrue(details.isFinishing());
        assertEquals(3f, DB2Dal.getCurrentList().getItemByName("Milk").getQuantity(), 0f);
    }

    @Test
    public void j24_badBarcodeKeepsScreen() throws Exception {
        ItemDetailsScreen details = (ItemDetailsScreen) openItem(listWith(false, "Dairy", "Milk"), "Milk");
        // A five-digit barcode is refused, and the quantity typed with it is not saved either.
        fill(details, R.id.Quantity, "4", R.id.etBarcode, "12345");
        details.onBackPressed();
        assertFalse(details.isFinishing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(details.getString(R.string.errorBarcode)));
        // The quantity is still 0, which shows that nothing on the screen was saved.
        assertEquals(0f, DB2Dal.getCurrentList().getItemByName("Milk").getQuantity(), 0f);
    }

    /** An item whose catalog entry cannot be found still saves its edits and closes on back. */
    @Test
    public void j24_itemWithoutCatalogEntrySaves() throws Exception {
        Activity items = listWith(false, "Dairy", "Milk");
        // 987654 is an id the catalog does not hold, so the item has no catalog entry.
        DB2Dal.getCurrentList().getItemByName("Milk").setProductCatalogID(987654);
        ItemDetailsScreen details = (ItemDetailsScreen) openItem(items, "Milk");
        fill(details, R.id.Note, "organic");
        details.onBackPressed();
        assertTrue(details.isFinishing());
        assertEquals("organic", DB2Dal.getCurrentList().getItemByName("Milk").getNote());
    }

    @Test
    public void j24_itemWithoutCatalogEntryRefusesATakenBarcode() throws Exception {
        Activity items = listWith(false, "Dairy", "Milk");
        // Giving Butter this barcode first makes the same barcode on Milk a duplicate.
        ProductCatalogDal.findItemByItemName("Butter").setUpc("12345678");
        DB2Dal.getCurrentList().getItemByName("Milk").setProductCatalogID(987654);
        ItemDetailsScreen details = (ItemDetailsScreen) openItem(items, "Milk");
        fill(details, R.id.etBarcode, "12345678");
        details.onBackPressed();
        assertFalse(details.isFinishing());
        // The duplicate is reported with errorBarcodeExist, not with the generic barcode error.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(details.getString(R.string.errorBarcodeExist)));
    }

    @Test
    public void j25_addCouponToItem() throws Exception {
        Activity items = listWith(true, "Dairy", "Milk");
        Activity details = openItem(items, "Milk");
        // For a gold user, tapping the coupon field opens the coupon section in place.
        details.findViewById(R.id.etCoupon).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.couponLayout).getVisibility());
        // The currency checkbox makes the coupon an amount of money rather than another coupon
        // type.
        details.findViewById(R.id.currency_checkbox).performClick();
        fill(details, R.id.valueEdit, "0.75");
        details.onBackPressed();
        ListItemObj milk = DB2Dal.getCurrentList().getItemByName("Milk");
        assertEquals(CouponType.CURRENCY, milk.getCouponType());
        // A small tolerance is used because the value is kept as a float.
        assertEquals(0.75f, milk.getCouponValue(), 0.001f);
    }

    @Test
    public void j25_couponNeedsGold() throws Exception {
        Activity details = openItem(listWith(false, "Dairy", "Milk"), "Milk");
        details.findViewById(R.id.etCoupon).performClick();
        // goldGate returns the upsell text, which names the coupon feature that was refused.
        assertTrue(goldGate().contains(details.getString(R.string.couponsEditPopup)));
        assertEquals(View.GONE, details.findViewById(R.id.couponLayout).getVisibility());
    }

    @Test
    public void j26_addPhotoToItem() throws Exception {
        // A content provider is registered for the MediaStore authority, so the captured photo can
        // be stored under the test.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Activity details = openItem(listWith(true, "Dairy", "Milk"), "Milk");
        details.findViewById(R.id.itemImage).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.take_photo_button).performClick();
        // The photo button starts the system camera action, and the test takes that intent to
        // answer it.
        Intent camera = shadowOf(app()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // RESULT_OK is returned with no data intent, as a camera does when the photo was written
        // where it was told.
        shadowOf(details).receiveResult(camera, Activity.RESULT_OK, null);
        details.onBackPressed();
        // The photo id is saved on the catalog entry, not on the list item, and only once back is
        // pressed.
        assertEquals("1", ProductCatalogDal.findItemByItemName("Milk").getItemPhotoId());
    }

    @Test
    public void j26_addPhotoToAisle() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Activity catalog = openCatalog(listWith(true, "Dairy", "Milk"));
        // Two seconds of main-looper time let the catalog finish loading before its rows are
        // searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity aisle = open(row(catalog.findViewById(R.id.catalogRecycleView), "Snacks"), R.id.editButton);
        aisle.findViewById(R.id.itemImage).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.take_photo_button).performClick();
        shadowOf(aisle).receiveResult(shadowOf(app()).getNextStartedActivity(), Activity.RESULT_OK, null);
        aisle.findViewById(R.id.OkButton).performClick();
        // An aisle's photo goes onto its category entry in the catalog.
        assertEquals("1", ProductCatalogDal.findCategoryByCategoryName(0, "Snacks").getItemPhotoId());
    }

    /** An item and an aisle that already have a stored photo offer to delete it in their photo popups. */
    @Test
    public void j26_storedPhotoCanBeDeleted() throws Exception {
        Activity items = listWith(true, "Dairy", "Milk");
        // Each entry gets a photo id and is written back, so the popups find a stored photo.
        for (ProductCatalogItem stored : new ProductCatalogItem[] {ProductCatalogDal.findItemByItemName("Milk"), ProductCatalogDal.findCategoryByCategoryName(0, "Snacks")}) {
            stored.setItemPhotoId("1");
            ProductCatalogDal.updateProductCatalogItem(stored);
        }
        openItem(items, "Milk").findViewById(R.id.itemImage).performClick();
        assertEquals(View.VISIBLE, photoPopup(R.id.delete_photo_button).getVisibility());
        Activity catalog = openCatalog(items);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        open(row(catalog.findViewById(R.id.catalogRecycleView), "Snacks"), R.id.editButton).findViewById(R.id.itemImage).performClick();
        assertEquals(View.VISIBLE, photoPopup(R.id.delete_photo_button).getVisibility());
    }

    /** On a new item, a picked photo can be deleted again from the photo popup. */
    @Test
    public void j26_deletePhotoOfNewItem() throws Exception {
        RecyclerView rows = openCatalog(listWith(true, "Dairy", "Milk")).findViewById(R.id.catalogRecycleView);
        // Tapping the aisle expands it, and its add-item row then opens details for a new item.
        row(rows, "Dairy").performClick();
        row(rows, app().getString(R.string.addItemPcLabel)).performClick();
        Activity details = next();
        assertPickedPhotoDeletes(details);
    }

    @Test
    public void j26_deletePhotoOfItemWithoutCatalogEntry() throws Exception {
        Activity items = listWith(true, "Dairy", "Milk");
        DB2Dal.getCurrentList().getItemByName("Milk").setProductCatalogID(987654);
        Activity details = openItem(items, "Milk");
        // An item with no catalog entry can take a photo and delete it just as a new item can.
        assertPickedPhotoDeletes(details);
    }

    @Test
    public void j26_trialUserLogsInForPhoto() throws Exception {
        Activity details = openItem(listOn(trialHome(), "Dairy", "Milk"), "Milk");
        details.findViewById(R.id.itemImage).performClick();
        Intent loginFirst = shadowOf(app()).getNextStartedActivity();
        // A trial user is sent to LoginSelectionScreen first, marked with itemPhotoEdit so that
        // the photo edit can continue afterwards.
        assertEquals(LoginSelectionScreen.class.getName(), loginFirst.getComponent().getClassName());
        assertTrue(loginFirst.getBooleanExtra("itemPhotoEdit", false));
    }

    @Test
    public void j26_photoNeedsGold() throws Exception {
        Activity details = openItem(listWith(false, "Dairy", "Milk"), "Milk");
        details.findViewById(R.id.itemImage).performClick();
        assertTrue(goldGate().contains(details.getString(R.string.changeItemImagesPopup)));
    }

    @Test
    public void j27_totalsAndTaxes() throws Exception {
        Activity items = listWith(true, "Dairy", "Milk");
        Activity details = openItem(items, "Milk");
        // Worked total: 2 times 2.50 is 5.00, so the list shows $5.00 before any tax is applied.
        fill(details, R.id.Quantity, "2", R.id.Price, "2.50");
        details.findViewById(R.id.etTax).performClick();
        // The item's tax checkbox marks it as taxable; tax is not added until the list turns tax
        // calculation on.
        details.findViewById(R.id.taxRateCheckbox).performClick();
        details.onBackPressed();
        back(items);
        assertEquals("$5.00", ((TextView) items.findViewById(R.id.priceInList)).getText().toString());
        Activity taxes = openTaxes(items);
        taxes.findViewById(R.id.calculateTaxesCheckbox).performClick();
        // With a 10 percent rate, 5.00 becomes 5.50 for the taxable item.
        fill(taxes, R.id.taxRateEdit, "10");
        taxes.findViewById(R.id.BackButton).performClick();
        // The tax screen is paused by hand after its back button, so that the rate is in effect
        // when the list total is read.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(taxes);
        back(items);
        assertEquals("$5.50", ((TextView) items.findViewById(R.id.priceInList)).getText().toString());
    }

    @Test
    public void j27_taxesNeedGold() throws Exception {
        Activity items = listWith(false, "Dairy", "Milk");
        // Settings, then List settings, lead to the tax cell that a non-gold user cannot open.
        open(items, R.id.settingsButton).findViewById(R.id.settingsListCell).performClick();
        Activity listSettings = next();
        listSettings.findViewById(R.id.calculateTaxesCell).performClick();
        assertTrue(goldGate().contains(listSettings.getString(R.string.taxesPopup)));
    }

    @Test
    public void j28_browseCatalogAndAddItems() throws Exception {
        Activity items = listWith(false, "Dairy", "Milk");
        // The list row has Milk as a text line of its own.
        assertTrue(texts(items.findViewById(android.R.id.list)).contains("Milk\n"));
        // The list item points to catalog entry 12, the catalog's Milk.
        assertEquals(12L, DB2Dal.getCurrentList().getItemByName("Milk").getProductCatalogID());
        // a second tap on a listed, unchecked item takes it off the list
        RecyclerView rows = openCatalog(items).findViewById(R.id.catalogRecycleView);
        row(rows, "Dairy").performClick();
        // no row was swiped, so none shows Delete; Milk (listed) shows its minus and quantity, Butter its plus
        assertFalse(("\n" + texts(rows)).contains("\n" + items.getString(R.string.deleteButton) + "\n"));
        assertEquals(R.drawable.selector_minus_big, addRemoveIcon(row(rows, "Milk")));
        assertTrue(row(rows, "Milk").findViewById(R.id.list_item_quantity).isShown());
        assertEquals(R.drawable.selector_plus_big, addRemoveIcon(row(rows, "Butter")));
        assertFalse(row(rows, "Butter").findViewById(R.id.list_item_quantity).isShown());
        row(rows, "Milk").performClick();
        // The second tap removes the item from the list completely rather than only unchecking it.
        assertNull(DB2Dal.getCurrentList().getItemByName("Milk"));
    }

    @Test
    public void j29_createAisle() throws Exception {
        Activity catalog = openCatalog(listWith(true, "Dairy", "Milk"));
        RecyclerView rows = catalog.findViewById(R.id.catalogRecycleView);
        row(rows, catalog.getString(R.string.addAislePcLabel)).performClick();
        Activity aisle = next();
        // OK with an empty name keeps the new-aisle screen open.
        aisle.findViewById(R.id.OkButton).performClick();
        assertFalse(aisle.isFinishing());
        fill(aisle, R.id.ItemName, "Pets");
        aisle.findViewById(R.id.OkButton).performClick();
        assertTrue(aisle.isFinishing());
        // A new aisle is saved as a section at the top level of the catalog.
        assertTrue(ProductCatalogDal.findCategoryByCategoryName(0, "Pets").getIsSection());
        back(catalog);
        // row throws when the name is missing, so this line checks that the new aisle shows in the
        // catalog.
        row(rows, "Pets");
    }

    @Test
    public void j29_newAisleNeedsGold() throws Exception {
        Activity catalog = openCatalog(listWith(false, "Dairy", "Milk"));
        row(catalog.findViewById(R.id.catalogRecycleView), catalog.getString(R.string.addAislePcLabel)).performClick();
        assertTrue(goldGate().contains(catalog.getString(R.string.newAislesPopup)));
    }

    @Test
    public void j29_editAndHideAisle() throws Exception {
        Activity catalog = openCatalog(listWith(true, "Dairy", "Milk"));
        RecyclerView rows = catalog.findViewById(R.id.catalogRecycleView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity aisle = open(row(rows, "Snacks"), R.id.editButton);
        fill(aisle, R.id.ItemName, "Sweets");
        // Hiding an aisle asks for confirmation in a popup, and that popup's OK is clicked before
        // saving.
        aisle.findViewById(R.id.isInvisibleChecked).performClick();
        idle();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_ok_button).performClick();
        aisle.findViewById(R.id.OkButton).performClick();
        assertTrue(aisle.isFinishing());
        ProductCatalogItem sweets = ProductCatalogDal.findCategoryByCategoryName(0, "Sweets");
        // Renaming keeps the same catalog entry: Snacks no longer exists under that name.
        assertNull(ProductCatalogDal.findCategoryByCategoryName(0, "Snacks"));
        // Visibility belongs to the store: the store's order entry for the renamed aisle is marked
        // invisible.
        assertTrue(ProductCatalogOrderDal.getProductCatalogOrdersWithAllItems(DB2Dal.getCurrentList().getStore().getId()).stream()
                .anyMatch(o -> o.getCatalogItemID() == sweets.getCatalogItemID() && o.getIsInvisible()));
    }

    @Test
    public void j29_hideAisleInCatalogThenBackLeavesEditMode() throws Exception {
        Activity catalog = openCatalog(listWith(true, "Dairy", "Milk"));
        RecyclerView rows = catalog.findViewById(R.id.catalogRecycleView);
        // In edit mode the catalog shows a visibility checkbox on each aisle row.
        catalog.findViewById(R.id.editButton).performClick();
        row(rows, "Snacks").findViewById(R.id.aisleVisibilityCheckbox).performClick();
        idle();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_ok_button).performClick();
        idle();
        // one back press leaves edit mode, as it does without the hide
        catalog.onBackPressed();
        // A hidden checkbox on another row shows that edit mode ended after a single back press.
        assertEquals(View.GONE, row(rows, "Bakery").findViewById(R.id.aisleVisibilityCheckbox).getVisibility());
    }

    @Test
    public void j29_reorderAisles() throws Exception {
        // Reordering is open to a non-gold user.
        Activity catalog = openCatalog(listWith(false, "Dairy", "Milk"));
        RecyclerView rows = catalog.findViewById(R.id.catalogRecycleView);
        catalog.findViewById(R.id.editButton).performClick();
        View snacks = row(rows, "Snacks"), bakery = row(rows, "Bakery");
        // long-press Snacks, drag it up onto Bakery, let go
        float x = snacks.getWidth() / 2f, from = snacks.getTop() + snacks.getHeight() / 2f, to = bakery.getTop() + 2;
        long down = android.os.SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, from, 0));
        // Holding the press for a second of looper time passes the long-press delay, so the drag
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The move goes up in 10-pixel steps, with 20 ms between them, so the drag follows the
        // finger the way a real gesture would.
        for (float y = from; y >= to; y -= 10) {
            rows.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_MOVE, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        rows.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, to, 0));
        idle();
        // Leaving edit mode is what stores the new aisle order.
        catalog.findViewById(R.id.editButton).performClick();
        java.util.List<Long> order = new java.util.ArrayList<>();
        for (com.ValsaRel.common.beans.ProductCatalogItemOrder o : ProductCatalogOrderDal.getProductCatalogOrdersWithAllItems(DB2Dal.getCurrentList().getStore().getId())) order.add(o.getCatalogItemID());
        // In the stored order, catalog item 34 now comes before item 14.
        assertTrue(order.indexOf(34L) < order.indexOf(14L));
    }

    @Test
    public void j44_favouriteItems() throws Exception {
        Activity items = listWith(true, "Dairy", "Milk");
        Activity details = openItem(items, "Milk");
        details.findViewById(R.id.favorite_checked).performClick();
        details.onBackPressed();
        back(items);
        android.app.TabActivity favourites = (android.app.TabActivity) open(items, R.id.RemindersButton);
        // The favourites screen first loads its data behind a progress dialog; its closing marks
        // the end of the load.
        waitUntil(ItemJobsTest::progressClosed);
        Activity tab = tab(favourites, "Favorites");
        // a favourite on the list is taken off it, then put back
        clickRow(tab.findViewById(android.R.id.list), "Milk");
        assertNull(DB2Dal.getCurrentList().getItemByName("Milk"));
        clickRow(tab.findViewById(android.R.id.list), "Milk");
        assertNotNull(DB2Dal.getCurrentList().getItemByName("Milk"));
    }

    /** An item taken off the list and put back gets back the id and source of its latest coupon, not only its type and value. */
    @Test
    public void j44_itemPutBackKeepsItsCouponId() throws Exception {
        // Both objects use catalog id 900, the key under which details are kept and restored.
        ProductCatalogItem catalogItem = new ProductCatalogItem(900, false, "Milk", 0);
        ListItemObj taken = new ListItemObj();
        taken.setProductCatalogID(900);
        taken.setCouponType(CouponType.CURRENCY);
        taken.setCouponID("C1");
        TempItemDetailsStore.getInstance().preserveItemDetails(catalogItem, taken, 1, false, false);
        taken.setCouponID("C2");
        taken.setCouponSourceID(4);
        // The second preserve, now with C2 and source 4, has to replace the first one, not be
        // added beside it.
        TempItemDetailsStore.getInstance().preserveItemDetails(catalogItem, taken, 1, false, false);
        ListItemObj back = new ListItemObj();
        TempItemDetailsStore.getInstance().restoreItemDetails(catalogItem, back, false);
        // Restoring gives the latest id and source to a fresh item.
        assertEquals("C2", back.getCouponID());
        assertEquals(4, back.getCouponSourceID());
    }

    @Test
    public void j44_favouritesNeedGold() throws Exception {
        Activity items = listWith(false, "Dairy", "Milk");
        // For a non-gold user, the favourites button shows the upsell instead of opening the
        // screen.
        items.findViewById(R.id.RemindersButton).performClick();
        assertTrue(goldGate().contains(items.getString(R.string.favoriteItemsPopup)));
    }

    /** An item checked on a gold user's list is synced up; the favourites screen's History and Frequent tabs then show it. */
    @Test
    public void j44_historyAndFrequentFromServer() throws Exception {
        Activity items = listWith(true, "Dairy", "Milk");
        ((CheckBox) listRow(items.findViewById(android.R.id.list), "Milk").findViewById(R.id.listitemchecked)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // the app's own upload timer
        // The test polls the backend with the user's token until the history contains the milk
        // item.
        assertTrue(waitUntil(() -> serverCall("ListsServices2/ListsServiceJSON.asmx/GetCheckmarkHistory",
                "args={\"userUid\":\"" + token("ann", "secret1") + "\"}").contains("Milk")));
        FavoriteScreen favourites = (FavoriteScreen) open(items, R.id.RemindersButton);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the first visit explains the screen; its OK button starts the fetch of the checkmark history
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.close_custom_dialog).performClick();
        // getIsHistoryLoad turns true once the fetched history has arrived on the screen.
        assertTrue(waitUntil(favourites::getIsHistoryLoad));
        // checked today: the history shows it 0 days ago
        View milk = listRow(tab(favourites, "History").findViewById(android.R.id.list), "Milk");
        // LastChanged counts days, so an item checked today shows "0".
        assertEquals("0", ((TextView) milk.findViewById(R.id.LastChanged)).getText().toString());
        // Frequent is filled from the same history, so one check is enough for the item to appear
        // there.
        assertTrue(texts(tab(favourites, "Frequent").findViewById(android.R.id.list)).contains("Milk"));
    }

    // ---- helpers ----

    /** Takes a photo on the details screen, deletes it from the photo popup and checks that none is left to delete. */
    private static void assertPickedPhotoDeletes(Activity details) {
        // Registering the provider here lets each caller use this check without setting it up
        // first.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        details.findViewById(R.id.itemImage).performClick();
        photoPopup(R.id.take_photo_button).performClick();
        shadowOf(details).receiveResult(shadowOf(app()).getNextStartedActivity(), Activity.RESULT_OK, null);
        // After the photo, the popup opens again, now with a delete button.
        details.findViewById(R.id.itemImage).performClick();
        photoPopup(R.id.delete_photo_button).performClick();
        details.findViewById(R.id.itemImage).performClick();
        // Once the photo is deleted, a third popup offers no delete button.
        assertEquals(View.GONE, photoPopup(R.id.delete_photo_button).getVisibility());
    }

    /** The view with the given id on the popup shown last (the photo popup: take, choose, delete, cancel). */
    private static View photoPopup(int id) {
        return shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** The favourites screen got the checkmark history from the server (its progress dialog closed). */
    private static boolean progressClosed() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // No dialog at all counts as closed, so a wait on this ends even when no progress dialog
        // was shown.
        return d == null || !d.isShowing();
    }

    private static Activity openCatalog(Activity items) throws Exception {
        // The add-by-aisles button opens the catalog screen.
        return open(items, R.id.AddByAislesButton);
    }

    /** From the list screen through Settings / List settings to the tax screen. */
    private static Activity openTaxes(Activity items) throws Exception {
        open(items, R.id.settingsButton).findViewById(R.id.settingsListCell).performClick();
        // Each cell starts the next screen, which next() takes, ending on the tax screen.
        next().findViewById(R.id.calculateTaxesCell).performClick();
        return next();
    }

    /** Signs in a new user and puts the given catalog item of the given aisle on the current list; returns the list screen. */
    private Activity listWith(boolean gold, String aisle, String item) throws Exception {
        // The gold flag goes straight to newUser, and every gold feature in these tests depends on
        // it.
        return listOn(newUser("ann", gold), aisle, item);
    }

    /** From the home screen, puts the given catalog item of the given aisle on the current list; returns the list screen. */
    private Activity listOn(Activity home, String aisle, String item) throws Exception {
        Activity items = open(home, R.id.homeCurrentListButton);
        CatalogScreen catalog = (CatalogScreen) openCatalog(items);
        RecyclerView rows = catalog.findViewById(R.id.catalogRecycleView);
        // Tapping the aisle expands it, so the item row below it can be found and tapped to add
        // it.
        row(rows, aisle).performClick();
        row(rows, item).performClick();
        // Back is pressed until the catalog finishes, because a single press may only close an
        // expanded aisle or leave a mode.
        while (!catalog.isFinishing()) {
            catalog.onBackPressed();
        }
        // back resumes the list screen, so it shows the newly added item.
        back(items);
        return items;
    }

    /** Taps the item's row on the list screen and returns the details screen it opens. */
    private Activity openItem(Activity items, String name) throws Exception {
        // Two seconds of looper time let the list load and lay out its rows before the search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        clickRow(items.findViewById(android.R.id.list), name);
        return next();
    }

    /** Taps the list row whose texts include the given line. */
    private static void clickRow(View list, String name) {
        ListView lv = (ListView) list;
        View row = listRow(lv, name);
        // The adapter position is the first visible position plus the child's index, since the
        // children cover only the laid-out rows.
        int pos = lv.getFirstVisiblePosition() + lv.indexOfChild(row);
        lv.performItemClick(row, pos, lv.getItemIdAtPosition(pos));
        // Idling runs what the click posted, so callers can take the started screen at once.
        idle();
    }

    /** The shown list row whose texts include the given line. */
    private static View listRow(ListView lv, String name) {
        idle();
        for (int i = 0; i < lv.getChildCount(); i++) {
            // Wrapping both sides in line breaks matches whole lines only: "Milk" matches a row
            // reading "Milk" but not one reading "Milk chocolate".
            if (("\n" + texts(lv.getChildAt(i))).contains("\n" + name + "\n")) {
                return lv.getChildAt(i);
            }
        }
        // The error lists every text of the list, so a failure shows which rows were there.
        throw new AssertionError("no row " + name + " in " + texts(lv));
    }

    /** The drawable the catalog row's plus/minus button shows (0 for none). */
    private static int addRemoveIcon(View row) {
        android.graphics.drawable.Drawable icon = ((android.widget.ImageView) row.findViewById(R.id.AddRemoveView)).getDrawable();
        // A row with no drawable gives 0; otherwise the shadow reports which resource the drawable
        // was made from.
        return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
    }

    /** The catalog row showing the given name, laid out. */
    private static View row(RecyclerView list, String name) {
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only the row's first text line is compared, so "Dairy" does not match a row whose
            // first line is "Dairy Free".
            if (texts(list.getChildAt(i)).startsWith(name + "\n")) {
                return list.getChildAt(i);
            }
        }
        // Failing with all of the list's texts shows which names were laid out at the time.
        throw new AssertionError("no row " + name + " in " + texts(list));
    }
}
