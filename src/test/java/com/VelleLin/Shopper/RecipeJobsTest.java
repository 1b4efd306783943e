package com.VelleLin.Shopper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;

import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.ui.HomeScreen;
import com.VelleLin.Shopper.ui.RecipesScreen;

import org.junit.Test;

public class RecipeJobsTest extends ShopperTestBase {

    @Test
    public void j41_saveFeaturedRecipe() throws Exception {
        registerOnServer("cook", "secret1", "cook@example.com");
        Activity home = signIn("cook", "secret1");
        System.out.println("HOME " + home);
        home.findViewById(R.id.homeRecipesButton).performClick();
        Activity recipes = next();
        System.out.println("RECIPES " + recipes);
        System.out.println("CUR " + ((TabActivity) recipes).getCurrentActivity() + " tab " + ((TabActivity) recipes).getTabHost().getCurrentTab() + " saved " + ((TabActivity) recipes).getLocalActivityManager().getActivity("Saved Recipes"));
        android.widget.TabHost th = ((TabActivity) recipes).getTabHost();
        System.out.println("TH " + th + " count " + th.getTabWidget().getTabCount() + " same " + (th == recipes.findViewById(android.R.id.tabhost)));
        try { th.setCurrentTab(1); } catch (Throwable t) { t.printStackTrace(System.out); }
        System.out.println("tab now " + th.getCurrentTab());
        System.out.println("SAVED " + ((TabActivity) recipes).getLocalActivityManager().getActivity("Saved Recipes"));
        ((TabActivity) recipes).getTabHost().setCurrentTab(0);
        Activity featured = ((TabActivity) recipes).getLocalActivityManager().getActivity("Featured Recipes");
        waitUntil(() -> false);
        System.out.println("FEATURED " + featured + " " + (featured==null?"":shadowOf((android.webkit.WebView)featured.findViewById(R.id.FeaturedRecipesWebView)).getLastLoadedUrl()) + " " + (featured==null?"":shadowOf((android.webkit.WebView)featured.findViewById(R.id.FeaturedRecipesWebView)).getWebViewClient()) + texts(recipes.getWindow().getDecorView()));
        Intent crash = shadowOf(app()).peekNextStartedActivity();
        System.out.println("NEXT " + crash + (crash == null ? "" : crash.getExtras()));
    }
}
