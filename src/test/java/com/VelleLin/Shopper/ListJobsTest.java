/*
 * Robolectric tests that drive the shopping-list screens the way a user would: making, renaming,
 * reordering and deleting lists; adding items by typing, search, voice and barcode; and checking,
 * checkout, deleting, copying, moving and sorting items, plus the gold gates on several of these.
 * The helpers keep their own stack of activity controllers, because Robolectric starts no activity
 * by itself. go() builds the activity the app asked for last and puts it on top, and back() pops
 * the screens that finished and resumes the one below. Each test must call go() after every action
 * that starts a screen and back() after one finishes, in that order, or later lookups hit the
 * wrong activity. The tall screen qualifier lets row() and cartHeader() find any row among the
 * ListView's laid-out children.
 */
package com.VelleLin.Shopper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.ui.ItemDetailsScreen;
import com.VelleLin.Shopper.ui.ListDetailsScreen;
import com.VelleLin.Shopper.ui.SearchScreen;
import com.VelleLin.Shopper.ui.controls.SearchFieldControl;
import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.ProductCatalogItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/** A tall screen, so that every row of a list shows. */
@Config(qualifiers = "h12000dp")
public class ListJobsTest extends ShopperTestBase {

    @Test
    public void j10_createList() throws Exception {
        // A gold user, so the list-count gold gate does not appear; menu item 0 is the add-list
        // action that opens the list details form.
        Activity lists = openLists(true);
        shadowOf(lists).clickMenuItem(0);
        Activity details = go();
        assertTrue(details instanceof ListDetailsScreen);
        // Spaces at both ends and a run of three inside; the assertion below expects "Party food",
        // so the saved name is trimmed and inner runs are collapsed.
        fill(details, R.id.ListName, "  Party   food ");
        details.findViewById(R.id.OkButton).performClick();
        // back() pops the finished details screen; the next go() then picks up the items screen
        // the app started for the new list.
        back();
        Activity items = go();
        assertTrue(items instanceof ListItemsScreen);
        // Only one list exists here, so firstElement() is the new one.
        assertEquals("Party food", DB2Dal.getLists().firstElement().getName());
        assertTrue(texts(items.findViewById(R.id.TopTextInfo)).contains("Party food"));
    }

    /** A blank name saves nothing: the form stays open and no list is added. */
    @Test
    public void j10_blankListNameIsNotSaved() throws Exception {
        Activity lists = openLists(true);
        shadowOf(lists).clickMenuItem(0);
        Activity details = go();
        fill(details, R.id.ListName, "   ");
        details.findViewById(R.id.OkButton).performClick();
        // The details form is still open (not finishing), so nothing was saved.
        assertTrue(!details.isFinishing());
        assertTrue(DB2Dal.getLists().isEmpty());
    }

    /** A new user's automatic list is saved and synced: after the cache is dropped, as in a restart, it is read back with its item. */
    @Test
    public void j12_openListAndViewItems() throws Exception {
        // A non-gold new user; the home screen's current-list button opens the list the app made
        // for them.
        Activity items = currentList(false);
        add(addBySearch(items), "Milk");
        back();
        // Moves the main looper's clock on 11 seconds, so work posted with a delay up to then runs
        // before the server is asked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // (?s) lets .* cross line breaks; the pattern needs the list's name to appear before its
        // item's name in the server's answer.
        assertTrue(waitUntil(() -> serverCall("ListsServices2/ListsServiceJSON.asmx/GetShopperListArray",
                "userToken=" + token("ann", "secret1") + "&listType=1&sharedState=7").matches("(?s).*\"name\":\"Shopping list\".*\"name\":\"Milk\".*")));
        // Dropping the cache and the current list mimics a restart, so the lists screen below must
        // read the list back from storage.
        DB2Dal.reCacheAllLists();
        DB2Dal.setCurrentList(null);
        items.findViewById(R.id.BackButton).performClick();
        Activity lists = go();
        assertTrue(lists instanceof ListScreen);
        ListView rows = lists.findViewById(android.R.id.list);
        // Rows may be bound after loading finishes, so the test waits for at least one child.
        waitUntil(() -> rows.getChildCount() > 0);
        assertTrue(texts(rows).contains("Shopping list"));
        // The user has only this list, so row 0 is it.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity opened = go();
        assertTrue(opened instanceof ListItemsScreen);
        row(opened, "Milk");
    }

