/*
 * Drives the account jobs of the shopping app through its real screens under Robolectric. Each
 * test launches or opens screens, types into fields, clicks buttons and waits for background work.
 * It then checks both the locally saved user through UserInfoDal and the backend's record of that
 * user through serverUser. The tests cover automatic login, trial accounts, registration and
 * upgrade, refused credentials, password recovery, session expiry, profile edits, logout and push
 * settings. Two further tests work on DataBaseHelper directly to check database start-up cases.
 */
package com.VelleLin.Shopper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.store.SettingsStore;
import com.VelleLin.Shopper.store.VersioningStore;
import com.VelleLin.Shopper.store.base.DataBaseHelper;
import com.VelleLin.Shopper.ui.ForgotPasswordScreen;
import com.VelleLin.Shopper.ui.HomeScreen;
import com.VelleLin.Shopper.ui.LoginScreen;
import com.VelleLin.Shopper.ui.LoginSelectionScreen;
import com.VelleLin.Shopper.ui.SessionExpiredScreen;
import com.VelleLin.Shopper.ui.ShopperExceptionScreen;
import com.VelleLin.Shopper.webservice.requests.SetUserInfoRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class AccountJobsTest extends ShopperTestBase {

    @Test
    public void j1_startAndLogInAutomatically() throws Exception {
        // The second argument is the gold flag, the same one ItemJobsTest's listWith passes
        // through; false gives a plain account.
        newUser("anna", false);
        // Clears the intents started while the user was created, so the launch below is not
        // confused with earlier screens.
        shadowOf(app()).clearNextStartedActivities();
        // crashCheck turns the app's crash screen into an assertion failure that carries the crash
        // text, instead of failing later on the instanceof check.
        Activity home = crashCheck(launch(HomeScreen.class));
        assertTrue(home instanceof HomeScreen);
        assertEquals("anna", UserInfoDal.getUserInfo().getUserName());
    }

    /** The account's creation date is kept beside the user id, not in its place. */
    @Test
    public void j1_accountCreateDateIsSavedBesideUserId() throws Exception {
        newUser("anna", false);
        long userId = UserInfoDal.getUserInfo().getUserId();
        // The value is in epoch milliseconds. It is far from any small user id, so if it landed in
        // the id column the next assertion would show it.
        UserInfoDal.saveAccountCreateDate(1500000000000L);
        assertEquals(userId, UserInfoDal.getUserInfo().getUserId());
        assertEquals(1500000000000L, UserInfoDal.getUserInfo().getDateCreated());
    }

    /** A start over a version 3.0 database keeps the newest of each duplicated list and every list not yet on the server. */
    @Test
    public void j1_upgradeKeepsOneOfEachDuplicateAndAllLocalLists() throws Exception {
        // The schema is changed only after the app has finished starting, so start-up cannot
        // rebuild the table under the test.
        assertTrue(waitUntil(ShopperApp::isAppReady));
        DataBaseHelper db = DataBaseHelper.getInstance(app());
        db.executeRawQueryString("DROP TABLE ShopperList"); // the list table of that time, without the key on listid
        // Without a key on listid, the same listid can be inserted several times, as the upgrade
        // expects to find it.
        db.executeRawQueryString("CREATE TABLE ShopperList (listid NUMERIC, name TEXT, remoteListID NUMERIC)");
        // Worked case: a, b and c share listid 1 and remote 101, and only c is kept. d, e and f
        // share remote 200 under different listids, and only f is kept. g and h (remote 0) and i
        // and j (remote NULL) are local lists, and all four stay.
        db.executeRawQueryString("INSERT INTO ShopperList VALUES (1,'a',101),(1,'b',101),(1,'c',101),(2,'d',200),(3,'e',200),"
                + "(4,'f',200),(-1,'g',0),(-2,'h',0),(-3,'i',NULL),(-4,'j',NULL)");
        // Marking the stored version as 3.0 makes validateDatabaseVersion run the upgrade path
        // from that version.
        SettingsStore.setDatabaseVersion("3.0", app());
        VersioningStore.validateDatabaseVersion(app());
        // After the upgrade, the stored version has moved to the current one, so a second start
        // would not run the upgrade again.
        assertEquals(VersioningStore.dbVersion, SettingsStore.getDatabaseVersion(app()));
        // The names are sorted in the subquery so that the joined string can be compared as one
        // fixed value.
        try (Cursor names = db.executeRawQuery("SELECT group_concat(name) FROM (SELECT name FROM ShopperList ORDER BY name)", null)) {
            assertTrue(names.moveToFirst());
            assertEquals("c,f,g,h,i,j", names.getString(0));
        }
    }

    /** A first start whose copy of the bundled database fails leaves no file behind, so the next start copies it again. */
    @Test
    public void j1_failedDatabaseCopyIsDoneAgainAtNextStart() throws Exception {
        assertTrue(waitUntil(ShopperApp::isAppReady));
        // The database is closed and its file removed, so the next helper starts as it would on a
        // first install.
        DataBaseHelper.getInstance(app()).globalCloseDatabase();
        assertTrue(app().deleteDatabase("ShopperDB"));
        // The helper is a singleton. Clearing its static field makes the next getInstance build a
        // new helper with the context it is given.
        ReflectionHelpers.setStaticField(DataBaseHelper.class, "databaseHelperInstance", null);
        Context unreadable = new ContextWrapper(app()) { // the bundled file cannot be read
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        // The copy from the unreadable assets has to fail with an IOException, not end quietly.
        assertThrows(IOException.class, () -> DataBaseHelper.getInstance(unreadable).createDataBase());
        // The field is cleared again, otherwise the helper bound to the unreadable context would
        // be reused.
        ReflectionHelpers.setStaticField(DataBaseHelper.class, "databaseHelperInstance", null);
        assertFalse("the next start finds no file and copies", DataBaseHelper.getInstance(app()).createDataBase());
    }

    @Test
    public void j2_createTrialAccount() throws Exception {
        assertTrue(crashCheck(trialHome()) instanceof HomeScreen);
        assertTrue(UserInfoDal.isTempAccount());
        // The backend's record of the generated trial user has its auto flag set to TRUE.
        assertEquals(Boolean.TRUE, serverUser(UserInfoDal.getUserInfo().getUserName(), "auto"));
    }

    @Test
    public void j4_logInWithPassword() throws Exception {
        Activity home = crashCheck(newUser("anna", false));
        assertTrue(home instanceof HomeScreen);
        assertEquals("anna@example.com", UserInfoDal.getUserInfo().getEmail());
    }

    @Test
    public void j47_registerDeviceForPush() throws Exception {
        crashCheck(newUser("anna", false));
        // Push registration finishes in the background, so the test polls until the backend has a
        // device for the user.
        assertTrue(waitUntil(() -> serverUser("anna", "device") != null));
    }

    /** A wrong password, or the e-mail in the user-name field (Login takes the user name only), is refused. */
    @Test
    public void j4_wrongPasswordOrEmailAsUserNameShowsServerMessage() throws Exception {
        registerOnServer("anna", "secret1", "anna@example.com");
        LoginScreen login = dismissedLogin();
        // Each pair is typed as user name and password: first a wrong password, then the e-mail in
        // place of the user name.
        for (String[] typed : new String[][] {{"anna", "wrong"}, {"anna@example.com", "secret1"}}) {
            fill(login, R.id.UserName, typed[0], R.id.Password, typed[1]);
            login.findViewById(R.id.LoginButton).performClick();
            // The wait needs a dialog that is showing and holds the server's message.
            assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                    && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Wrong user name or password.")));
            // Dismissing it matters for the second round: the next wait then passes only when a
            // new dialog is shown.
            ShadowDialog.getLatestDialog().dismiss();
        }
        // A refused login saves no user locally, and the login screen stays open.
        assertNull(UserInfoDal.getUserInfo());
        assertFalse(login.isFinishing());
        // The backend account is unchanged by the failed attempts.
        assertEquals("anna", serverUser("anna", "userName"));
    }

    @Test
    public void j3_registerAccount() throws Exception {
        Activity register = open(dismissedLogin(), R.id.RegisterButton);
        fill(register, R.id.UserName, "bella", R.id.Password, "pw1234", R.id.RePassword, "pw1234", R.id.Email, "bella@example.com");
        register.findViewById(R.id.OkButton).performClick();
        // Registration ends by starting another screen, so the test waits for that intent before
        // taking the next activity.
        assertTrue(waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null));
        assertTrue(crashCheck(next()) instanceof HomeScreen);
        assertEquals("bella@example.com", serverUser("bella", "email"));
        assertEquals("bella", UserInfoDal.getUserInfo().getUserName());
        // A newly registered account has at least one shopping list.
        assertTrue(DB2Dal.getLists().size() > 0);
    }

    @Test
    public void j3_upgradeTrialAccount() throws Exception {
        Activity home = trialHome();
        String trialName = UserInfoDal.getUserInfo().getUserName();
        open(home, R.id.homeSettingsButton).findViewById(R.id.settingsAccountCell).performClick();
        Activity account = next();
        // Fields that a registered account shows are hidden while the account is still a trial.
        for (int registeredOnly : new int[] {R.id.userName, R.id.email, R.id.changeDateLabel})
            assertFalse(account.findViewById(registeredOnly).isShown());
        // Signing in from the account screen leads to the login screen, where the register button
        // is used.
        account.findViewById(R.id.signInLayout).performClick();
        Activity register = open(next(), R.id.RegisterButton);
        fill(register, R.id.UserName, "bella", R.id.Password, "pw1234", R.id.RePassword, "pw1234");
        register.findViewById(R.id.OkButton).performClick();
        assertTrue(waitUntil(() -> "bella".equals(UserInfoDal.getUserInfo().getUserName())));
        // After the upgrade the backend has no record under the trial name, and the new name is
        // not marked auto.
        assertNull(serverUser(trialName, "id"));
        assertEquals(Boolean.FALSE, serverUser("bella", "auto"));
        assertFalse(UserInfoDal.isTempAccount());
    }

    @Test
    public void j3_retypedPasswordMustMatch() throws Exception {
        Activity register = open(dismissedLogin(), R.id.RegisterButton);
        fill(register, R.id.UserName, "bella", R.id.Password, "pw1234", R.id.RePassword, "pw9999");
        register.findViewById(R.id.OkButton).performClick();
        // The mismatch is checked on the device, so idling the main looper is enough and no server
        // wait is needed.
        idle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(register.getString(R.string.errorRetypePassProperlly)));
        // No account was created on the backend for the name that was typed.
        assertNull(serverUser("bella", "email"));
    }

    @Test
    public void j5_facebookLoginCancelledLeavesChoice() throws Exception {
        // The social login button opens LoginSelectionScreen instead of logging in.
        Activity selection = open(dismissedLogin(), R.id.fbLoginButton);
        assertTrue(selection instanceof LoginSelectionScreen);
        // Tapping ibFacebookLogin here starts no screen, saves no user and leaves the choice open.
        selection.findViewById(R.id.ibFacebookLogin).performClick();
        idle();
        assertFalse(selection.isFinishing());
        assertNull(shadowOf(app()).peekNextStartedActivity());
        assertNull(UserInfoDal.getUserInfo());
        // The e-mail registration button closes the selection screen, which returns the user to
        // login.
        selection.findViewById(R.id.btnUseEmailReg).performClick();
        assertTrue(selection.isFinishing());
    }

    @Test
    public void j6_recoverForgottenPassword() throws Exception {
        registerOnServer("anna", "secret1", "anna@example.com");
        LoginScreen login = dismissedLogin();
        login.findViewById(R.id.ForgotPassButton).performClick();
        // The forgot-password button first asks for confirmation, and its right button goes on to
        // ForgotPasswordScreen.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        Activity forgot = next();
        fill(forgot, R.id.Email, "anna@example.com");
        forgot.findViewById(R.id.OkButton).performClick();
        assertTrue(waitUntil(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(forgot.getString(R.string.messagePasswordSent))));
        // The backend's outbox for the user holds exactly one message, the sent password.
        assertEquals(1, ((List<?>) serverUser("anna", "outbox")).size());
    }

    /** The screen is recreated (turned) while the request is on its way: the new screen gets the outcome. */
    @Test
    public void j6_passwordSentAfterScreenTurns() throws Exception {
        registerOnServer("anna", "secret1", "anna@example.com");
        LoginScreen login = dismissedLogin();
        login.findViewById(R.id.ForgotPassButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        // A controller is built from the started intent, so the screen can be recreated later in
        // the test.
        ActivityController<ForgotPasswordScreen> forgot = Robolectric.buildActivity(ForgotPasswordScreen.class,
                shadowOf(app()).getNextStartedActivity()).setup();
        fill(forgot.get(), R.id.Email, "anna@example.com");
        // The click and the recreate both happen while this thread holds the backend's monitor.
        synchronized (backend) { // the backend answers only once the screen has turned
            forgot.get().findViewById(R.id.OkButton).performClick();
            forgot.recreate();
        }
        // forgot.get() now returns the recreated screen, and that screen is the one that has to
        // show the result.
        assertTrue(waitUntil(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(forgot.get().getString(R.string.messagePasswordSent))));
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        // Confirming the message finishes the recreated screen.
        assertTrue(forgot.get().isFinishing());
    }

    @Test
    public void j7_logInAgainAfterSessionExpired() throws Exception {
        Activity home = newUser("anna", false);
        // Logging out on the backend makes the stored token invalid, while the app still treats
        // itself as logged in.
        serverCall("ListsServices/UsersServiceJSON.asmx/Logout", "userToken=" + UserInfoDal.getUserToken());
        ((ListScreen) open(home, R.id.homeListsButton)).onRefresh();
        assertTrue(waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null));
        Activity expired = crashCheck(next());
        assertTrue(expired instanceof SessionExpiredScreen);
        // Reaching the expired screen has already marked the user as logged out locally.
        assertFalse(UserInfoDal.isUserLogged());
        fill(expired, R.id.Username, "anna", R.id.Password, "secret1");
        expired.findViewById(R.id.LoginButton).performClick();
        // A successful login closes the expired screen and marks the user as logged in again.
        assertTrue(waitUntil(expired::isFinishing));
        assertTrue(UserInfoDal.isUserLogged());
    }

    @Test
    public void j8_editAccountProfile() throws Exception {
        Activity account = accountDetails();
        fill(account, R.id.fullName, "Anna Smith", R.id.email, "anna.s@example.com", R.id.zip, "10001");
        ((Spinner) account.findViewById(R.id.genderSpinner)).setSelection(2);
        // Leaving with the back button is what sends the profile; the test waits for the screen to
        // finish before reading the backend.
        account.findViewById(R.id.BackButton).performClick();
        assertTrue(waitUntil(account::isFinishing));
        assertEquals("10001", serverUser("anna", "zipCode"));
        assertEquals("F", serverUser("anna", "gender"));
        assertEquals("anna.s@example.com", UserInfoDal.getUserInfo().getEmail());
    }

    /** A profile request built without a user still gives its parameters: the token and no user. */
    @Test
    public void j8_profileRequestWithoutUserGivesItsToken() throws Exception {
        Map<String, String> params = new SetUserInfoRequest("t1", null).getHashParams();
        assertEquals("t1", params.get("userToken"));
        // With a null user, the parameters have no "user" key at all rather than an empty one.
        assertFalse(params.containsKey("user"));
    }

    @Test
    public void j9_logOutAndSwitchUser() throws Exception {
        // The second account exists only on the backend, so the logout below can be followed by a
        // fresh login.
        registerOnServer("bella", "pw1234", "bella@example.com");
        Activity account = accountDetails();
        // Logout asks for confirmation, and its right button carries it out and clears the local
        // user.
        account.findViewById(R.id.logoutLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        assertNull(UserInfoDal.getUserInfo());
        // Logging out returns to LoginScreen, which shows its trial prompt again; the prompt is
        // dismissed before logging in.
        LoginScreen login = (LoginScreen) next();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(logIn(login, "bella", "pw1234") instanceof HomeScreen);
        assertEquals("bella", UserInfoDal.getUserInfo().getUserName());
    }

    @Test
    public void j48_setPushNotificationPreferences() throws Exception {
        Activity account = accountDetails();
        Activity settings = open(account, R.id.notificationSettingsLayout);
        CheckBox recipes = settings.findViewById(R.id.FeaturedRecipesNotificationCheckbox);
        // The checkbox is set only after the settings load, so the test waits for it to become
        // checked first.
        assertTrue(waitUntil(recipes::isChecked));
        recipes.performClick();
        settings.onBackPressed();
        assertTrue(waitUntil(settings::isFinishing));
        // The backend's settings map holds FALSE at entry 3 once the screen has been left with
        // back.
        assertEquals(Boolean.FALSE, ((Map<?, ?>) serverUser("anna", "settings")).get(3));
    }

    /** Opens the login screen from the launcher and closes its trial prompt. */
    private LoginScreen dismissedLogin() throws Exception {
        LoginScreen login = launch(LoginScreen.class);
        // The wait's result is not asserted; the dismiss after it needs a dialog to exist.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().dismiss();
        return login;
    }

    /** Signs in as anna and opens Settings, then Account. */
    private Activity accountDetails() throws Exception {
        Activity home = newUser("anna", false);
        open(home, R.id.homeSettingsButton).findViewById(R.id.settingsAccountCell).performClick();
        return crashCheck(next());
    }

    private static Activity crashCheck(Activity a) {
        // The crash screen carries the crash text in its "CrashString" extra, which becomes the
        // failure message.
        if (a instanceof ShopperExceptionScreen) throw new AssertionError(a.getIntent().getStringExtra("CrashString"));
        return a;
    }
}
