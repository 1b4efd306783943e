package com.VelleLin.Shopper;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.widget.EditText;

import backend.BackendServer;

import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.ui.LoginScreen;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

/** Test support: a fresh app and backend replacement per test, and screen helpers. */
@RunWith(ShopperTestBase.FreshAppRunner.class)
@Config(application = TestShopperApp.class)
public abstract class ShopperTestBase {

    /** Gives each test a sandbox of its own, so the app's static state starts clean as in a new process. */
    public static class FreshAppRunner extends RobolectricTestRunner {
        public FreshAppRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquireClass("process." + method.getName()).build();
        }
    }

    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = ((TestShopperApp) app()).backend;
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : network.getAllNetworkInfo()) { // Robolectric's networks have no type name
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Posts a form to the backend replacement, as another device would; returns the reply. */
    protected String serverCall(String path, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(backend.baseUrl() + "/" + path).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(form.getBytes("UTF-8"));
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Registers an account on the backend replacement, as another device would. */
    protected void registerOnServer(String userName, String password, String email) throws Exception {
        String user = "{\"userName\":\"" + userName + "\",\"password\":\"" + password + "\",\"email\":\"" + email + "\"}";
        serverCall("ListsServices/UsersServiceJSON.asmx/RegisterUser", "user=" + URLEncoder.encode(user, "UTF-8"));
    }

    /** Test code only: the user has paid for gold, so the server holds the subscription the purchase screen would insert. */
    protected void buyGold(String userName, String password) throws Exception {
        String token = new JSONObject(serverCall("ListsServices/UsersServiceJSON.asmx/Login",
                "Username=" + userName + "&Password=" + password)).getString("userToken");
        String receipt = "{\"productId\":\"com.vellelin.shopper.android.gold\",\"purchaseState\":0,\"orderId\":\"o1\","
                + "\"purchaseToken\":\"t1\",\"purchaseTime\":" + System.currentTimeMillis() + "}";
        serverCall("ListsServices/UsersServiceJSON.asmx/InsertSubscription",
                "userToken=" + token + "&receiptObject=" + URLEncoder.encode(receipt, "UTF-8"));
    }

    /** From the launcher on a clean device, logs in on the login screen; returns the screen that opens next. */
    protected Activity signIn(String userName, String password) throws Exception {
        Activity login = launch(LoginScreen.class);
        ((EditText) login.findViewById(R.id.UserName)).setText(userName);
        ((EditText) login.findViewById(R.id.Password)).setText(password);
        login.findViewById(R.id.LoginButton).performClick();
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return next();
    }

    /** Starts the launcher and follows the screens it opens until one of the given class shows. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Class<T> screen) throws Exception {
        Activity current = start(Shopper.class, new Intent(Intent.ACTION_MAIN));
        while (current != null && !screen.isInstance(current)) {
            waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
            current = next();
        }
        return (T) current;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the activity the app asked for last, as the system would, or returns null. */
    @SuppressWarnings("unchecked")
    protected static Activity next() throws Exception {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        return start((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Runs the main looper until the condition holds or ten seconds pass. */
    protected static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The visible texts of a view tree, one per line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }
}