    /** A stored item without a catalog id (0) opens with its list and keeps the catalog entry made for it. */
    @Test
    public void j12_itemWithoutCatalogIdOpens() throws Exception {
        Activity items = listWith("Milk");
        // Sets the catalog id to 0 and writes the item straight to storage, then recaches so the
        // next open sees the stored value.
        item("Milk").setProductCatalogID(0);
        DB2Dal.updateListItemDirect(item("Milk"), "Milk");
        DB2Dal.reCacheAllLists();
        items.findViewById(R.id.BackButton).performClick();
        // The Back button started the lists screen; go() brings it up.
        ListView rows = go().findViewById(android.R.id.list);
        waitUntil(() -> rows.getChildCount() > 0);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        row(go(), "Milk");
        // After reopening, the item carries a nonzero catalog id whose entry is named "Milk".
        DB2Dal.reCacheAllLists();
        assertEquals("Milk", ProductCatalogDal.findItemByID(item("Milk").getProductCatalogID()).getItemName());
    }

    @Test
    public void j14_addItemByTypingOrSearch() throws Exception {
        Activity items = currentList(false);
        Activity search = addBySearch(items);
        SearchFieldControl box = search.findViewById(R.id.searchFieldControl);
        // Typing the prefix "mil" into the field's edit text fills the result list, which is
        // checked until "Milk" shows.
        editText(box).setText("mil");
        ListView found = search.findViewById(android.R.id.list);
        assertTrue(waitUntil(() -> position(found, "Milk") >= 0));
        // Tapping the "Milk" result by adapter position adds it to the current list; no row view
        // is passed.
        found.performItemClick(null, position(found, "Milk"), 0);
        assertNotNull(item("Milk"));
        // The field is cleared and pending work runs before the next item is typed.
        box.setText("");
        idle();
        // Saved as "Goat cheese" after trimming and collapsing spaces, as the assertion further
        // down expects.
        add(search, "  Goat   cheese ");
        search.findViewById(R.id.BackButton).performClick();
        back();
        assertNotNull(DB2Dal.getListItemByName(DB2Dal.getCurrentList().getID(), "Goat cheese"));
        assertTrue(texts(items.findViewById(android.R.id.list)).contains("Goat cheese"));
    }

    /** With 50 own catalog items a new typed item shows the gold popup and is not added; a gold user gets it. */
    @Test
    public void j14_catalogLimitOf50ItemsNeedsGold() throws Exception {
        Activity items = currentList(false);
        // Fill the user's own catalog up to 50 entries, the limit this test checks.
        for (int i = 0; i < 50; i++) {
            ProductCatalogDal.insertProductCatalogItem(new ProductCatalogItem(false, "Own item " + i, -199L, 0, "", "", "", -199, ""));
        }
        add(addBySearch(items), "Goat cheese");
        // The gold gate's text must hold the catalog-limit message, and the typed item must not
        // reach the catalog.
        assertTrue(goldGate().contains(items.getString(R.string.maximumNumberOfItemsInPCPopup)));
        assertNull(ProductCatalogDal.findItemByItemName("Goat cheese"));
        buyGold("ann");
        start(Shopper.class, new Intent(Intent.ACTION_MAIN)); // opening the app again reads the subscription from the server
        assertTrue(waitUntil(SettingsDal::getIsSubscribedUser));
        // Once the subscription is read, the same add succeeds.
        add(addBySearch(items), "Goat cheese");
        assertNotNull(item("Goat cheese"));
    }

