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
        Activity featured = ((TabActivity) recipes).getLocalActivityManager().getCurrentActivity();
        System.out.println("FEATURED " + featured + " " + texts(recipes.getWindow().getDecorView()));
        Intent crash = shadowOf(app()).peekNextStartedActivity();
        System.out.println("NEXT " + crash + (crash == null ? "" : crash.getExtras()));
    }
}
