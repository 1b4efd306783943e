package com.VelleLin.Shopper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.ui.ListDetailsScreen;
import com.VelleLin.Shopper.ui.SearchScreen;
import com.VelleLin.Shopper.ui.controls.SearchFieldControl;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;

public class SyncJobsTest extends ShopperTestBase {

    @Test
    public void explore() throws Exception {
        ShadowLog.stream = System.out;
        registerOnServer("ann", "secret1", "ann@example.com");
        makeGold("ann", "secret1");
        Activity home = signIn("ann", "secret1");
        System.out.println("HOME " + home + " gold=" + SettingsDal.getIsGrandfathered2OrPremiumCareUser());
        home.findViewById(R.id.homeListsButton).performClick();
        ListScreen lists = (ListScreen) next();
        shadowOf(lists).clickMenuItem(0);
        ListDetailsScreen details = (ListDetailsScreen) next();
        ((EditText) details.findViewById(R.id.ListName)).setText("Party");
        details.findViewById(R.id.OkButton).performClick();
        Activity items = next();
        System.out.println("ITEMS " + items + "\n" + texts(items.getWindow().getDecorView()));
        items.findViewById(R.id.AddBySearchButton).performClick();
        SearchScreen search = (SearchScreen) next();
        EditText box = findEdit((SearchFieldControl) search.findViewById(R.id.searchFieldControl));
        box.setText("Cake");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitUntil(() -> serverLists("ann", "secret1").contains("Cake"));
        System.out.println("SERVER " + serverLists("ann", "secret1"));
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