    @Test
    public void j19_checkItemIntoCartAndUncheck() throws Exception {
        Activity items = listWith("Milk", "Bread");
        CheckBox box = row(items, "Milk").findViewById(R.id.listitemchecked);
        box.performClick();
        // The check is stored after the click, so the test waits for it before asserting.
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
        // Uncheck-all on the cart header asks for confirmation; yes() accepts it, and both items
        // come back unchecked.
        cartHeader(items).findViewById(R.id.uncheckAllButton).performClick();
        yes();
        assertTrue(!item("Milk").getChecked() && !item("Bread").getChecked());
        check(items, "Eggs");
        // Checkout removes only the checked item: Eggs goes, while the earlier unchecked Milk
        // stays.
        cartHeader(items).findViewById(R.id.checkoutButton).performClick();
        yes();
        assertNull(item("Eggs"));
        assertNotNull(item("Milk"));
    }

    /** Only edit mode shows the edit toolbar; it deletes the checked rows; header rows show only their own section; a finger's right-to-left swipe over a row shows its delete button, which deletes it. */
    @Test
    public void j21_deleteItems() throws Exception {
        Activity items = listWith("Milk", "Bread", "Eggs");
        View copy = items.findViewById(R.id.copyButton), move = items.findViewById(R.id.moveButton);
        assertFalse(copy.isShown() || move.isShown()); // normal mode shows no edit toolbar
        items.findViewById(R.id.editButton).performClick();
        assertTrue(copy.isShown() && move.isShown());
        ((CheckBox) row(items, "Eggs").findViewById(R.id.listitemchecked)).performClick();
        items.findViewById(R.id.deleteButton).performClick();
        yes();
        assertNull(item("Eggs"));
        // Done leaves edit mode, so the next checkbox tap checks Milk into the cart.
        items.findViewById(R.id.doneButton).performClick();
        // With Milk in the cart both an aisle header and the cart header show, which gives the
        // at-least-two header count below.
        check(items, "Milk");
        ListView rows = items.findViewById(android.R.id.list);
        idle();
        int headers = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View r = rows.getChildAt(i);
            // Rows with a visible item part are items; every other child counts as a header.
            if (r.findViewById(R.id.itemRow).getVisibility() == View.VISIBLE) continue;
            headers++; // an aisle's or the cart's header shows none of an item row's controls
            for (int id : new int[] {R.id.deleteButtonInRow, R.id.editButtonListItems, R.id.textad, R.id.nativeAd})
                assertFalse(r.findViewById(id).isShown());
        }
        assertTrue(headers >= 2);
        View bread = row(items, "Bread");
        // The touch starts 10 px inside the right edge at the vertical middle of Bread's row.
        float x = rows.getWidth() - 10, y = bread.getTop() + bread.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 5; step++) // past the swipe detector's 100 px
            rows.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * step, MotionEvent.ACTION_MOVE, x - 30 * step, y, 0));
        // Lifts 150 px left of the start: five moves of 30 px each.
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x - 150, y, 0));
        // A second of looper time lets the swipe's posted work finish before visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only the swiped row shows its delete button; Milk's stays gone.
        assertEquals(View.GONE, row(items, "Milk").findViewById(R.id.deleteButtonInRow).getVisibility());
        View delete = row(items, "Bread").findViewById(R.id.deleteButtonInRow);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        idle();
        assertNull(item("Bread"));
        assertNotNull(item("Milk"));
    }

    /** A long press on an item's row offers check/uncheck, details and delete, and each does its job. */
    @Test
    public void j19_j21_longPressRowMenu() throws Exception {
        Activity items = listWith("Milk", "Bread");
        ListView menu = longPress(items, "Milk");
        // titles() skips the menu's title row, so the three options read in order.
        assertEquals("[Check item, Show item details, Delete item]", titles(menu).toString());
        // Adapter position is the option's index plus 1, because position 0 is the title row.
        menu.performItemClick(null, titles(menu).indexOf("Check item") + 1, 0);
        assertTrue(waitUntil(() -> item("Milk").getChecked()));
        menu = longPress(items, "Milk");
        // Once Milk is checked, the first option turns into "Uncheck item".
        assertEquals("Uncheck item", titles(menu).get(0));
        menu.performItemClick(null, titles(menu).indexOf("Show item details") + 1, 0);
        // The details screen is only asked for and is not pushed on the stack.
        assertEquals(ItemDetailsScreen.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        menu = longPress(items, "Bread");
        menu.performItemClick(null, titles(menu).indexOf("Delete item") + 1, 0);
        idle();
        assertNull(item("Bread"));
    }

    @Test
    public void j22_copyItemsToNewList() throws Exception {
        // A gold user, since "New" in edit mode is gated otherwise (see the next test).
        Activity items = listWith(true, "Milk", "Bread");
        items.findViewById(R.id.editButton).performClick();
        ((CheckBox) row(items, "Milk").findViewById(R.id.listitemchecked)).performClick();
        // "New" opens the list details form; the Milk row marked in edit mode goes to the list
        // made there, Bread does not.
        items.findViewById(R.id.newButton).performClick();
        Activity details = go();
        fill(details, R.id.ListName, "Weekend");
        details.findViewById(R.id.OkButton).performClick();
        back();
        // The copy's items screen, started after the form closed.
        Activity copy = go();
        // firstElement() is expected to be the new list, as the name check confirms.
        ListObj weekend = DB2Dal.getLists().firstElement();
        assertEquals("Weekend", weekend.getName());
        row(copy, "Milk");
        assertNotNull(DB2Dal.getListItemByName(weekend.getID(), "Milk"));
        assertNull(DB2Dal.getListItemByName(weekend.getID(), "Bread"));
    }

    /** Without gold, edit mode's "New" is the list limit's gold gate, as the lists screen's add is. */
    @Test
    public void j22_copyToNewListNeedsGold() throws Exception {
        Activity items = listWith("Milk");
        items.findViewById(R.id.editButton).performClick();
        items.findViewById(R.id.newButton).performClick();
        assertTrue(goldGate().contains(items.getString(R.string.maximumNumberOfListsPopup)));
        assertEquals(1, DB2Dal.getLists().size());
    }

    @Test
    public void j22_moveItemsToAnotherList() throws Exception {
        Activity lists = openLists(true);
        // createList ends back on the lists screen, so its menu can be used again to make Beta and
        // open its items.
        createList(lists, "Alpha");
        shadowOf(lists).clickMenuItem(0);
        Activity details = go();
        fill(details, R.id.ListName, "Beta");
        details.findViewById(R.id.OkButton).performClick();
        back();
        Activity items = go();
        Activity search = addBySearch(items);
        add(search, "Milk");
        add(search, "Bread");
        search.findViewById(R.id.BackButton).performClick();
        back();
        items.findViewById(R.id.editButton).performClick();
        ((CheckBox) row(items, "Milk").findViewById(R.id.listitemchecked)).performClick();
        items.findViewById(R.id.moveButton).performClick();
        Activity picker = go();
        ListView rows = picker.findViewById(android.R.id.list);
        // The move picker shows both lists; the test waits until two rows are laid out.
        assertTrue(waitUntil(() -> rows.getChildCount() == 2));
        // Row order is not fixed here, so Alpha's index is found by its text.
        int alpha = texts(rows.getChildAt(0)).contains("Alpha") ? 0 : 1;
        rows.performItemClick(rows.getChildAt(alpha), alpha, 0);
        // The picker's result carries the chosen list's id under "listId".
        assertEquals(list("Alpha").getID(), shadowOf(picker).getResultIntent().getLongExtra("listId", 0));
        handBack(items, picker);
        back();
        // Only the marked Milk moves to Alpha; Bread stays in Beta.
        assertNotNull(DB2Dal.getListItemByName(list("Alpha").getID(), "Milk"));
        assertNull(DB2Dal.getListItemByName(list("Beta").getID(), "Milk"));
        assertNotNull(DB2Dal.getListItemByName(list("Beta").getID(), "Bread"));
    }

    /** Alphabetical, then "Last modified" after an edit: the item edited last comes first. */
    @Test
    public void j23_sortItems() throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the device's clock shows the wall time
        Activity items = listWith(true, "Milk", "Zucchini", "Bread");
        // Choice 1 of the sort dialog stores sort order 1 and shows the items alphabetically.
        sort(items, 1);
        assertEquals(1, DB2Dal.getCurrentList().getItemsSortOrder());
        assertEquals("[Bread, Milk, Zucchini]", shown(items).toString());
        Thread.sleep(1100); // the items' times count seconds
        ListView rows = items.findViewById(android.R.id.list);
        // Tapping Milk's row at its adapter position opens its details screen.
        rows.performItemClick(row(items, "Milk"), rows.getPositionForView(row(items, "Milk")), 0);
        Activity details = go();
        fill(details, R.id.Note, "organic");
        // Leaving by back keeps the note; that edit makes Milk the item modified last, so the
        // "Last modified" choice (3) lists it first.
        details.onBackPressed();
        back();
        sort(items, 3);
        assertEquals("Milk", shown(items).get(0));
    }

    @Test
    public void j23_sortItemsNeedsGold() throws Exception {
        Activity items = listWith("Milk");
        items.findViewById(R.id.editButton).performClick();
        items.findViewById(R.id.sortButton).performClick();
        // listWith defaults to a non-gold user, who meets the gold gate on sort.
        goldGate();
    }

    @Test
    public void j10_createListNeedsGold() throws Exception {
        // A non-gold user; adding a list meets the gold gate and nothing is created.
        Activity lists = openLists(false);
        shadowOf(lists).clickMenuItem(0);
        goldGate();
        assertTrue(DB2Dal.getLists().isEmpty());
    }

    @Test
    public void j11_renameManageReorderAndDeleteLists() throws Exception {
        Activity lists = openLists(true);
        createList(lists, "Alpha");
        createList(lists, "Beta");
        // rename the top row and flip its managed flag
        ListView rows = lists.findViewById(android.R.id.list);
        waitUntil(() -> rows.getChildCount() == 2);
        // The managed flag is read before editing, so the assertion below can expect its flip.
        boolean managed = list("Beta").getIsManaged();
        // The list made last, Beta, shows as the top row.
        assertEquals("Beta", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.editListButton).performClick();
        Activity details = go();
        fill(details, R.id.ListName, "Bread run");
        ((CheckBox) details.findViewById(R.id.allowDelete)).performClick();
        details.findViewById(R.id.OkButton).performClick();
        back();
        // Renaming keeps one list: "Beta" is gone and "Bread run" carries the flipped flag.
        assertNull(list("Beta"));
        assertEquals(!managed, list("Bread run").getIsManaged());
        // order the lists by hand, then move the top row down
        shadowOf(lists).clickMenuItem(2);
        Activity sorting = go();
        sorting.findViewById(R.id.manualLayout).performClick();
        sorting.findViewById(R.id.CancelButton).performClick();
        back();
        // Menu item 1 enters the mode that shows the up and down arrows on each row.
        shadowOf(lists).clickMenuItem(1);
        idle();
        // The top row is "Bread run"; moving it down puts Alpha above it in user order.
        rows.getChildAt(0).findViewById(R.id.ListDownImage).performClick();
        idle();
        assertTrue(list("Alpha").getAbsoluteListUserOrder() < list("Bread run").getAbsoluteListUserOrder());
        // delete a list through its row's context menu
        lists.findViewById(R.id.DoneButton).performClick();
        idle();
        lists.openContextMenu(rows.getChildAt(0));
        // Item 2 of the context menu is delete, confirmed by yes().
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        yes();
        assertNull(list("Alpha"));
        assertEquals(1, DB2Dal.getLists().size());
    }

    @Test
    public void j15_addItemByVoice() throws Exception {
        // Registering a resolver for the speech intent makes a recognizer appear installed, so the
        // search screen starts it for a result.
        Intent speech = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "speech.recognizer";
        recognizer.activityInfo.name = "Recognizer";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(speech, recognizer);
        Activity items = currentList(false);
        Activity search = addBySearch(items);
        SearchFieldControl box = search.findViewById(R.id.searchFieldControl);
        // Button 1 of the field, in depth-first order; with an empty field it starts voice input.
        buttons(box).get(1).performClick();
        Intent asked = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        ArrayList<String> heard = new ArrayList<>();
        heard.add("peanut butter");
        shadowOf(search).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        // The heard phrase is put in the field title-cased: "peanut butter" becomes "Peanut
        // Butter".
        assertEquals("Peanut Butter", box.getText());
        // With text in the field, the same button creates the item.
        buttons(box).get(1).performClick();
        waitUntil(() -> item("Peanut Butter") != null);
        assertNotNull(item("Peanut Butter"));
    }

    @Test
    public void j16_scanBarcodeNeedsGold() throws Exception {
        // A non-gold user's home scanner button opens the search screen, which shows the gold
        // gate.
        newUser("ann", false).findViewById(R.id.homeScannerButton).performClick();
        Activity search = go();
        assertTrue(search instanceof SearchScreen);
        goldGate();
    }

    @Test
    public void j16_j17_scanUnknownBarcodeAndAddProduct() throws Exception {
        Activity items = currentList(true);
        Activity search = addBySearch(items);
        SearchFieldControl box = search.findViewById(R.id.searchFieldControl);
        // Button 0 of the field starts scanning; it first asks for camera permission through an
        // activity for result.
        buttons(box).get(0).performClick();
        Intent permission = shadowOf(search).getNextStartedActivityForResult().intent;
        shadowOf(search).receiveResult(permission, Activity.RESULT_OK, new Intent());
        Intent scanner = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
        // The scanner's answer is a barcode string under "SCAN_RESULT".
        shadowOf(search).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "041234000159"));
        ListView found = search.findViewById(android.R.id.list);
        // position() matches products found by barcode by their looked-up name.
        waitUntil(() -> position(found, "Marinara Sauce 24 oz") >= 0);
        found.performItemClick(null, position(found, "Marinara Sauce 24 oz"), 0);
        idle();
        assertNotNull(item("Marinara Sauce 24 oz"));
    }

    @Test
    public void j16_fromHomeScannerTypedItemOpensTheList() throws Exception {
        // A gold user, so the home scanner goes past the gate.
        newUser("ann", true).findViewById(R.id.homeScannerButton).performClick();
        Activity search = go();
        // no camera allowed: the user types the item instead
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
        add(search, "Birthday Candles");
        // peek leaves the intent in place for go() below.
        Intent opened = shadowOf(app()).peekNextStartedActivity();
        assertTrue("the list opens", opened != null && ListItemsScreen.class.getName().equals(opened.getComponent().getClassName()));
        assertNotNull(row(go(), "Birthday Candles"));
    }

    @Test
    public void j17_lookUpProductOnline() throws Exception {
        Activity search = addBySearch(currentList(false));
        SearchFieldControl box = search.findViewById(R.id.searchFieldControl);
        box.setText("marinara");
        idle();
        // With text in the field, button 0 looks the phrase up online instead of starting the
        // scanner.
        buttons(box).get(0).performClick();
        ListView found = search.findViewById(android.R.id.list);
        assertTrue(waitUntil(() -> position(found, "Marinara Sauce 24 oz") >= 0));
        // a phrase the lookup knows nothing of ends in the "no result" message
        box.setText("zzyzx");
        idle();
        buttons(box).get(0).performClick();
        // The lookup's no-result message must show in the latest dialog.
        String none = search.getString(R.string.messageSearchNoScanResult);
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(none)));
    }

    // ---------------------------------------------------------------- helpers

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    /** Lets posted work run, then starts the activity the app asked for last on top of the current one, as the system would. */
    @SuppressWarnings("unchecked")
    private Activity go() throws Exception {
        // Posted work runs first, so a start asked for by a click is recorded before it is read.
        idle();
        // Takes and consumes the last started intent; an action that started nothing leaves it
        // null and go() fails.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // The screen below is paused before the new one comes up, as in a real lifecycle.
        if (!stack.isEmpty()) stack.peek().pause();
        // setup() drives the new activity through create, start and resume with the same intent
        // the app sent.
        stack.push(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup());
        return stack.peek().get();
    }

    /** Closes the finished screens on top and resumes the one below, as the system would. */
    private Activity back() throws Exception {
        // Posted work runs first so a screen's finish() has landed; then every finishing screen
        // above the bottom one is stopped and destroyed, and the bottom one always stays.
        idle();
        while (stack.size() > 1 && stack.peek().get().isFinishing()) stack.pop().stop().destroy();
        // The now-top screen resumes, which lets it reload what changed while it was covered.
        stack.peek().resume();
        idle();
        return stack.peek().get();
    }

    /** A fresh user's current list with the given items typed in. */
    private Activity listWith(String... names) throws Exception {
        // Defaults to a non-gold user.
        return listWith(false, names);
    }

    private Activity listWith(boolean gold, String... names) throws Exception {
        Activity items = currentList(gold);
        Activity search = addBySearch(items);
        // All items go through the same search screen, one add() each.
        for (String name : names) add(search, name);
        search.findViewById(R.id.BackButton).performClick();
        back();
        return items;
    }

    /** Sort button, the given choice of the sorting dialog, OK. */
    private static void sort(Activity items, int choice) {
        items.findViewById(R.id.sortButton).performClick();
        // The sort button's dialog is the latest one shown.
        AlertDialog sorting = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(sorting).clickOnItem(choice);
        sorting.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The names of the item rows the list shows, in order. */
    private static List<String> shown(Activity items) {
        ListView rows = items.findViewById(android.R.id.list);
        List<String> shown = new ArrayList<>();
        // Walks the adapter rather than children, so rows off the screen count too; headers are
        // skipped because they are not ListItemObj entries.
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            if (rows.getAdapter().getItem(i) instanceof ListItemObj) shown.add(((ListItemObj) rows.getAdapter().getItem(i)).getName());
        return shown;
    }

    private static void check(Activity items, String name) throws Exception {
        ((CheckBox) row(items, name).findViewById(R.id.listitemchecked)).performClick();
        // Returns only once the check is stored.
        waitUntil(() -> item(name).getChecked());
    }

    /** Taps the right ("Yes") button of the confirmation dialog that shows. */
    private static void yes() throws Exception {
        idle();
        // The confirmation dialog's right button is "Yes"; idling after it lets the confirmed work
        // run.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        idle();
    }

    /** The shown cart header row of the items screen. */
    private static View cartHeader(Activity items) throws Exception {
        ListView rows = items.findViewById(android.R.id.list);
        idle();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Only laid-out children are searched; the cart header is the child whose cartHeader
            // part is visible.
            if (rows.getChildAt(i).findViewById(R.id.cartHeader).getVisibility() == View.VISIBLE) return rows.getChildAt(i);
        }
        // On failure the message lists the first visible position, the child count, the shown
        // texts and each adapter entry's view type and item.
        StringBuilder t = new StringBuilder("first " + rows.getFirstVisiblePosition() + " children " + rows.getChildCount() + texts(rows));
        for (int i = 0; i < rows.getAdapter().getCount(); i++) t.append(rows.getAdapter().getItemViewType(i)).append(rows.getAdapter().getItem(i)).append('\n');
        throw new AssertionError("no cart header in " + t);
    }

    private void createList(Activity lists, String name) throws Exception {
        shadowOf(lists).clickMenuItem(0);
        Activity details = go();
        fill(details, R.id.ListName, name);
        details.findViewById(R.id.OkButton).performClick();
        back();
        go().findViewById(R.id.BackButton).performClick();
        back();
    }

    private static ListObj list(String name) {
        // Returns the first list with that exact name, or null if none has it.
        for (ListObj l : DB2Dal.getLists()) if (name.equals(l.getName())) return l;
        return null;
    }

    /** The adapter position of the search screen's catalog or looked-up product row with that name, or -1. */
    private static int position(ListView rows, String name) {
        // A null adapter counts as no rows, so the result is -1.
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            Object o = rows.getAdapter().getItem(i);
            // Barcode products are matched by their looked-up name, others by their catalog name.
            if (o instanceof ProductCatalogItem && name.equals(((ProductCatalogItem) o).isUpcItem()
                    ? ((ProductCatalogItem) o).getUpcItemDetails().getUpcName() : ((ProductCatalogItem) o).getItemName())) return i;
        }
        return -1;
    }

    private static ListItemObj item(String name) {
        // Looks only in the current list; returns whatever the lookup returns for a missing name.
        return DB2Dal.getListItemByName(DB2Dal.getCurrentList().getID(), name);
    }

    /** The shown row of the list screen's item with that name. */
    private static View row(Activity items, String name) throws Exception {
        ListView rows = items.findViewById(android.R.id.list);
        idle();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View r = rows.getChildAt(i);
            // A child is an item row only if its item part is visible, so a header can never
            // match.
            if (r.findViewById(R.id.itemRow).getVisibility() == View.VISIBLE
                    && name.equals(((TextView) r.findViewById(R.id.listitemname)).getText().toString())) return r;
        }
        // The failure message carries the texts shown, to see which rows were laid out.
        throw new AssertionError(name + " not shown in " + texts(rows));
    }

    private Activity openLists(boolean gold) throws Exception {
        // The home screen's lists button starts the lists screen, which go() brings up.
        newUser("ann", gold).findViewById(R.id.homeListsButton).performClick();
        return go();
    }

    private Activity currentList(boolean gold) throws Exception {
        newUser("ann", gold).findViewById(R.id.homeCurrentListButton).performClick();
        return go();
    }

    private Activity addBySearch(Activity items) throws Exception {
        // The items screen's add-by-search button starts the search screen.
        items.findViewById(R.id.AddBySearchButton).performClick();
        return go();
    }

    /** Types the name in the search screen's field and taps its create button. */
    private void add(Activity search, String name) throws Exception {
        SearchFieldControl box = search.findViewById(R.id.searchFieldControl);
        box.setText(name);
        idle();
        if (!box.getText().toString().equals(name)) { // the last word's refresh, still running, cleared the field: type again
            box.setText(name);
            idle();
        }
        // Button 1 is the create button when the field holds text.
        buttons(box).get(1).performClick();
        // The search screen clears its field once it has added the item and rebound its rows.
        waitUntil(() -> box.getText().isEmpty());
    }

    /** Holds a finger on the item's row for a second; returns the context menu's list that pops up (its first row is the title). */
    private static ListView longPress(Activity items, String name) throws Exception {
        ListView rows = items.findViewById(android.R.id.list);
        View row = row(items, name);
        // Presses in the middle of the row.
        float x = rows.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A second of looper time before lifting passes the long-press timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        // The context menu is a popup window whose content view is its ListView.
        assertTrue(shadowOf(app()).getLatestPopupWindow().isShowing());
        return (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
    }

    private static List<String> titles(ListView menu) {
        List<String> out = new ArrayList<>();
        // Only MenuItem entries are kept, which drops the title row.
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (menu.getAdapter().getItem(i) instanceof android.view.MenuItem) out.add(((android.view.MenuItem) menu.getAdapter().getItem(i)).getTitle().toString());
        return out;
    }

    private static List<ImageButton> buttons(View v) {
        List<ImageButton> out = new ArrayList<>();
        // Collects image buttons depth-first, so indices follow their order in the view tree.
        if (v instanceof ImageButton) out.add((ImageButton) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(buttons(((ViewGroup) v).getChildAt(i)));
        return out;
    }
}
