package com.VelleLin.Shopper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.ui.AddToListActivity;
import com.VelleLin.Shopper.ui.FavoriteScreen;
import com.VelleLin.Shopper.ui.controls.SearchFieldControl;
import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.ProductCatalogItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** Parts of jobs J13, J14 (catalog limit), J44 and J46 that the area tests do not reach yet. */
@Config(qualifiers = "w400dp-h4000dp")
public class GapJobsTest extends ShopperTestBase {

    /** An item checked on a gold user's list is synced up; the favourites screen's History and Frequent tabs then show it. */
    @Test
    public void j44_historyAndFrequentFromServer() throws Exception {
        Activity items = currentList(true);
        add(openSearch(items), "Milk");
        resume(items);
        ((CheckBox) row(items, "Milk").findViewById(R.id.listitemchecked)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // the app's own upload timer
        assertTrue(waitUntil(() -> history().contains("Milk")));
        items.findViewById(R.id.RemindersButton).performClick();
        FavoriteScreen favourites = (FavoriteScreen) next();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the first visit explains the screen; its OK button starts the fetch of the checkmark history
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.close_custom_dialog).performClick();
        assertTrue(waitUntil(favourites::getIsHistoryLoad));
        assertTrue(texts(openTab(favourites, "History").findViewById(android.R.id.list)).contains("Milk"));
        assertTrue(texts(openTab(favourites, "Frequent").findViewById(android.R.id.list)).contains("Milk"));
    }

    /** With 50 own catalog items a new typed item shows the gold popup and is not added; a gold user gets it. */
    @Test
    public void j14_catalogLimitOf50ItemsNeedsGold() throws Exception {
        Activity items = currentList(false);
        for (int i = 0; i < 50; i++) {
            ProductCatalogDal.insertProductCatalogItem(new ProductCatalogItem(false, "Own item " + i, -199L, 0, "", "", "", -199, ""));
        }
        add(openSearch(items), "Goat cheese");
        assertTrue(goldGate().contains(items.getString(R.string.maximumNumberOfItemsInPCPopup)));
        assertNull(ProductCatalogDal.findItemByItemName("Goat cheese"));
        buyGold("ann", "secret1");
        start(Shopper.class, new Intent(Intent.ACTION_MAIN)); // opening the app again reads the subscription from the server
        assertTrue(waitUntil(SettingsDal::getIsSubscribedUser));
        add(openSearch(items), "Goat cheese");
        assertNotNull(DB2Dal.getCurrentList().getItemByName("Goat cheese"));
    }

