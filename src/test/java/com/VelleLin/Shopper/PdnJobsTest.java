package com.VelleLin.Shopper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ValsaRel.common.beans.enums.UserStateType;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.light.R;

import org.junit.Test;

public class PdnJobsTest extends ShopperTestBase {
    static void dump(android.view.View v, String ind) {
        if (v.getParent() instanceof android.widget.LinearLayout && v.getLayoutParams() != null && !(v.getLayoutParams() instanceof android.widget.LinearLayout.LayoutParams))
            System.out.println("BAD " + ind + v + " id=" + v.getId() + " parent=" + v.getParent());
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + " ");
    }

    @Test
    public void explore() throws Exception {
        registerOnServer("ann", "secret1", "ann@example.com");
        Activity home = signIn("ann", "secret1");
        System.out.println("HOME " + home);
        SettingsDal.setUserStateType(UserStateType.UserStateGold);
        home.findViewById(R.id.homeCurrentListButton).performClick();
        Intent li = shadowOf(app()).getNextStartedActivity();
        Activity list = org.robolectric.Robolectric.buildActivity(ListItemsScreen.class, li).create().start().resume().get();
        dump(list.getWindow().getDecorView(), "");
        System.out.println("LIST " + list + "\n" + texts(list.getWindow().getDecorView()));
        list.findViewById(R.id.ScannerButton).performClick();
        Activity search = next();
        System.out.println("SEARCH " + search);
        Intent perm = shadowOf(search).getNextStartedActivityForResult().intent;
        System.out.println("PERM " + perm);
        search.sendBroadcast(new Intent(String.valueOf(7123243849965210719L)));
        waitUntil(() -> false == true);
        Intent cam = shadowOf(search).peekNextStartedActivity();
        System.out.println("CAM " + cam);
    }
}
