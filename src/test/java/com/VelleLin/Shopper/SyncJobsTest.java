package com.VelleLin.Shopper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.ListObj;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.ui.ListDetailsScreen;
import com.VelleLin.Shopper.ui.LoginScreen;
import com.VelleLin.Shopper.ui.ShareListScreen;
import com.VelleLin.Shopper.ui.SeeSubscribersScreen;
import com.VelleLin.Shopper.ui.PurchasesScreen;
import com.VelleLin.Shopper.ui.SearchScreen;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.time.Duration;

public class SyncJobsTest extends ShopperTestBase {

    /** The screens ownList went through, still open below the list's items. */
    private Activity home;
    private ListScreen lists;

    @Test
    public void j13_listSyncsAndComesBackAfterLogoutAndLogin() throws Exception {
        ownList("Party", "Cake");
        Activity again = relogin(home, "ann", "secret1");
        assertEquals("", names()); // logging out wiped the device's lists
        refreshLists(again);
        waitUntil(() -> names().contains("[Cake,]"));
        assertEquals("Party1001[Cake,] ", names());
    }

    @Test
    public void j38_shareListWithAnotherUser() throws Exception {
        registerOnServer("bob", "secret2", "bob@example.com");
        ListItemsScreen items = ownList("Party", "Cake");
        handBack(items, shareWith(items, "bob@example.com"));
        // the result names the address it was shared with
        assertTrue(waitUntil(() -> texts(shadowOf(app()).getLatestPopupWindow().getContentView()).contains("bob@example.com")));
        assertTrue(serverLists("bob", "secret2").contains("\"name\":\"Party\""));
        ListScreen lists = openLists(relogin(home, "bob", "secret2"));
        shadowOf(lists).clickMenuItem(3);
        ShadowDialog.getLatestDialog().findViewById(R.id.refreshBtn).performClick();
        waitUntil(() -> names().contains("[Cake,]"));
        assertEquals("Party1001[Cake,] ", names());
        assertEquals(4, DB2Dal.getLists().firstElement().getSharedState());
    }

