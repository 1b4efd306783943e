package com.VelleLin.Shopper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.ui.HomeScreen;

import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ListJobsTest extends ShopperTestBase {

    @Test
    public void j10_createList() throws Exception {
        Activity lists = openLists(true);
        System.out.println("GOLD " + SettingsDal.getIsGrandfathered2OrPremiumCareUser());
        System.out.println("LISTS " + DB2Dal.getLists());
        shadowOf(lists).clickMenuItem(0);
        Activity details = next();
        System.out.println("DETAILS " + details + "\n" + texts(details.getWindow().getDecorView()));
        ((EditText) details.findViewById(R.id.ListName)).setText("Party");
        details.findViewById(R.id.OkButton).performClick();
        android.content.Intent in = shadowOf(app()).getNextStartedActivity();
        Activity items = org.robolectric.Robolectric.buildActivity(ListItemsScreen.class, in).create().start().postCreate(null).resume().get();
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) items.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) System.out.println("CHILD " + root.getChildAt(i) + " " + root.getChildAt(i).getLayoutParams());
        System.out.println("ITEMS " + items + "\n" + texts(items.getWindow().getDecorView()));
        System.out.println("LISTS " + DB2Dal.getLists());
    }

    private Activity openLists(boolean gold) throws Exception {
        registerOnServer("ann", "secret1", "ann@example.com");
        if (gold) {
            String token = post("UsersService", "Login", "Username=ann&Password=secret1").replaceAll(".*\"userToken\":\"([^\"]*)\".*", "$1");
            String receipt = "{\"productId\":\"subscription.myshopperapp.GoldMember\",\"purchaseState\":0,\"orderId\":\"o1\",\"purchaseToken\":\"t1\",\"purchaseTime\":" + System.currentTimeMillis() + "}";
            post("UsersService", "InsertSubscription", "userToken=" + token + "&receiptObject=" + URLEncoder.encode(receipt, "UTF-8"));
        }
        Activity home = signIn("ann", "secret1");
        home.findViewById(R.id.homeListsButton).performClick();
        return next();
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
