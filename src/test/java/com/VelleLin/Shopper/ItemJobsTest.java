package com.VelleLin.Shopper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.ui.CatalogScreen;
import com.VelleLin.Shopper.ui.ItemDetailsScreen;
import com.VelleLin.Shopper.ui.PurchasesScreen;
import com.ValsaRel.common.beans.enums.CouponType;
import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.ProductCatalogItem;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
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

    // ---- helpers ----

    /** The gold popup shows the feature's text; its continue button opens the purchase screen. */
    private static void goldGate(Activity screen, int feature) {
        idle();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(texts(popup.getContentView()).contains(screen.getString(feature)));
        popup.getContentView().findViewById(R.id.popup_continue_button).performClick();
        assertEquals(PurchasesScreen.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Records a gold purchase for the account on the server, as the store flow would. */
    private void goldOnServer(String user, String pass) throws Exception {
        String token = post("Login", "Username=" + user + "&Password=" + pass).replaceAll(".*\"userToken\":\"([^\"]*)\".*", "$1");
        String receipt = "{\"purchaseState\":0,\"productId\":\"com.vellelin.shopper.android.gold\",\"purchaseToken\":\"t1\",\"orderId\":\"o1\"}";
        post("InsertSubscription", "userToken=" + token + "&receiptObject=" + URLEncoder.encode(receipt, "UTF-8"));
    }

    private String post(String method, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(backend.baseUrl() + "/ListsServices/UsersServiceJSON.asmx/" + method).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(form.getBytes("UTF-8"));
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Signs in a new user and puts the given catalog item of the given aisle on the current list; returns the list screen. */
    private Activity listWith(boolean gold, String aisle, String item) throws Exception {
        registerOnServer("ann", "secret1", "ann@example.com");
        if (gold) {
            goldOnServer("ann", "secret1");
        }
        Activity home = signIn("ann", "secret1");
        home.findViewById(R.id.homeCurrentListButton).performClick();
        Activity items = next();
        items.findViewById(R.id.AddByAislesButton).performClick();
        CatalogScreen catalog = (CatalogScreen) next();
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
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
