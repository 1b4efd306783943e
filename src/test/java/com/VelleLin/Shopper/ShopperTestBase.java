package com.VelleLin.Shopper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import android.widget.EditText;

import backend.BackendServer;

import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.ui.LoginScreen;
import com.VelleLin.Shopper.ui.PurchasesScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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

    /**
     * The device's media store, which Robolectric lacks: it keeps the pictures put into it as files, numbered from 1.
     * A test installs it with Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).
     */
    public static class MediaStoreProvider extends ContentProvider {
        private int pictures;

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, ++pictures); }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 1; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(picture(uri), ParcelFileDescriptor.parseMode(mode));
        }

        private File picture(Uri uri) {
            return new File(getContext().getCacheDir(), "picture" + uri.getLastPathSegment());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < row.length; i++) {
                row[i] = projection[i].equals(MediaStore.Images.Media.DATA) ? picture(uri).getPath()
                        : projection[i].equals(MediaStore.Images.Media._ID) ? uri.getLastPathSegment() : 0;
            }
            rows.addRow(row);
            return rows;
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
    protected String serverCall(String path, String form) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(backend.baseUrl() + "/" + path).openConnection();
            http.setDoOutput(true);
            http.getOutputStream().write(form.getBytes("UTF-8"));
            try (InputStream in = http.getInputStream()) {
                return new String(in.readAllBytes(), "UTF-8");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Logs the user in on the backend replacement, as another device would; returns the user token. */
    protected String token(String userName, String password) {
        return serverCall("ListsServices/UsersServiceJSON.asmx/Login", "Username=" + userName + "&Password=" + password)
                .replaceAll(".*\"userToken\":\"([^\"]*)\".*", "$1");
    }

    /** A field of the backend's account of that user name, or null without one (read for asserts; the backend keeps it package-private). */
    protected Object serverUser(String userName, String field) {
        Object user = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(backend, "users"), "byName",
                ReflectionHelpers.ClassParameter.from(String.class, userName));
        return user == null ? null : ReflectionHelpers.getField(user, field);
    }

    /** Registers an account on the backend replacement, as another device would. */
    protected void registerOnServer(String userName, String password, String email) throws Exception {
        String user = "{\"userName\":\"" + userName + "\",\"password\":\"" + password + "\",\"email\":\"" + email + "\"}";
        serverCall("ListsServices/UsersServiceJSON.asmx/RegisterUser", "user=" + URLEncoder.encode(user, "UTF-8"));
    }

    /**
     * Test code only: the user has paid for a year of gold, so the backend replacement holds the subscription record
     * GetUserSubscriptionArrayV2 answers (its InsertSubscription verifies no receipt and records none).
     */
    @SuppressWarnings("unchecked")
    protected void buyGold(String userName) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        Object[] fields = {"productId", "com.vellelin.shopper.android.gold", "appItemId", "com.vellelin.shopper.android.gold",
                "version", "", "transactionId", "o1", "originalTransactionId", "o1", "originalPurchaseDate", now,
                "expirationDate", now + 366L * 86400, "quantity", "1", "versionExternalIdentifier", "",
                "bundleId", "com.VelleLin.Shopper.light", "purchaseToken", "t1", "originalSubscriptionToken", "t1"};
        Map<String, Object> record = new LinkedHashMap<>();
        for (int i = 0; i < fields.length; i += 2) record.put((String) fields[i], fields[i + 1]);
        ((List<Map<String, Object>>) serverUser(userName, "subscriptions")).add(record);
    }

    /** A new user (password "secret1", a gold member if asked) registers on the backend replacement and signs in; returns the screen that opens next. */
    protected Activity newUser(String userName, boolean gold) throws Exception {
        registerOnServer(userName, "secret1", userName + "@example.com");
        if (gold) {
            buyGold(userName);
        }
        return signIn(userName, "secret1");
    }

    /** From the launcher on a clean device, logs in on the login screen; returns the screen that opens next. */
    protected Activity signIn(String userName, String password) throws Exception {
        return logIn(launch(LoginScreen.class), userName, password);
    }

    /** On the login screen, types the user name and password and taps Log in; returns the screen that opens next. */
    protected static Activity logIn(Activity login, String userName, String password) throws Exception {
        fill(login, R.id.UserName, userName, R.id.Password, password);
        login.findViewById(R.id.LoginButton).performClick();
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return next();
    }

    /** On a clean device, takes the trial account the login screen offers; returns the screen that opens next. */
    protected static Activity trialHome() throws Exception {
        LoginScreen login = launch(LoginScreen.class);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(texts(prompt.getWindow().getDecorView()).contains(login.getString(R.string.messagePromptAutogenerateAccount)));
        prompt.findViewById(R.id.left_button).performClick();
        assertTrue(waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null));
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

    /** Taps the view of that id on the screen and starts the screen the app asks for, as the system would; returns it. */
    protected static Activity open(Activity screen, int view) throws Exception {
        return open(screen.getWindow().getDecorView(), view);
    }

    /** Taps the view of that id in a view tree (a row, a popup) and starts the screen the app asks for; returns it. */
    protected static Activity open(View tree, int view) throws Exception {
        tree.findViewById(view).performClick();
        return next();
    }

    /** Hands the finished screen's result to the screen that started it for a result, as the system would. */
    protected static void handBack(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /**
     * Selects a tab of a tab screen and starts its screen inside the tab screen, as TabHost does on a device:
     * Robolectric's TabHost keeps the specs but starts no tab screen, and its TabActivity.getTabHost() makes a TabHost of its own.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T tab(Activity host, String tag) throws Exception {
        TabHost tabs = host.findViewById(android.R.id.tabhost);
        TabHost own = ReflectionHelpers.getField(Shadow.extract(host), "tabhost");
        if (own != null && own != tabs) { // the listener the screen set through getTabHost()
            tabs.setOnTabChangedListener(ReflectionHelpers.getField(Shadow.extract(own), "listener"));
        }
        ReflectionHelpers.setField(Shadow.extract(host), "tabhost", tabs);
        tabs.setCurrentTabByTag(tag);
        Intent intent = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
        ActivityController<? extends Activity> tab = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        shadowOf(tab.get()).setParent(host);
        ((ShadowActivityGroup) Shadow.extract(host)).setCurrentActivity(tab.get());
        return (T) tab.setup().get();
    }

    /** Waits for the gold popup to show; returns its texts. */
    protected static String goldPopup() throws Exception {
        assertTrue(waitUntil(() -> shadowOf(app()).getLatestPopupWindow() != null && shadowOf(app()).getLatestPopupWindow().isShowing()));
        return texts(shadowOf(app()).getLatestPopupWindow().getContentView());
    }

    /** The gold gate: the gold popup shows and its continue button opens the purchase screen; returns the popup's texts. */
    protected static String goldGate() throws Exception {
        String shown = goldPopup();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.popup_continue_button).performClick();
        assertEquals(PurchasesScreen.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        return shown;
    }

    /** Types texts into a screen's text fields: id, text, id, text... */
    protected static void fill(Activity screen, Object... idAndText) {
        for (int i = 0; i < idAndText.length; i += 2) {
            ((EditText) screen.findViewById((Integer) idAndText[i])).setText((String) idAndText[i + 1]);
        }
    }

    /** The first text field of a view tree, e.g. where the keyboard types in a search control. */
    protected static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the tasks due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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

    /** Waits until the PDN banner's request is answered with "no ad", not an error; false after ten seconds. */
    protected static boolean bannerGetsNoAd(com.VelleLin.pdn.ui.PDNAdView banner) throws InterruptedException {
        Object rotator = ReflectionHelpers.getField(banner, "adImpressionRotator");
        return waitUntil(() -> String.valueOf((Object) ReflectionHelpers.getField(rotator, "loadBannerState")).equals("LoadBannerStateNoMoreAds"));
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

    /** Brings a screen back to the front after the one above it finished. */
    protected static void back(Activity screen) {
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(screen);
        system.callActivityOnStop(screen);
        system.callActivityOnRestart(screen);
        system.callActivityOnStart(screen);
        system.callActivityOnResume(screen);
        idle();
    }
}
