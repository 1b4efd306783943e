package com.VelleLin.Shopper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.VelleLin.Shopper.ui.HomeScreen;
import com.VelleLin.Shopper.ui.ShopperExceptionScreen;

import org.junit.Test;

public class AccountJobsTest extends ShopperTestBase {

    @Test
    public void j4_loginWithPassword() throws Exception {
        registerOnServer("anna", "secret1", "anna@example.com");
        Activity home = crashCheck(signIn("anna", "secret1"));
        assertTrue(String.valueOf(home), home instanceof HomeScreen);
    }

    private static Activity crashCheck(Activity a) {
        if (a instanceof ShopperExceptionScreen) throw new AssertionError(a.getIntent().getStringExtra("CrashString"));
        return a;
    }
}
