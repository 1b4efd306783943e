package com.VelleLin.Shopper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.VelleLin.Shopper.light.R;

import org.junit.Test;

public class SyncJobsTest extends ShopperTestBase {

    @Test
    public void explore() throws Exception {
        registerOnServer("ann", "secret1", "ann@example.com");
        Activity home = signIn("ann", "secret1");
        System.out.println("HOME " + home);
        home.findViewById(R.id.homeListsButton).performClick();
        Activity lists = next();
        System.out.println("LISTS " + lists + "\n" + texts(lists.getWindow().getDecorView()));
    }
}
