package com.VelleLin.Shopper;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.ui.LoginScreen;

import org.junit.Test;

public class StartTest extends ShopperTestBase {

    /** On a clean device with no account, the launcher finishes and the login screen shows its fields. */
    @Test
    public void launcherReachesLoginScreen() throws Exception {
        Activity login = launch(LoginScreen.class);
        assertTrue(login instanceof LoginScreen);
        assertTrue(login.findViewById(R.id.UserName) instanceof EditText);
        assertTrue(texts(login.getWindow().getDecorView()).contains(login.getString(R.string.userNameText)));
    }
}