    /** A pdnnetwork:// add-to-list link is kept by AddToListActivity and, when the home screen resumes, puts its item on the list. */
    @Test
    public void j46_pdnAddToListDeepLink() throws Exception {
        Activity home = newUser("ann", false);
        String json = "{\"name\":\"Milk\",\"description\":\"two bottles\",\"banerId\":7,\"zoneId\":\"z1\",\"websiteId\":\"w1\"}";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("pdnnetwork://addtolist"))
                .putExtra("val", Base64.getEncoder().encodeToString(json.getBytes("UTF-8")));
        Activity add = start(AddToListActivity.class, link);
        assertTrue(add.isFinishing());
        resume(home);
        ListItemObj milk = DB2Dal.getCurrentList().getItemByName("Milk");
        assertNotNull(milk);
        assertEquals("two bottles", milk.getNote());
        assertNull(ShopperApp.getSavedIntent());
    }

    /** A connectivity broadcast syncs the lists: a list another device made on the server reaches this device. */
    @Test
    public void j13_syncOnConnectivityBroadcast() throws Exception {
        newUser("ann", false);
        serverCall("ListsServices2/ListsServiceJSON.asmx/ProcessShopperListUpdateArrayV2", "args=" + URLEncoder.encode("{\"userToken\":\"" + token("ann", "secret1")
                + "\",\"listUpdateArray\":[{\"listUpdateType\":1,\"listId\":0,\"listUuid\":\"-1\",\"name\":\"Party\",\"itemTransactionArray\":[{\"itemTransactionType\":1,\"name\":\"Cake\"}]}]}", "UTF-8"));
        connectivityChanged();
        assertTrue(waitUntil(() -> party() != null && party().getItemByName("Cake") != null));
        // within 4 minutes of that sync another broadcast syncs nothing
        serverCall("ListsServices2/ListsServiceJSON.asmx/ProcessShopperListUpdateArrayV2", "args=" + URLEncoder.encode("{\"userToken\":\"" + token("ann", "secret1")
                + "\",\"listUpdateArray\":[{\"listUpdateType\":3,\"listId\":" + party().getRemoteListID() + ",\"itemTransactionArray\":[{\"itemTransactionType\":1,\"name\":\"Candles\"}]}]}", "UTF-8"));
        connectivityChanged();
        Thread.sleep(2000);
        idle();
        assertNull(party().getItemByName("Candles"));
    }

    private static void connectivityChanged() {
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app().getPackageName()));
        idle();
    }

    // ---- helpers ----

    private static ListObj party() {
        for (ListObj l : DB2Dal.getLists()) if ("Party".equals(l.getName())) return l;
        return null;
    }

    /** The user's checkmark history as the server gives it. */
    private String history() {
        return serverCall("ListsServices2/ListsServiceJSON.asmx/GetCheckmarkHistory", "args={\"userUid\":\"" + token("ann", "secret1") + "\"}");
    }

    /** A new user (gold or not) signs in and opens the current list; returns its items screen. */
    private Activity currentList(boolean gold) throws Exception {
        newUser("ann", gold).findViewById(R.id.homeCurrentListButton).performClick();
        return next();
    }

    private static Activity openSearch(Activity items) throws Exception {
        items.findViewById(R.id.AddBySearchButton).performClick();
        return next();
    }

    /** Types the name in the search screen's field and taps its create button. */
    private static void add(Activity search, String name) throws Exception {
        SearchFieldControl box = search.findViewById(R.id.searchFieldControl);
        box.setText(name);
        waitUntil(() -> true);
        buttons(box).get(1).performClick();
        waitUntil(() -> true);
    }

    private static List<ImageButton> buttons(View v) {
        List<ImageButton> out = new ArrayList<>();
        if (v instanceof ImageButton) out.add((ImageButton) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(buttons(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** The shown row of the list screen's item with that name. */
    private static View row(Activity items, String name) throws Exception {
        ListView rows = items.findViewById(android.R.id.list);
        waitUntil(() -> true);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View r = rows.getChildAt(i);
            if (r.findViewById(R.id.itemRow).getVisibility() == View.VISIBLE
                    && name.equals(((TextView) r.findViewById(R.id.listitemname)).getText().toString())) return r;
        }
        throw new AssertionError(name + " not shown in " + texts(rows));
    }

    /**
     * Starts a tab's screen as the tab host does on a device, with the tab screen as its parent from the start
     * (FavoriteTab reads getParent() in onCreate, before the base class's tab() sets it).
     */
    private static Activity openTab(Activity host, String tag) throws Exception {
        TabHost tabs = host.findViewById(android.R.id.tabhost);
        ReflectionHelpers.setField(Shadow.extract(host), "tabhost", tabs); // Robolectric's getTabHost() makes its own
        tabs.setCurrentTabByTag(tag);
        Intent intent = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
        ActivityController<? extends Activity> tab = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        shadowOf(tab.get()).setParent(host);
        Activity screen = tab.setup().get();
        idle();
        return screen;
    }

    /** Brings a screen back to the front after the one above it finished. */
    private static void resume(Activity screen) throws Exception {
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(screen);
        system.callActivityOnStop(screen);
        system.callActivityOnRestart(screen);
        system.callActivityOnStart(screen);
        system.callActivityOnResume(screen);
        waitUntil(() -> true);
    }
}
