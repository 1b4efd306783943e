package com.VelleLin.Shopper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.VelleLin.Shopper.light.R;

import org.junit.Test;

public class ItemJobsTest extends ShopperTestBase {

    @Test
    public void explore() throws Exception {
        registerOnServer("ann", "secret1", "ann@example.com");
        Activity home = signIn("ann", "secret1");
        System.out.println("HOME " + home);
        home.findViewById(R.id.homeCurrentListButton).performClick();
        Activity a = next();
        System.out.println("NEXT " + a + "\n" + texts(a.getWindow().getDecorView()));
        a.findViewById(R.id.AddByAislesButton).performClick();
        Activity c = next();
        waitUntil(() -> false);
        System.out.println("CAT " + c + "\n" + texts(c.getWindow().getDecorView()));
    }
}
