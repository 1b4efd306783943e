/*
 * Static helpers that open app screens through explicit intents, passing origin flags such as
 * isFromNotification or isFromHomeScreen as bundle extras for the target screens to read. Most
 * record an analytics event before starting the activity. startPurchaseIntent and
 * showListItemsScreen let exceptions from startActivity propagate; the others catch them and log
 * or print them.
 */
package com.VelleLin.Shopper.managers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.VelleLin.Shopper.ListItemsScreen;
import com.VelleLin.Shopper.ListScreen;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.ui.PurchasesScreen;
import com.VelleLin.Shopper.ui.RecipesScreen;
import com.VelleLin.Shopper.ui.ShopperWebPage;
import com.VelleLin.Shopper.ui.StoresMainScreen;
import com.ValsaRel.common.commonUtils.Logger;
import com.flurry.android.FlurryAgent;

public class LaunchManager {

    public static void startPurchaseIntent(Context context){
        // A null context does nothing and logs no event; the other helpers have no such check.
        if (context != null) {
            FlurryAgent.onEvent("OPEN_PURCHASES_SCREEN");
            Intent intent = new Intent();
            intent.setClass(context, PurchasesScreen.class);
            context.startActivity(intent);
        }
    }

    public static void showListItemsScreen(Context context, long listId, boolean isFromNotification) {
        // Delegates with isFromHomeScreen false.
        showListItemsScreen(context, listId, isFromNotification, false);
    }

    public static void showListItemsScreen(Context context, long listId, boolean isFromNotification, boolean isFromHomeScreen) {
        FlurryAgent.onEvent("GO_INTO_LIST");
        Intent intent = new Intent();
        intent.setClass(context, ListItemsScreen.class);
        Bundle bundle = new Bundle();
        bundle.putLong("selectedList", listId);
        bundle.putBoolean("isFromHomeScreen", isFromHomeScreen);
        // isFromNotification is put only when true, so the key is absent rather than false
        // otherwise; isFromHomeScreen is always put.
        if (isFromNotification) {
            bundle.putBoolean("isFromNotification", true);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Navigate to Lists screen.
     *
     * @param context
     * @param isFromNotification - opened from a notification.
     */
    public static void showListScreen(Context context, boolean isFromNotification){
        try{
            FlurryAgent.onEvent("GO_TO_LOL_SCREEN");
            Intent intent = new Intent();
            intent.setClass(context, ListScreen.class);
            if (isFromNotification) {//mark the screen as opened from a notification
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFromNotification", true);
                intent.putExtras(bundle);
            }
            context.startActivity(intent);
        }catch(Exception e){
            Logger.log("LaunchManager.showListScreen Exception" + e.getMessage(), 1);
        }
    }

    /**
     * Navigate to Stores screen.
     *
     * @param context
     * @param isFromNotification - not used.
     */
    public static void showStoresScreen(Context context, boolean isFromNotification){
        try{
            Intent intent = new Intent();
            intent.setClass(context, StoresMainScreen.class);
            context.startActivity(intent);
        }catch(Exception e){
            Logger.log("LaunchManager.showStoresScreen Exception" + e.getMessage(), 1);
        }
    }

    /**
     * Delegates with isFromHomeScreen false.
     */
    public static void showRecipesScreen(Context context, boolean isLastRecipe){
        showRecipesScreen(context,isLastRecipe,false);
    }

    /**
     * Navigate to Recipes screen.
     *
     * @param context
     * @param isLastRecipe - open the last viewed recipe.
     * @param isFromHomeScreen - opened from the home screen.
     */
    public static void showRecipesScreen(Context context, boolean isLastRecipe, boolean isFromHomeScreen){
        // The stored URL is read outside the try, so an exception from SettingsDal escapes this
        // method.
        String lastRecipeUrl = SettingsDal.getLastRecipeUrl();
        // All three must hold: a null or empty stored URL, or isLastRecipe false, gives false.
        // E.g. a non-empty URL with isLastRecipe true gives true; the same URL with isLastRecipe
        // false gives false.
        boolean hasLastRecipeUrl = lastRecipeUrl != null && lastRecipeUrl.length() > 0 && isLastRecipe;
        try {
            Intent intent = new Intent();
            intent.setClass(context, RecipesScreen.class);
            //pass bundle to recipes screen
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFromHomeScreen", isFromHomeScreen);
            bundle.putBoolean("isLastRecipe", isLastRecipe);
            bundle.putBoolean("hasLastRecipeUrl", hasLastRecipeUrl);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }catch(Exception e){
            Logger.log("LaunchManager.showRecipesScreen Exception" + e.getMessage(), 1);
        }


    }

    public static void showNotificationWebScreen(Context context, String url) {
        // The event is logged before the URL check, so it is recorded even when a null or empty
        // URL opens nothing.
        FlurryAgent.onEvent("GO_TO_NOTIFICATION_WEB_SCREEN");
        if (url != null && url.length() != 0) {
            try {
                Intent intent = new Intent();
                intent.setClass(context, ShopperWebPage.class);
                //pass bundle to web page screen
                Bundle bundle = new Bundle();
                bundle.putInt("webPage", 12);
                bundle.putString("notificationUrl", url);
                intent.putExtras(bundle);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showCustomScreen(Context context, String screen) {
        // Uses the same event name as showNotificationWebScreen.
        FlurryAgent.onEvent("GO_TO_NOTIFICATION_WEB_SCREEN");
        if (screen != null && screen.length() != 0) {
            try {
                Intent intent = new Intent();
                 // screen must be a fully qualified activity class name; an unknown name throws
                 // ClassNotFoundException, which is printed, and no screen opens. No extras are
                 // passed.
                 Class<?> clz =
                        Class.forName(screen);
                intent.setClass(context, clz);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
