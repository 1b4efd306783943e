package com.VelleLin.Shopper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.ui.ListDetailsScreen;
import com.VelleLin.Shopper.ui.PurchasesScreen;
import com.VelleLin.Shopper.ui.SearchScreen;
import com.VelleLin.Shopper.ui.controls.SearchFieldControl;
import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.ListObj;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

@Config(qualifiers = "h2000dp")
public class ListJobsTest extends ShopperTestBase {

    @Test
    public void j10_createList() throws Exception {
        Activity lists = openLists(true);
        shadowOf(lists).clickMenuItem(0);
        Activity details = go();
        assertTrue(details instanceof ListDetailsScreen);
        ((EditText) details.findViewById(R.id.ListName)).setText("  Party   food ");
        details.findViewById(R.id.OkButton).performClick();
        Activity items = back() == null ? null : go();
        assertTrue(items instanceof ListItemsScreen);
        assertEquals("Party food", DB2Dal.getLists().firstElement().getName());
        dumpTexts(items.getWindow().getDecorView());
    }

    static void dump(View v, String ind) {
        System.out.println("DUMP " + ind + v + (v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText() : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    static void dumpTexts(View v) {
        if (v instanceof android.widget.TextView) System.out.println("TV " + v + " " + ((android.widget.TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dumpTexts(((ViewGroup) v).getChildAt(i));
    }

    @Test
    public void j12_openListAndViewItems() throws Exception {
        Activity items = currentList(false);
        add(addBySearch(items), "Milk");
        back();
        items.findViewById(R.id.BackButton).performClick();
        Activity lists = go();
        assertTrue(lists instanceof ListScreen);
        ListView rows = lists.findViewById(android.R.id.list);
        waitUntil(() -> rows.getChildCount() > 0);
        assertTrue(texts(rows).contains("Shopping list"));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity opened = go();
        assertTrue(opened instanceof ListItemsScreen);
        row(opened, "Milk");
    }

    @Test
    public void j14_addItemByTyping() throws Exception {
        Activity items = currentList(false);
        add(addBySearch(items), "  Goat   cheese ");
        back();
        assertNotNull(DB2Dal.getListItemByName(DB2Dal.getCurrentList().getID(), "Goat cheese"));
        assertTrue(texts(items.findViewById(android.R.id.list)).contains("Goat cheese"));
    }

    @Test
    public void j19_checkItemIntoCartAndUncheck() throws Exception {
        Activity items = listWith("Milk", "Bread");
        CheckBox box = row(items, "Milk").findViewById(R.id.listitemchecked);
        box.performClick();
        waitUntil(() -> item("Milk").getChecked());
        assertTrue(item("Milk").getChecked());
        assertTrue(!item("Bread").getChecked());
        ((CheckBox) row(items, "Milk").findViewById(R.id.listitemchecked)).performClick();
        waitUntil(() -> !item("Milk").getChecked());
        assertTrue(!item("Milk").getChecked());
    }

    @Test
    public void j20_checkoutAndUncheckAll() throws Exception {
        Activity items = listWith("Milk", "Bread", "Eggs");
        check(items, "Milk");
        check(items, "Bread");
        cartHeader(items).findViewById(R.id.uncheckAllButton).performClick();
        yes();
        assertTrue(!item("Milk").getChecked() && !item("Bread").getChecked());
        check(items, "Eggs");
        cartHeader(items).findViewById(R.id.checkoutButton).performClick();
        yes();
        assertNull(item("Eggs"));
        assertNotNull(item("Milk"));
    }

    @Test
    public void j21_deleteItems() throws Exception {
        Activity items = listWith("Milk", "Bread");
        items.findViewById(R.id.editButton).performClick();
        ((CheckBox) row(items, "Bread").findViewById(R.id.listitemchecked)).performClick();
        items.findViewById(R.id.deleteButton).performClick();
        yes();
        assertNull(item("Bread"));
        assertNotNull(item("Milk"));
    }

    @Test
    public void j22_copyItemsToNewList() throws Exception {
        Activity items = listWith("Milk", "Bread");
        items.findViewById(R.id.editButton).performClick();
        ((CheckBox) row(items, "Milk").findViewById(R.id.listitemchecked)).performClick();
        items.findViewById(R.id.newButton).performClick();
        Activity details = go();
        ((EditText) details.findViewById(R.id.ListName)).setText("Weekend");
        details.findViewById(R.id.OkButton).performClick();
        back();
        Activity copy = go();
        ListObj weekend = DB2Dal.getLists().firstElement();
        assertEquals("Weekend", weekend.getName());
        row(copy, "Milk");
        assertNotNull(DB2Dal.getListItemByName(weekend.getID(), "Milk"));
        assertNull(DB2Dal.getListItemByName(weekend.getID(), "Bread"));
    }

    @Test
    public void j23_sortItemsNeedsGold() throws Exception {
        Activity items = listWith("Milk");
        items.findViewById(R.id.editButton).performClick();
        items.findViewById(R.id.sortButton).performClick();
        gate(items);
    }

    // ---------------------------------------------------------------- helpers

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    /** Lets posted work run, then starts the activity the app asked for last on top of the current one, as the system would. */
    @SuppressWarnings("unchecked")
    private Activity go() throws Exception {
        waitUntil(() -> true);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (!stack.isEmpty()) stack.peek().pause();
        stack.push(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup());
        return stack.peek().get();
    }

    /** Closes the finished screens on top and resumes the one below, as the system would. */
    private Activity back() throws Exception {
        waitUntil(() -> true);
        while (stack.size() > 1 && stack.peek().get().isFinishing()) stack.pop().stop().destroy();
        stack.peek().resume();
        waitUntil(() -> true);
        return stack.peek().get();
    }

    private Activity home(boolean gold) throws Exception {
        registerOnServer("ann", "secret1", "ann@example.com");
        if (gold) {
            String token = post("UsersService", "Login", "Username=ann&Password=secret1").replaceAll(".*\"userToken\":\"([^\"]*)\".*", "$1");
            String receipt = "{\"productId\":\"subscription.myshopperapp.GoldMember\",\"purchaseState\":0,\"orderId\":\"o1\",\"purchaseToken\":\"t1\",\"purchaseTime\":" + System.currentTimeMillis() + "}";
            post("UsersService", "InsertSubscription", "userToken=" + token + "&receiptObject=" + URLEncoder.encode(receipt, "UTF-8"));
        }
        return signIn("ann", "secret1");
    }

    /** A fresh user's current list with the given items typed in. */
    private Activity listWith(String... names) throws Exception {
        Activity items = currentList(false);
        Activity search = addBySearch(items);
        for (String name : names) add(search, name);
        search.findViewById(R.id.BackButton).performClick();
        back();
        return items;
    }

    private static void check(Activity items, String name) throws Exception {
        ((CheckBox) row(items, name).findViewById(R.id.listitemchecked)).performClick();
        waitUntil(() -> item(name).getChecked());
    }

    /** Taps the right ("Yes") button of the confirmation dialog that shows. */
    private static void yes() throws Exception {
        waitUntil(() -> true);
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        waitUntil(() -> true);
    }

    /** The shown cart header row of the items screen. */
    private static View cartHeader(Activity items) throws Exception {
        ListView rows = items.findViewById(android.R.id.list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItemViewType(i) == 2) rows.setSelection(i);
        }
        waitUntil(() -> true);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).findViewById(R.id.cartHeader).getVisibility() == View.VISIBLE) return rows.getChildAt(i);
        }
        StringBuilder t = new StringBuilder("first " + rows.getFirstVisiblePosition() + " children " + rows.getChildCount() + texts(rows));
        for (int i = 0; i < rows.getAdapter().getCount(); i++) t.append(rows.getAdapter().getItemViewType(i)).append(rows.getAdapter().getItem(i)).append('\n');
        throw new AssertionError("no cart header in " + t);
    }

    /** The gold popup shows; its continue button opens the purchase screen. */
    private static void gate(Activity screen) throws Exception {
        waitUntil(() -> shadowOf(app()).getLatestPopupWindow() != null);
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_continue_button).performClick();
        assertEquals(PurchasesScreen.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    private static ListItemObj item(String name) {
        return DB2Dal.getListItemByName(DB2Dal.getCurrentList().getID(), name);
    }

    /** The shown row of the list screen's item with that name. */
    private static View row(Activity items, String name) throws Exception {
        ListView rows = items.findViewById(android.R.id.list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i) instanceof ListItemObj && name.equals(((ListItemObj) rows.getAdapter().getItem(i)).getName())) rows.setSelection(i);
        }
        waitUntil(() -> true);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View r = rows.getChildAt(i);
            if (r.findViewById(R.id.itemRow).getVisibility() == View.VISIBLE
                    && name.equals(((TextView) r.findViewById(R.id.listitemname)).getText().toString())) return r;
        }
        throw new AssertionError(name + " not shown in " + texts(rows));
    }

    private Activity openLists(boolean gold) throws Exception {
        home(gold).findViewById(R.id.homeListsButton).performClick();
        return go();
    }

    private Activity currentList(boolean gold) throws Exception {
        home(gold).findViewById(R.id.homeCurrentListButton).performClick();
        return go();
    }

    private Activity addBySearch(Activity items) throws Exception {
        items.findViewById(R.id.AddBySearchButton).performClick();
        return go();
    }

    /** Types the name in the search screen's field and taps its create button. */
    private void add(Activity search, String name) throws Exception {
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

    private String post(String service, String method, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(backend.baseUrl() + "/ListsServices/" + service + "JSON.asmx/" + method).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(form.getBytes("UTF-8"));
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
