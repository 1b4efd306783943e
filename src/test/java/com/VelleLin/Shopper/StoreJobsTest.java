package com.VelleLin.Shopper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.ui.StoresMainScreen;

import org.junit.Test;

public class StoreJobsTest extends ShopperTestBase {

    @Test
    public void j32_findStores() throws Exception {
        registerOnServer("anna", "secret1", "anna@example.com");
        Activity home = signIn("anna", "secret1");
        System.out.println("HOME " + home);
        home.findViewById(R.id.homeStoresButton).performClick();
        Activity stores = next();
        System.out.println("STORES " + stores);
        waitUntil(() -> false);
        System.out.println(texts(stores.getWindow().getDecorView()));
        System.out.println("NEXT " + shadowOf(app()).peekNextStartedActivity());
    }
}