    @Test
    public void j38_listNotYetOnServerCannotBeShared() throws Exception {
        ListItemsScreen items = newList(newUser("ann", true), "Party");
        items.findViewById(R.id.ShareButton).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.share_list).performClick();
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(items.getString(R.string.errorCannotShareNotSyncList)));
    }

    @Test
    public void j39_removeSubscriber() throws Exception {
        registerOnServer("bob", "secret2", "bob@example.com");
        ListItemsScreen items = ownList("Party", "Cake");
        shareWith(items, "bob@example.com");
        android.widget.ListView rows = lists.getListView();
        open(rows.getAdapter().getView(0, null, rows), R.id.editListButton).findViewById(R.id.etListOfSubscribers).performClick();
        SeeSubscribersScreen see = (SeeSubscribersScreen) next();
        assertTrue(waitUntil(() -> see.getListAdapter() != null && see.getListAdapter().getCount() == 1));
        see.findViewById(R.id.editButton).performClick();
        see.getListAdapter().getView(0, null, see.getListView()).findViewById(R.id.removeSubscriberButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        assertTrue(waitUntil(see::isFinishing));
        assertFalse(serverLists("bob", "secret2").contains("Party"));
        assertEquals(1, DB2Dal.getLists().firstElement().getSharedState());
    }

    /** J39: the background look-up of the people a list is shared with keeps their names on the list, in place of an empty result from before. */
    @Test
    public void j39_subscriberLookUpKeepsTheNames() throws Exception {
        registerOnServer("bob", "secret2", "bob@example.com");
        shareWith(ownList("Party", "Cake"), "bob@example.com");
        party().setListOfSubscribers(new java.util.ArrayList<String>());
        new com.ValsaRel.common.webservice.json.threadcall.GetShareListWithUserArrayThread(com.VelleLin.Shopper.dal.UserInfoDal.getUserInfo().getToken(),
                String.valueOf(party().getRemoteListID()), party().getID()).run();
        assertEquals(java.util.Arrays.asList("bob"), party().getListOfSubscribers());
    }

    /** After the list was deleted on another device, a share error and then an unshare error each show their own text. */
    @Test
    public void j39_eachSharingErrorShowsItsOwnText() throws Exception {
        ListItemsScreen items = ownList("Party", "Cake");
        long remoteId = DB2Dal.getLists().firstElement().getRemoteListID();
        serverCall("ListsServices2/ListsServiceJSON.asmx/ProcessShopperListUpdateArrayV2", "{\"userToken\":\"" + token("ann", "secret1")
                + "\",\"listUpdateArray\":[{\"listUpdateType\":2,\"listId\":" + remoteId + "}]}");
        items.findViewById(R.id.ShareButton).performClick();
        ShareListScreen share = (ShareListScreen) open(shadowOf(app()).getLatestPopupWindow().getContentView(), R.id.share_list);
        fill(share, R.id.Email, "bob@example.com");
        share.findViewById(R.id.OkButton).performClick();
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog().isShowing() && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Error sharing list")));
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        share.findViewById(R.id.UnShareButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog().isShowing() && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The list is not available.")));
    }

    @Test
    public void j40_sendListByEmail() throws Exception {
        ownList("Party", "Cake");
        android.widget.ListView rows = lists.getListView();
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Activity items = next();
        items.findViewById(R.id.ShareButton).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.email_list).performClick();
        android.content.Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());
        android.content.Intent mail = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals(android.content.Intent.ACTION_SEND, mail.getAction());
        assertEquals("Party", mail.getStringExtra(android.content.Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(android.content.Intent.EXTRA_TEXT).toString().contains("Cake"));
    }

    /** The server's push for a list shared with the user: a notification, and the lists sync. */
    @Test
    public void j45_receivePushNotification() throws Exception {
        registerOnServer("ann", "secret1", "ann@example.com");
        registerOnServer("bob", "secret2", "bob@example.com");
        String ann = token("ann", "secret1");
        serverCall("ListsServices2/ListsServiceJSON.asmx/ProcessShopperListUpdateArrayV2", "{\"userToken\":\"" + ann
                + "\",\"listUpdateArray\":[{\"listUpdateType\":1,\"listId\":0,\"listUuid\":\"-1\",\"name\":\"Party\",\"itemTransactionArray\":[{\"itemTransactionType\":1,\"name\":\"Cake\"}]}]}");
        serverCall("ListsServices2/ListsServiceJSON.asmx/ShareListWithV3",
                "{\"userToken\":\"" + ann + "\",\"listID\":\"1001\",\"users\":[\"bob@example.com\"],\"partnerID\":0}");
        String payload = "{\"alert\":\"ann shared Party with you\",\"objectAction\":1,\"objectType\":1,\"objectId\":1001}";
        android.app.NotificationManager tray = app().getSystemService(android.app.NotificationManager.class);
        push(payload);
        assertEquals(0, shadowOf(tray).size()); // nobody signed in on this device yet
        signIn("bob", "secret2");
        push(payload);
        assertTrue(waitUntil(() -> names().contains("[Cake,]")));
        assertEquals("ann shared Party with you", shadowOf(shadowOf(tray).getAllNotifications().get(0)).getContentText().toString());
    }

    /** A push for one list (action 2) names the list by its server id: that list syncs and gets the item another device added. */
    @Test
    public void j45_pushForOneListSyncsThatList() throws Exception {
        ownList("Party", "Cake");
        serverCall("ListsServices2/ListsServiceJSON.asmx/ProcessShopperListUpdateArrayV2", "args=" + URLEncoder.encode("{\"userToken\":\"" + token("ann", "secret1")
                + "\",\"listUpdateArray\":[{\"listUpdateType\":3,\"listId\":" + party().getRemoteListID() + ",\"itemTransactionArray\":[{\"itemTransactionType\":1,\"name\":\"Candles\"}]}]}", "UTF-8"));
        push("{\"alert\":\"Party changed\",\"objectAction\":2,\"objectType\":1,\"objectId\":" + party().getRemoteListID() + "}");
        assertTrue(waitUntil(() -> party().getItemByName("Candles") != null));
    }

    /** A push opened from the notification tray (Shopper with com.parse.Data) and a myshopperapp link. */
    @Test
    public void j46_openPushAndDeepLink() throws Exception {
        newUser("ann", false);
        start(Shopper.class, new android.content.Intent().putExtra("com.parse.Data", "{\"alert\":\"Lists changed\",\"objectAction\":3}"));
        Activity screen = next();
        while (screen != null && !(screen instanceof ListScreen)) {
            waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
            screen = next();
        }
        assertTrue(screen instanceof ListScreen);
        start(com.VelleLin.Shopper.ui.AddToListActivity.class, new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse("myshopperapp://InAppPurchase")));
        assertEquals(PurchasesScreen.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    /** A pdnnetwork:// add-to-list link is kept by AddToListActivity and, when the home screen resumes, puts its item on the list. */
    @Test
    public void j46_pdnAddToListDeepLink() throws Exception {
        Activity home = newUser("ann", false);
        String json = "{\"name\":\"Milk\",\"description\":\"two bottles\",\"banerId\":7,\"zoneId\":\"z1\",\"websiteId\":\"w1\"}";
        android.content.Intent link = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("pdnnetwork://addtolist"))
                .putExtra("val", java.util.Base64.getEncoder().encodeToString(json.getBytes("UTF-8")));
        Activity add = start(com.VelleLin.Shopper.ui.AddToListActivity.class, link);
        assertTrue(add.isFinishing());
        back(home);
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

    /** Pull to refresh on My lists while the device is offline: no sync can start, so the spinner stops at once. */
    @Test
    public void j13_pullToRefreshOfflineStopsSpinner() throws Exception {
        ListScreen lists = openLists(newUser("ann", false));
        for (android.net.NetworkInfo info : ((android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(android.net.NetworkInfo.State.DISCONNECTED);
        }
        android.support.v4.widget.SwipeRefreshLayout pull = lists.findViewById(R.id.swipe_container);
        pull.setRefreshing(true); // what the pull gesture does before it calls onRefresh
        lists.onRefresh();
        idle();
        assertFalse(pull.isRefreshing());
    }

    private static void connectivityChanged() {
        app().sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app().getPackageName()));
        idle();
    }

    private static ListObj party() {
        for (ListObj l : DB2Dal.getLists()) if ("Party".equals(l.getName())) return l;
        return null;
    }

    /** Delivers a push as the Parse SDK does. */
    private static void push(String payload) {
        app().sendBroadcast(new android.content.Intent("com.parse.push.intent.RECEIVE").setPackage(app().getPackageName())
                .putExtra("com.parse.Channel", "").putExtra("com.parse.Data", payload));
        idle();
    }

    /** On a list's items screen: Share, Share list, type the address, OK; waits until the share is done and returns the share screen. */
    private static ShareListScreen shareWith(ListItemsScreen items, String email) throws Exception {
        items.findViewById(R.id.ShareButton).performClick();
        ShareListScreen share = (ShareListScreen) open(shadowOf(app()).getLatestPopupWindow().getContentView(), R.id.share_list);
        fill(share, R.id.Email, email);
        share.findViewById(R.id.OkButton).performClick();
        assertTrue(waitUntil(share::isFinishing));
        return share;
    }

    private static String names() {
        StringBuilder b = new StringBuilder();
        for (ListObj l : DB2Dal.getLists()) {
            b.append(l.getName()).append(l.getRemoteListID()).append('[');
            for (Object i : l.listItems) b.append(((ListItemObj) i).getName()).append(',');
            b.append("] ");
        }
        return b.toString();
    }

    /** ann (gold) signs in, makes a list with one item and waits until the automatic sync has put it on the server. */
    private ListItemsScreen ownList(String name, String item) throws Exception {
        ListItemsScreen items = newList(home = newUser("ann", true), name);
        addItem(items, item);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(waitUntil(() -> serverLists("ann", "secret1").contains(item) && names().contains(name + "100")));
        return items;
    }

    /** From HomeScreen: Settings, Account, Log out, then logs in on the login screen that opens; returns HomeScreen. */
    private static Activity relogin(Activity home, String user, String password) throws Exception {
        open(home, R.id.homeSettingsButton).findViewById(R.id.settingsAccountCell).performClick();
        next().findViewById(R.id.logoutLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        LoginScreen login = (LoginScreen) next();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        return logIn(login, user, password);
    }

    /** From HomeScreen: My lists, then pull to refresh. */
    private static void refreshLists(Activity home) throws Exception {
        openLists(home).onRefresh();
    }

    private static ListScreen openLists(Activity home) throws Exception {
        return (ListScreen) open(home, R.id.homeListsButton);
    }

    /** From HomeScreen: My lists, menu Add, type the name, OK; returns the new list's items screen. */
    private ListItemsScreen newList(Activity home, String name) throws Exception {
        lists = (ListScreen) open(home, R.id.homeListsButton);
        shadowOf(lists).clickMenuItem(0);
        ListDetailsScreen details = (ListDetailsScreen) next();
        fill(details, R.id.ListName, name);
        details.findViewById(R.id.OkButton).performClick();
        idle();
        return (ListItemsScreen) next();
    }

    /** On a list's items screen: Add by search, type the name, Done on the keyboard. */
    private static void addItem(ListItemsScreen items, String name) throws Exception {
        SearchScreen search = (SearchScreen) open(items, R.id.AddBySearchButton);
        EditText box = editText(search.findViewById(R.id.searchFieldControl));
        box.setText(name);
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** All lists the server holds for the user (owned and shared with them), with their items. */
    private String serverLists(String user, String password) {
        return serverCall("ListsServices2/ListsServiceJSON.asmx/GetShopperListArray", "userToken=" + token(user, password) + "&listType=1&sharedState=7");
    }
}
