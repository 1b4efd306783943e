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
import com.VelleLin.Shopper.ui.controls.SearchFieldControl;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;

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
        shareWith(items, "bob@example.com");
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
        registerOnServer("ann", "secret1", "ann@example.com");
        makeGold("ann", "secret1");
        ListItemsScreen items = newList(signIn("ann", "secret1"), "Party");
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
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.editListButton).performClick();
        next().findViewById(R.id.etListOfSubscribers).performClick();
        SeeSubscribersScreen see = (SeeSubscribersScreen) next();
        assertTrue(waitUntil(() -> see.getListAdapter() != null && see.getListAdapter().getCount() == 1));
        see.findViewById(R.id.editButton).performClick();
        see.getListAdapter().getView(0, null, see.getListView()).findViewById(R.id.removeSubscriberButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        assertTrue(waitUntil(see::isFinishing));
        assertFalse(serverLists("bob", "secret2").contains("Party"));
        assertEquals(1, DB2Dal.getLists().firstElement().getSharedState());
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
        call("ListsServices2/ListsServiceJSON.asmx/ProcessShopperListUpdateArrayV2", "args", "{\"userToken\":\"" + ann
                + "\",\"listUpdateArray\":[{\"listUpdateType\":1,\"listId\":0,\"listUuid\":\"-1\",\"name\":\"Party\",\"itemTransactionArray\":[{\"itemTransactionType\":1,\"name\":\"Cake\"}]}]}");
        call("ListsServices2/ListsServiceJSON.asmx/ShareListWithV3", "args",
                "{\"userToken\":\"" + ann + "\",\"listID\":\"1001\",\"users\":[\"bob@example.com\"],\"partnerID\":0}");
        String payload = "{\"alert\":\"ann shared Party with you\",\"objectAction\":1,\"objectType\":1,\"objectId\":1001}";
        android.app.NotificationManager tray = app().getSystemService(android.app.NotificationManager.class);
        push(payload);
        assertEquals(0, shadowOf(tray).size()); // nobody signed in on this device yet
        signIn("bob", "secret2");
        connected();
        push(payload);
        assertTrue(waitUntil(() -> names().contains("[Cake,]")));
        assertEquals("ann shared Party with you", shadowOf(shadowOf(tray).getAllNotifications().get(0)).getContentText().toString());
    }

    /** A push opened from the notification tray (Shopper with com.parse.Data) and a myshopperapp link. */
    @Test
    public void j46_openPushAndDeepLink() throws Exception {
        registerOnServer("ann", "secret1", "ann@example.com");
        signIn("ann", "secret1");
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

    /** Delivers a push as the Parse SDK does. */
    private static void push(String payload) {
        app().sendBroadcast(new android.content.Intent("com.parse.push.intent.RECEIVE").setPackage(app().getPackageName())
                .putExtra("com.parse.Channel", "").putExtra("com.parse.Data", payload));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** On a list's items screen: Share, Share list, type the address, OK; waits until the share is done. */
    private static void shareWith(ListItemsScreen items, String email) throws Exception {
        items.findViewById(R.id.ShareButton).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.share_list).performClick();
        ShareListScreen share = (ShareListScreen) next();
        connected();
        ((EditText) share.findViewById(R.id.Email)).setText(email);
        share.findViewById(R.id.OkButton).performClick();
        assertTrue(waitUntil(share::isFinishing));
    }

    /** Robolectric's network infos carry no type name, which the app's network check reads. */
    private static void connected() throws Exception {
        java.lang.reflect.Field name = android.net.NetworkInfo.class.getDeclaredField("mTypeName");
        name.setAccessible(true);
        for (android.net.NetworkInfo n : app().getSystemService(android.net.ConnectivityManager.class).getAllNetworkInfo())
            name.set(n, n.getType() == android.net.ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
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
        registerOnServer("ann", "secret1", "ann@example.com");
        makeGold("ann", "secret1");
        ListItemsScreen items = newList(home = signIn("ann", "secret1"), name);
        addItem(items, item);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(waitUntil(() -> serverLists("ann", "secret1").contains(item) && names().contains(name + "100")));
        return items;
    }

    /** From HomeScreen: Settings, Account, Log out, then logs in on the login screen that opens; returns HomeScreen. */
    private static Activity relogin(Activity home, String user, String password) throws Exception {
        home.findViewById(R.id.homeSettingsButton).performClick();
        next().findViewById(R.id.settingsAccountCell).performClick();
        next().findViewById(R.id.logoutLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        LoginScreen login = (LoginScreen) next();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) login.findViewById(R.id.UserName)).setText(user);
        ((EditText) login.findViewById(R.id.Password)).setText(password);
        login.findViewById(R.id.LoginButton).performClick();
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return next();
    }

    /** From HomeScreen: My lists, then pull to refresh. */
    private static void refreshLists(Activity home) throws Exception {
        openLists(home).onRefresh();
    }

    private static ListScreen openLists(Activity home) throws Exception {
        home.findViewById(R.id.homeListsButton).performClick();
        connected();
        return (ListScreen) next();
    }

    /** From HomeScreen: My lists, menu Add, type the name, OK; returns the new list's items screen. */
    private ListItemsScreen newList(Activity home, String name) throws Exception {
        home.findViewById(R.id.homeListsButton).performClick();
        lists = (ListScreen) next();
        shadowOf(lists).clickMenuItem(0);
        ListDetailsScreen details = (ListDetailsScreen) next();
        ((EditText) details.findViewById(R.id.ListName)).setText(name);
        details.findViewById(R.id.OkButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListItemsScreen) next();
    }

    /** On a list's items screen: Add by search, type the name, Done on the keyboard. */
    private static void addItem(ListItemsScreen items, String name) throws Exception {
        items.findViewById(R.id.AddBySearchButton).performClick();
        SearchScreen search = (SearchScreen) next();
        EditText box = findEdit((SearchFieldControl) search.findViewById(R.id.searchFieldControl));
        box.setText(name);
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static EditText findEdit(android.view.ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            android.view.View v = g.getChildAt(i);
            if (v instanceof EditText) return (EditText) v;
            if (v instanceof android.view.ViewGroup) { EditText e = findEdit((android.view.ViewGroup) v); if (e != null) return e; }
        }
        return null;
    }

    /** Posts a form to the backend replacement and returns its reply. */
    private String call(String path, String... fields) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2)
                body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            HttpURLConnection http = (HttpURLConnection) new URL(backend.baseUrl() + "/" + path).openConnection();
            http.setDoOutput(true);
            http.getOutputStream().write(body.toString().getBytes("UTF-8"));
            try (InputStream in = http.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                return s.useDelimiter("\\A").next();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private String token(String user, String password) throws Exception {
        return new JSONObject(call("ListsServices/UsersServiceJSON.asmx/Login", "Username", user, "Password", password)).getString("userToken");
    }

    /** All lists the server holds for the user (owned and shared with them), with their items. */
    private String serverLists(String user, String password) {
        try {
            return call("ListsServices2/ListsServiceJSON.asmx/GetShopperListArray", "userToken", token(user, password), "listType", "1", "sharedState", "7");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The user buys gold on the server, as the purchase screen would record it. */
    private void makeGold(String user, String password) throws Exception {
        String receipt = "{\"productId\":\"com.vellelin.shopper.android.gold\",\"purchaseState\":0,\"orderId\":\"o1\",\"purchaseToken\":\"t1\",\"purchaseTime\":" + System.currentTimeMillis() + "}";
        call("ListsServices/UsersServiceJSON.asmx/InsertSubscription", "args", "{\"userToken\":\"" + token(user, password) + "\",\"receiptObject\":" + receipt + "}");
    }
}
