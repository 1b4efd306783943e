package com.VelleLin.Shopper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.ui.HomeScreen;
import com.VelleLin.Shopper.ui.LoginScreen;
import com.VelleLin.Shopper.ui.ShopperExceptionScreen;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AccountJobsTest extends ShopperTestBase {

    @Test
    public void j1_startAndLogInAutomatically() throws Exception {
        registerOnServer("anna", "secret1", "anna@example.com");
        signIn("anna", "secret1");
        shadowOf(app()).clearNextStartedActivities();
        Activity home = crashCheck(launch(HomeScreen.class));
        assertTrue(home instanceof HomeScreen);
        assertEquals("anna", UserInfoDal.getUserInfo().getUserName());
    }

    @Test
    public void j2_createTrialAccount() throws Exception {
        LoginScreen login = launch(LoginScreen.class);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(texts(prompt.getWindow().getDecorView()).contains(login.getString(R.string.messagePromptAutogenerateAccount)));
        prompt.findViewById(R.id.left_button).performClick();
        assertTrue(waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null));
        assertTrue(crashCheck(next()) instanceof HomeScreen);
        assertTrue(UserInfoDal.isTempAccount());
        assertEquals(Boolean.TRUE, serverUser(UserInfoDal.getUserInfo().getUserName(), "auto"));
    }

    @Test
    public void j4_logInWithPassword() throws Exception {
        registerOnServer("anna", "secret1", "anna@example.com");
        Activity home = crashCheck(signIn("anna", "secret1"));
        assertTrue(home instanceof HomeScreen);
        assertEquals("anna@example.com", UserInfoDal.getUserInfo().getEmail());
    }

    @Test
    public void j4_wrongPasswordShowsServerMessage() throws Exception {
        registerOnServer("anna", "secret1", "anna@example.com");
        LoginScreen login = launch(LoginScreen.class);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) login.findViewById(R.id.UserName)).setText("anna");
        ((EditText) login.findViewById(R.id.Password)).setText("wrong");
        login.findViewById(R.id.LoginButton).performClick();
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Wrong user name or password.")));
        assertEquals(null, UserInfoDal.getUserInfo());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void j47_loginRegistersDeviceForPush() throws Exception {
        registerOnServer("anna", "secret1", "anna@example.com");
        signIn("anna", "secret1");
        assertTrue(waitUntil(() -> serverUser("anna", "device") != null));
    }

    /** Parse keeps its set-up in statics, which outlive Robolectric's application between tests. */
    @After
    public void resetParse() throws Exception {
        Field queue = Class.forName("com.parse.Parse").getDeclaredField("eventuallyQueue");
        queue.setAccessible(true);
        queue.set(null, null);
        Method destroy = Class.forName("com.parse.Parse").getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
    }

    private static Activity crashCheck(Activity a) {
        if (a instanceof ShopperExceptionScreen) throw new AssertionError(a.getIntent().getStringExtra("CrashString"));
        return a;
    }

    /** A field of the backend's account of that user name (read for asserts; the backend keeps it package-private). */
    private Object serverUser(String name, String field) {
        try {
            Field users = backend.getClass().getDeclaredField("users");
            users.setAccessible(true);
            Object all = users.get(backend);
            Method byName = all.getClass().getDeclaredMethod("byName", String.class);
            byName.setAccessible(true);
            Object user = byName.invoke(all, name);
            if (user == null) return null;
            Field f = user.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(user);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
