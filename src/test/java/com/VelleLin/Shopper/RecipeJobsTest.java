package com.VelleLin.Shopper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TabHost;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.ui.FeaturedRecipesScreen;
import com.VelleLin.Shopper.ui.RecipesScreen;
import com.ValsaRel.common.beans.ListObj;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class RecipeJobsTest extends ShopperTestBase {

    private static final String RECIPE = "{\"listName\":\"Pancakes\",\"listURL\":\"http://recipes.example/pancakes\",\"listType\":16,"
            + "\"itemList\":[{\"itemName\":\"flour\"},{\"itemName\":\"milk\"},{\"itemName\":\"eggs\"}]}";

    /** Robolectric's network infos carry no type name, which a device's always do ("WIFI", "MOBILE"). */
    @Before
    public void nameNetworks() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    @Test
    public void j41_saveFeaturedRecipe() throws Exception {
        registerOnServer("cook", "secret1", "cook@example.com");
        goldOnServer("cook", "secret1");
        Activity home = signIn("cook", "secret1");
        waitUntil(SettingsDal::getIsSubscribedUser);
        home.findViewById(R.id.homeRecipesButton).performClick();
        TabActivity recipes = (TabActivity) next();
        FeaturedRecipesScreen featured = tab(recipes, "Featured Recipes");
        WebView web = featured.findViewById(R.id.FeaturedRecipesWebView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, saveUrl(RECIPE));
        waitUntil(() -> !DB2Dal.getRecipes().isEmpty());
        ListObj saved = DB2Dal.getRecipes().get(0);
        assertEquals("Pancakes", saved.getName());
        assertEquals(3, saved.getListItems().size());
    }

    /** Robolectric's TabHost starts no tab content: starts the tab's activity as TabHost would, inside its host. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T tab(TabActivity host, String tag) throws Exception {
        TabHost tabs = host.findViewById(android.R.id.tabhost);
        Object shadowHost = Shadow.extract(host);
        TabHost fake = ReflectionHelpers.getField(shadowHost, "tabhost");
        if (fake != null && fake != tabs) {
            tabs.setOnTabChangedListener(ReflectionHelpers.getField(Shadow.extract(fake), "listener"));
        }
        ReflectionHelpers.setField(shadowHost, "tabhost", tabs);
        tabs.setCurrentTabByTag(tag);
        Intent intent = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        shadowOf(c.get()).setParent(host);
        return (T) c.setup().get();
    }

    /** The save link a recipe page hands to the WebView. */
    private static String saveUrl(String recipeJson) throws Exception {
        return "myshopperandroidwebapi:version=1&list=" + Base64.encodeToString(recipeJson.getBytes("UTF-8"), Base64.NO_WRAP);
    }

    /** Records a completed Google Play gold purchase for the account on the server (as the store flow would). */
    private void goldOnServer(String user, String pass) throws Exception {
        String login = post("UsersServiceJSON.asmx/Login", "Username=" + user + "&Password=" + pass);
        String token = login.replaceAll(".*\"userToken\":\"([^\"]*)\".*", "$1");
        String receipt = "{\"purchaseState\":0,\"productId\":\"com.vellelin.shopper.android.gold\",\"purchaseToken\":\"t-" + user
                + "\",\"orderId\":\"o-" + user + "\"}";
        post("UsersServiceJSON.asmx/InsertSubscription", "userToken=" + token + "&receiptObject=" + URLEncoder.encode(receipt, "UTF-8"));
    }

    private String post(String path, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(backend.baseUrl() + "/ListsServices/" + path).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(form.getBytes("UTF-8"));
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
