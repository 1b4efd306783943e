package com.VelleLin.Shopper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.view.ViewGroup;

import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.ui.StoresMainScreen;
import com.VelleLin.Shopper.ui.StoresSearchScreen;
import com.VelleLin.Shopper.ui.controls.StoreSearchFieldControl;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StoreJobsTest extends ShopperTestBase {

    @Test
    public void j32_findStores() throws Exception {
        registerOnServer("anna", "secret1", "anna@example.com");
        Activity home = signIn("anna", "secret1");
        Object at = android.app.ActivityThread.currentActivityThread();
        org.robolectric.util.ReflectionHelpers.setField(at, "mSystemContext", app().getBaseContext());
        home.findViewById(R.id.homeStoresButton).performClick();
        TabActivity main = (TabActivity) next();
        Activity cur = main.getCurrentActivity();
        System.out.println("CUR " + cur);
        try { android.view.Window w = main.getLocalActivityManager().startActivity("X", new Intent(main, StoresSearchScreen.class)); System.out.println("W " + w); } catch (Throwable t) { t.printStackTrace(System.out); }
        StoresSearchScreen search = (StoresSearchScreen) main.getLocalActivityManager().getActivity("Search");
        main.getTabHost().setCurrentTab(1);
        search = (StoresSearchScreen) main.getLocalActivityManager().getActivity("Search");
        StoreSearchFieldControl field = search.findViewById(R.id.storeSearchFieldControl);
        field.getEditTextId().setText("FreshWay");
        ViewGroup all = (ViewGroup) field.getChildAt(0);
        System.out.println("children " + all.getChildCount());
        all.getChildAt(1).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog zip = ShadowDialog.getLatestDialog();
        ((EditText) zip.findViewById(R.id.zipCode)).setText("98102");
        zip.findViewById(R.id.right_button).performClick();
        StoresSearchScreen s = search;
        waitUntil(() -> s.getListView().getAdapter() != null && s.getListView().getAdapter().getCount() > 1);
        System.out.println(texts(s.getListView()));
    }
}
