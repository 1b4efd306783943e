package com.VelleLin.Shopper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.webkit.WebView;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.ui.FeaturedRecipesScreen;
import com.VelleLin.Shopper.store.ListStore;
import com.VelleLin.Shopper.ui.LoginSelectionScreen;
import com.VelleLin.Shopper.ui.TwitterScreen;
import com.facebook.AccessToken;
import com.VelleLin.Shopper.ui.SavedRecipesScreen;
import com.VelleLin.Shopper.ui.controls.RecipeSearchFieldControl;
import com.ValsaRel.common.beans.ListObj;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecipeJobsTest extends ShopperTestBase {

    @Test
    public void j41_saveFeaturedRecipe() throws Exception {
        TabActivity recipes = recipesAsGold();
        // the featured page lists the backend's featured recipes only
        String page = page(save(recipes, "Pancakes"));
        assertTrue(page.contains(">Waffles<") && !page.contains(">Guacamole<"));
        ListObj saved = DB2Dal.getRecipes().get(0);
        assertEquals("Pancakes", saved.getName());
        assertEquals(4, saved.getListItems().size());
        // My Recipes shows it with its preview: cuisine, time and source
        ListView list = ((SavedRecipesScreen) tab(recipes, "Saved Recipes")).getListView();
        assertTrue(waitUntil(() -> texts(list.getAdapter().getView(0, null, list)).contains("Cuisine: American")));
        String row = texts(list.getAdapter().getView(0, null, list));
        assertTrue(row.contains("Time: 25 min") && row.contains("Source: recipes.example"));
    }

    @Test
    public void j41_sameRecipeTwiceOrBrokenLinkAddsNothing() throws Exception {
        TabActivity recipes = recipesAsGold();
        WebView web = save(recipes, "Pancakes");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(web, "Pancakes"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "myshopperandroidwebapi:version=1&list=bm90IGpzb24=");
        idle();
        assertEquals(1, ListStore.getLists(app(), 16).size());
    }

    @Test
    public void j41_withoutGold_saveShowsGoldPopup() throws Exception {
        FeaturedRecipesScreen featured = tab(open(newUser("cook", false), R.id.homeRecipesButton), "Featured Recipes");
        WebView web = featured.findViewById(R.id.FeaturedRecipesWebView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(web, "Pancakes"));
        goldGate();
        assertEquals(0, ListStore.getLists(app(), 16).size());
    }

    @Test
    public void j42_searchSortDeleteRefreshMyRecipes() throws Exception {
        TabActivity recipes = recipesAsGold();
        // the app uploads a saved recipe ten seconds after the change
        save(recipes, "Pancakes");
        uploaded("Pancakes");
        save(recipes, "Waffles");
        uploaded("Waffles");
        SavedRecipesScreen saved = tab(recipes, "Saved Recipes");
        ListView list = saved.getListView();
        assertEquals(2, list.getAdapter().getCount());
        // search: the name or an ingredient matches
        ((RecipeSearchFieldControl) saved.findViewById(R.id.recipesSearchFieldControl)).getEditText().setText("butter");
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("Waffles", ((ListObj) list.getAdapter().getItem(0)).getName());
        // its search button searches the backend's recipes: the Search tab shows only those holding the word
        RecipeSearchFieldControl field = saved.findViewById(R.id.recipesSearchFieldControl);
        shadowOf(saved).setCurrentFocus(field.getEditText()); // the field the user typed in
        ((ViewGroup) field.getChildAt(0)).getChildAt(0).performClick();
        String found = page(tab(recipes, "Search").findViewById(R.id.SearchRecipeWebView));
        assertTrue(found.contains(">Butter Cookies<") && found.contains(">Waffles<") && !found.contains(">Pancakes<"));
        ((RecipeSearchFieldControl) saved.findViewById(R.id.recipesSearchFieldControl)).getEditText().setText("");
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // Refresh reloads them from the server, with the server's times
        refresh(saved);
        assertTrue(waitUntil(() -> DB2Dal.getRecipes().stream().allMatch(r -> r.getLastModified() > 0)));
        // sort: alphabetic is the default; choose last modified (the server's time after the refresh) on the sort screen
        shadowOf(saved).clickMenuItem(4);
        Activity sort = next();
        sort.findViewById(R.id.recipesLastModifiedLayout).performClick();
        sort.findViewById(R.id.CancelButton).performClick();
        waitUntil(() -> "Waffles".equals(((ListObj) list.getAdapter().getItem(0)).getName()));
        assertEquals("Waffles", ((ListObj) list.getAdapter().getItem(0)).getName());
        // delete through the row's context menu
        saved.onContextItemSelected(new RoboMenuItem(0) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(list, 1, 0);
            }
        });
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Waffles", ListStore.getLists(app(), 16).get(0).getName());
        assertEquals(1, ListStore.getLists(app(), 16).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(waitUntil(() -> !serverRecipes().contains("Pancakes")));
        assertTrue(serverRecipes().contains("Waffles"));
    }

    @Test
    public void j42_withoutGold_sortShowsGoldPopup() throws Exception {
        SavedRecipesScreen saved = tab(open(newUser("cook", false), R.id.homeRecipesButton), "Saved Recipes");
        shadowOf(saved).clickMenuItem(4);
        assertNull(shadowOf(app()).peekNextStartedActivity());
        goldPopup();
    }

    @Test
    public void j43_addIngredientsToList() throws Exception {
        TabActivity recipes = recipesAsGold();
        save(recipes, "Pancakes");
        SavedRecipesScreen saved = tab(recipes, "Saved Recipes");
        addIngredients(saved);
        ListObj current = DB2Dal.getCurrentList();
        assertNotNull(current.getItemByName("Flour"));
        assertNotNull(current.getItemByName("Eggs"));
        int rows = current.getListItems().size();
        // the same ingredients again merge into the rows already on the list
        addIngredients(saved);
        assertEquals(rows, DB2Dal.getCurrentList().getListItems().size());
    }

    /** The first recipe's add-ingredients icon, then OK on the ingredients screen (all ticked, current list). */
    private static void addIngredients(SavedRecipesScreen saved) throws Exception {
        ListView list = saved.getListView();
        Activity ingredients = open(list.getAdapter().getView(0, null, list), R.id.icon);
        ListView rows = ((android.app.ListActivity) ingredients).getListView();
        assertEquals("Flour\n", texts(rows.getAdapter().getView(0, null, rows))); // no placeholder text on the row
        ingredients.findViewById(R.id.OkButton).performClick();
        assertTrue(ingredients.isFinishing());
        idle();
    }

    @Test
    public void j54_friendsNeedFacebookLogin() throws Exception {
        Activity selection = open(newUser("cook", false), R.id.homeFriendsButton);
        assertTrue(selection instanceof LoginSelectionScreen);
        assertEquals(View.GONE, selection.findViewById(R.id.btnUseEmailReg).getVisibility());
        // the Facebook stand-in issues no token: the login ends cancelled and the friends screen stays closed
        selection.findViewById(R.id.ibFacebookLogin).performClick();
        idle();
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(shadowOf(app()).peekNextStartedActivity());
        assertFalse(selection.isFinishing());
    }

    /**
     * TwitterScreen has no starter in the app; with no Twitter server reachable the sign-in ends on its error toast.
     * Android refuses network calls on the main thread, so the run does too.
     */
    @Test
    public void j62_twitterSignInWithoutServerShowsError() throws Exception {
        ProxySelector system = noNetworkOnMainThread();
        try {
            Activity twitter = start(TwitterScreen.class, new Intent());
            assertTrue(waitUntil(() -> "Twitter Login error, try again later".equals(ShadowToast.getTextOfLatestToast())));
            assertTrue(twitter.getSharedPreferences("twitterPrefs", Context.MODE_PRIVATE).getAll().isEmpty());
            twitter.findViewById(R.id.CancelButton).performClick();
            assertTrue(twitter.isFinishing());
        } finally {
            ProxySelector.setDefault(system);
        }
    }

    /** Twitter's OAuth reply (here: the user denied access) comes back to callback:/// through TwitterScreen's intent filter and closes it. */
    @Test
    public void j62_oauthReplyReachesTwitterScreen() throws Exception {
        Activity twitter = start(TwitterScreen.class, new Intent());
        Intent reply = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("callback:///?denied=x")).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(TwitterScreen.class.getName(), app().getPackageManager().resolveActivity(reply, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(twitter, reply);
        assertTrue(twitter.isFinishing());
    }

    /** With Twitter's OAuth answered (a stand-in on a local port), the user signs in: the access token is saved and the screen closes. */
    @Test
    public void j62_twitterSignInSavesAccessToken() throws Exception {
        HttpServer twitter = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        twitter.createContext("/oauth/", exchange -> {
            byte[] reply = (exchange.getRequestURI().getPath().endsWith("request_token") ? "oauth_token=rt&oauth_token_secret=rs"
                    : "oauth_token=7-at&oauth_token_secret=as&user_id=7&screen_name=cook").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        twitter.start();
        String[] urls = {"twitter4j.oauth.requestTokenURL", "request_token", "twitter4j.oauth.accessTokenURL", "access_token",
                "twitter4j.oauth.authenticationURL", "authenticate"};
        for (int i = 0; i < urls.length; i += 2) {
            System.setProperty(urls[i], "http://127.0.0.1:" + twitter.getAddress().getPort() + "/oauth/" + urls[i + 1]);
        }
        ProxySelector system = noNetworkOnMainThread();
        try {
            Activity screen = start(TwitterScreen.class, new Intent());
            assertTrue(waitUntil(() -> screen.findViewById(R.id.CancelButton) == null)); // the sign-in page replaced the layout
            Intent reply = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("callback:///?oauth_token=rt&oauth_verifier=v"));
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(screen, reply);
            assertTrue(waitUntil(screen::isFinishing));
            assertEquals("as", screen.getSharedPreferences("twitterPrefs", Context.MODE_PRIVATE).getString("accessTokenSecret", null));
        } finally {
            ProxySelector.setDefault(system);
            for (int i = 0; i < urls.length; i += 2) {
                System.clearProperty(urls[i]);
            }
            twitter.stop(0);
        }
    }

    /**
     * Makes a network connection from the main thread throw NetworkOnMainThreadException, as Android does and the JVM
     * under Robolectric does not (every HTTP connection without a proxy of its own asks the default ProxySelector).
     * Returns the selector it replaced, to be set back.
     */
    private static ProxySelector noNetworkOnMainThread() {
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (Looper.getMainLooper().isCurrentThread()) {
                    throw new NetworkOnMainThreadException();
                }
                return system.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                system.connectFailed(uri, address, e);
            }
        });
        return system;
    }

    /** Menu Refresh, then the dialog's refresh button. */
    private static void refresh(Activity saved) {
        shadowOf(saved).clickMenuItem(5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.refreshBtn).getVisibility());
        dialog.findViewById(R.id.refreshBtn).performClick();
    }

    /** A gold user signs in and opens Recipes from the home screen. */
    private TabActivity recipesAsGold() throws Exception {
        Activity home = newUser("cook", true);
        assertTrue(waitUntil(SettingsDal::getIsSubscribedUser));
        return (TabActivity) open(home, R.id.homeRecipesButton);
    }

    /** On the featured tab, follows the save link of the named recipe on its page; returns the tab's web view. */
    private WebView save(TabActivity recipes, String name) throws Exception {
        FeaturedRecipesScreen featured = tab(recipes, "Featured Recipes");
        WebView web = featured.findViewById(R.id.FeaturedRecipesWebView);
        int before = ListStore.getLists(app(), 16).size();
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(web, name)));
        assertTrue(waitUntil(() -> DB2Dal.getRecipes().size() > before));
        return web;
    }

    private void uploaded(String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(waitUntil(() -> serverRecipes().contains(name)));
    }

    private String serverRecipes() {
        return serverCall("ListsServices/ListsServiceJSON.asmx/GetShopperListInfoArray", "userToken=" + token("cook", "secret1") + "&listType=16");
    }

    /** The page the web view was pointed at, fetched from the backend replacement (Robolectric's WebView loads nothing). */
    private static String page(WebView web) throws Exception {
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** The save link of the named recipe on the web view's page, which the WebView hands to its client when tapped. */
    private static String link(WebView web, String name) throws Exception {
        Matcher m = Pattern.compile(">" + name + "</a>.*?href=\"(myshopperandroidwebapi:[^\"]+)\"", Pattern.DOTALL).matcher(page(web));
        assertTrue(m.find());
        return m.group(1);
    }
}
