package com.VelleLin.Shopper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.ui.HomeScreen;
import com.VelleLin.Shopper.ui.LoginSelectionScreen;
import com.VelleLin.Shopper.ui.RecipesScreen;
import com.VelleLin.Shopper.ui.SearchScreen;
import com.VelleLin.Shopper.ui.SettingsScreen;
import com.VelleLin.Shopper.ui.StoresMainScreen;

import org.junit.Test;

public class SettingsJobsTest extends ShopperTestBase {

    private Activity home() throws Exception {
        registerOnServer("sam", "secret1", "sam@example.com");
        Activity home = signIn("sam", "secret1");
        assertTrue(String.valueOf(home), home instanceof HomeScreen);
        waitUntil(() -> true);
        shadowOf(app()).clearNextStartedActivities();
        return home;
    }

    /** Clicks the view and opens the screen the app asks for; fails unless it is of the given class. */
    private Activity open(Activity from, int viewId, Class<?> screen) throws Exception {
        from.findViewById(viewId).performClick();
        Intent intent = shadowOf(app()).peekNextStartedActivity();
        assertNotNull("nothing started by " + from.getResources().getResourceEntryName(viewId), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity opened = next();
        waitUntil(() -> true);
        return opened;
    }

    @Test
    public void homeScreen_eachButtonOpensItsScreen() throws Exception {
        Activity home = home();
        open(home, R.id.homeListsButton, ListScreen.class);
        open(home, R.id.homeCurrentListButton, ListItemsScreen.class);
        open(home, R.id.homeRecipesButton, RecipesScreen.class);
        open(home, R.id.homeStoresButton, StoresMainScreen.class);
        open(home, R.id.homeFriendsButton, LoginSelectionScreen.class);
        open(home, R.id.homeScannerButton, SearchScreen.class);
        open(home, R.id.homeSnap2AddButton, SearchScreen.class);
        open(home, R.id.homeSettingsButton, SettingsScreen.class);
    }
}
