package com.VelleLin.Shopper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.provider.MediaStore;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.ProductCatalogItem;
import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.ui.AisleDetailsScreen;
import com.VelleLin.Shopper.ui.ItemDetailsScreen;
import com.VelleLin.Shopper.ui.SearchScreen;
import com.VelleLin.pdn.beans.PDNAddToListInfo;
import com.VelleLin.pdn.beans.PDNButton;
import com.VelleLin.pdn.beans.PDNCategory;
import com.VelleLin.pdn.beans.PDNSlyceObject.RecognitionStatus;
import com.VelleLin.pdn.beans.PDNMatchKeys;
import com.VelleLin.pdn.beans.UserAction;
import com.VelleLin.pdn.common.AdPopupReceiver;
import com.VelleLin.pdn.common.ImageRecognitionQueue;
import com.VelleLin.pdn.common.PDNMatchKeyTransactionQueue;
import com.VelleLin.pdn.common.PDNReportUserActionsQueue;
import com.VelleLin.pdn.common.PDNSignalCacheQueue;
import com.VelleLin.pdn.common.PDNStatsTransactionQueue;
import com.VelleLin.pdn.ui.AdPopupActivity;
import com.VelleLin.pdn.ui.PDNAdView;
import com.VelleLin.pdn.ui.PDNBrandChooserActivity;
import com.VelleLin.pdn.ui.PDNCameraActivity;
import com.VelleLin.pdn.ui.PDNCategoryPickerActivity;
import com.VelleLin.pdn.ui.PDNEmptyResultActivity;
import com.VelleLin.pdn.ui.PDNHistoryActivity;
import com.VelleLin.pdn.ui.PDNSearchWithAddControl;

import org.junit.Test;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

public class PdnJobsTest extends ShopperTestBase {

    /** Drops the PDN queue singletons, so the next use reads them back from their files. */
    private static void freshPdnQueues() throws Exception {
        for (Class<?> queue : new Class<?>[] {ImageRecognitionQueue.class, PDNReportUserActionsQueue.class,
                PDNMatchKeyTransactionQueue.class, PDNSignalCacheQueue.class, PDNStatsTransactionQueue.class}) {
            Field instance = queue.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** The backend replacement's PDN state of that name, as text (read for asserts; the backend keeps it package-private). */
    private String pdnState(String field) {
        return String.valueOf((Object) ReflectionHelpers.getField(ReflectionHelpers.getField(backend, "pdn"), field));
    }

    /** Signs a new account in, with gold bought or not, and opens its current list from the home screen. */
    private Activity listScreen(boolean gold) throws Exception {
        Activity home = newUser("ann", gold);
        waitUntil(() -> SettingsDal.getIsSubscribedUser() == gold);
        return open(home, R.id.homeCurrentListButton);
    }

    /** Lets the main looper and the background calls run for the given time. */
    private static void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** A photo file as the gallery would hand it over. */
    private static Uri photo() throws Exception {
        File file = new File(app().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** On the search screen that opened the scanner: the camera is allowed, and the user taps the scanner's Snap2Add. */
    private static void snap2AddOnScanner(Activity search) throws Exception {
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        Activity scanner = next();
        ArrayList<View> control = new ArrayList<>();
        scanner.getWindow().getDecorView().findViewsWithText(control, "Snap2Add", View.FIND_VIEWS_WITH_TEXT);
        control.get(0).performClick();
        idle();
        handBack(search, scanner);
    }

    /**
     * J18: home's Snap2Add opens the scanner; its Snap2Add control brings the user back home, and the
     * current list opens its camera. From the list the scanner's Snap2Add control opens the camera
     * too; a gallery photo goes to recognition, which finds nothing; in the history the user names
     * the item by hand (an empty name is refused) and adds it, and the list gets it.
     */
    @Test
    public void j18_snap2AddNamesAnUnrecognisedPhotoAndAddsItToTheList() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Activity home = newUser("ann", true);
        waitUntil(SettingsDal::getIsSubscribedUser);
        Activity search = open(home, R.id.homeSnap2AddButton);
        snap2AddOnScanner(search);
        handBack(home, search);
        Activity list = next();
        Activity camera = next();
        assertTrue(camera instanceof PDNCameraActivity);
        assertEquals(DB2Dal.getCurrentList().getName(),
                ((PDNButton) camera.getIntent().getSerializableExtra("middle_title_button")).getTextLine1());
        camera.finish();
        handBack(list, camera);

        search = open(list, R.id.ScannerButton);
        assertTrue(search instanceof SearchScreen);
        snap2AddOnScanner(search);
        camera = next();
        assertTrue(camera instanceof PDNCameraActivity);

        camera.findViewById(5).performClick(); // gallery
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(photo()));
        assertTrue(waitUntil(() -> ImageRecognitionQueue.getInstance().getItemAt(0).getRecognitionStatus()
                == RecognitionStatus.RecognitionStatusFinishedSuccessNotFound));

        camera.findViewById(13).performClick(); // history
        Activity history = next();
        assertTrue(history instanceof PDNHistoryActivity);
        ListView rows = history.findViewById(android.R.id.list);
        waitUntil(() -> rows.getChildCount() > rows.getHeaderViewsCount());
        rows.getChildAt(rows.getHeaderViewsCount()).performClick();
        Activity empty = next();
        assertTrue(empty instanceof PDNEmptyResultActivity);
        empty.findViewById(com.VelleLin.pdn.R.id.createItemButton).performClick();
        assertFalse(empty.isFinishing());
        ((EditText) empty.findViewById(com.VelleLin.pdn.R.id.itemName)).setText("Oat milk");
        Activity brands = open(empty, com.VelleLin.pdn.R.id.itemBrand);
        ((EditText) brands.findViewById(PDNSearchWithAddControl.editTextID)).setText("Acme");
        brands.findViewById(1).performClick(); // add the typed brand
        PDNCategoryPickerActivity categories = (PDNCategoryPickerActivity) open(empty, com.VelleLin.pdn.R.id.itemCategory);
        ListView categoryRows = categories.getListView();
        for (int i = 0; i < categoryRows.getAdapter().getCount(); i++) {
            if (((PDNCategory) categoryRows.getAdapter().getItem(i)).getCategoryName().equals("Dairy")) {
                categoryRows.getAdapter().getView(i, null, categoryRows).performClick();
            }
        }
        handBack(empty, categories);
        assertTrue(waitUntil(() -> texts(empty.getWindow().getDecorView()).contains("Acme\nDairy\n")));
        empty.findViewById(com.VelleLin.pdn.R.id.createItemButton).performClick();
        assertTrue(empty.isFinishing());

        waitUntil(() -> texts(history.getWindow().getDecorView()).contains("Oat milk"));
        rows.getChildAt(rows.getHeaderViewsCount()).findViewById(com.VelleLin.pdn.R.id.list_item_add).performClick();
        assertTrue(waitUntil(() -> DB2Dal.getCurrentList().getItemByName("Oat milk") != null));
        assertEquals("Acme", DB2Dal.getCurrentList().getItemByName("Oat milk").getBrandName());
    }

    /** From a gold user's list the scanner's Snap2Add opens the camera; a gallery photo is not recognised, and the camera's history shows it. */
    private Activity historyOfAnUnrecognisedPhoto() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Activity search = open(listScreen(true), R.id.ScannerButton);
        snap2AddOnScanner(search);
        Activity camera = next();
        camera.findViewById(5).performClick(); // gallery
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(photo()));
        assertTrue(waitUntil(() -> ImageRecognitionQueue.getInstance().getItemAt(0).getRecognitionStatus()
                == RecognitionStatus.RecognitionStatusFinishedSuccessNotFound));
        Activity history = open(camera, 13); // history
        ListView rows = history.findViewById(android.R.id.list);
        waitUntil(() -> rows.getChildCount() > rows.getHeaderViewsCount());
        return history;
    }

    /**
     * J18: on an unrecognised photo the user reports the problem by e-mail. A Wi-Fi-only device (no
     * mobile network) with Wi-Fi off still opens the mail, telling network "None", and the mail keeps
     * its clear-top flag next to the new-task flag.
     */
    @Test
    public void j18_reportProblemOnAWifiOnlyDeviceOpensTheMail() throws Exception {
        Activity history = historyOfAnUnrecognisedPhoto();
        ListView rows = history.findViewById(android.R.id.list);
        rows.getChildAt(rows.getHeaderViewsCount()).performClick();
        Activity empty = next();
        assertTrue(empty instanceof PDNEmptyResultActivity);

        ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertFalse(network.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected());
        empty.findViewById(com.VelleLin.pdn.R.id.reportProblemButton).performClick();
        Intent mail = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(", None, NotFound, "));
        assertNotEquals(0, mail.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertNotEquals(0, mail.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * J18: in the Snap2Add history a long press on an unrecognised item gives its menu (details,
     * delete); a long press on the ad above the items then gives no menu and does not crash.
     */
    @Test
    public void j18_longPressOnTheHistoryAdGivesNoItemMenu() throws Exception {
        Activity history = historyOfAnUnrecognisedPhoto();
        ListView rows = history.findViewById(android.R.id.list);
        rows.getChildAt(rows.getHeaderViewsCount()).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(history.getString(R.string.menuDeleteItem), menu.getListView().getAdapter().getItem(1).toString());
        menu.dismiss();
        rows.getChildAt(0).performLongClick(); // the ad header
        assertSame(menu, ShadowDialog.getLatestDialog());
    }

    /** J18 gate (G2): without gold the list's scanner/Snap2Add entry shows the gold popup, which leads to the purchase. */
    @Test
    public void j18_snap2AddWithoutGoldShowsTheGoldPopup() throws Exception {
        Activity list = listScreen(false);
        list.findViewById(R.id.ScannerButton).performClick();
        assertTrue(goldGate().contains(list.getString(R.string.barcodeScannerOpeningPopup)));
    }

    /** Puts an item on the current list the way Snap2Add and the ads do (DB2Dal.addItemToList). */
    private static ListItemObj addToList(String name) {
        DB2Dal.addItemToList(new PDNAddToListInfo(name, "", null, "", "", 0, null, null, null));
        return DB2Dal.getCurrentList().getItemByName(name);
    }

    /**
     * Brand chooser from item details: no brand is known for milk yet, so the list holds only "none";
     * a typed new brand is added on the backend replacement (AddBrand) and lands in the brand field,
     * and leaving the details saves it on the item.
     */
    @Test
    public void brandChooserFromItemDetailsAddsATypedBrand() throws Exception {
        Activity list = listScreen(false);
        ListItemObj milk = addToList("Milk");
        Intent open = new Intent(list, ItemDetailsScreen.class);
        open.putExtra("listID", DB2Dal.getCurrentList().getID());
        open.putExtra("listItemObj", milk);
        open.putExtra("selectedAisleID", -199L);
        Activity details = start(ItemDetailsScreen.class, open);

        Activity chooser = open(details, R.id.etBrand);
        assertTrue(chooser instanceof PDNBrandChooserActivity);
        ListView brands = ((PDNBrandChooserActivity) chooser).getListView();
        assertEquals(1, brands.getAdapter().getCount()); // only "none"
        PDNSearchWithAddControl field = chooser.findViewById(com.VelleLin.pdn.R.id.searchFieldControl);
        ((EditText) field.findViewById(PDNSearchWithAddControl.editTextID)).setText("Acme");
        field.findViewById(1).performClick(); // the add button, shown once text is typed
        assertTrue(waitUntil(() -> "Acme".equals(((EditText) details.findViewById(R.id.etBrand)).getText().toString())));
        assertTrue(chooser.isFinishing());
        assertEquals("{milk=[Acme]}", pdnState("brands"));
        details.onBackPressed();
        assertTrue(waitUntil(() -> "Acme".equals(DB2Dal.getCurrentList().getItemByName("Milk").getBrandName())));
    }

    /**
     * Brand chooser from aisle details: without a name the chooser does not open; with one, the
     * chooser (no brand known on the server) lists "none" and the item's own brand, and picking "none" clears the brand.
     */
    @Test
    public void brandChooserFromAisleDetailsListsTheLocalBrandAndNoneClearsIt() throws Exception {
        Activity list = listScreen(false);
        ProductCatalogItem milk = ProductCatalogDal.findItemByItemName("Milk");
        milk.setBrandName("Acme");
        Intent open = new Intent(list, AisleDetailsScreen.class);
        open.putExtra("catalogItemToEdit", milk);
        open.putExtra("isSectionChangeMode", false);
        open.putExtra("selectedAisleParentID", milk.getParentCatalogItemID());
        Activity details = start(AisleDetailsScreen.class, open);
        EditText name = details.findViewById(R.id.ItemNameNoCatalog);
        EditText brand = details.findViewById(R.id.etBrand);
        assertEquals("Acme", brand.getText().toString());

        name.setText("");
        brand.performClick();
        assertNull(shadowOf(app()).peekNextStartedActivity());
        name.setText("Milk");
        brand.performClick();
        PDNBrandChooserActivity chooser = (PDNBrandChooserActivity) next();
        ListView brands = chooser.getListView();
        assertEquals(2, brands.getAdapter().getCount());
        assertEquals("Acme", brands.getAdapter().getItem(1));
        brands.performItemClick(null, 0, 0); // "none"
        assertTrue(waitUntil(() -> brand.getText().length() == 0));
    }

    /**
     * J52: a user without gold gets the banner on the list; the backend replacement answers "no ad",
     * so it stays empty. The ad popup, as the banner would open it, closes on "add" and adds nothing
     * while no ad is shown.
     */
    @Test
    public void j52_listBannerGetsNoAdAndThePopupAddsNothingWithoutAnAd() throws Exception {
        Activity home = newUser("ann", false);
        Activity list = open(home, R.id.homeCurrentListButton);
        ViewGroup ads = list.findViewById(R.id.adControlLayout);
        assertEquals(1, ads.getChildCount());
        PDNAdView banner = (PDNAdView) ads.getChildAt(0);
        assertTrue(bannerGetsNoAd(banner));
        assertEquals(0, ((ViewGroup) banner.getChildAt(0)).getChildCount());

        Field receiver = PDNAdView.class.getDeclaredField("adPopupReceiver");
        receiver.setAccessible(true);
        Intent open = new Intent(list, AdPopupActivity.class)
                .putExtra(AdPopupActivity.UNIQUE_ACTION_STRING, ((AdPopupReceiver) receiver.get(banner)).getUniqueActionString())
                .putExtra(AdPopupActivity.HAS_ADD_BUTTON, true);
        Activity popup = start(AdPopupActivity.class, open);
        int items = DB2Dal.getCurrentList().getListItems().size();
        popup.findViewById(com.VelleLin.pdn.R.id.add).performClick();
        idle();
        assertTrue(popup.isFinishing());
        assertEquals(items, DB2Dal.getCurrentList().getListItems().size());
    }

    /** J52: an image ad with no add action, as the rotator hands it to the list's banner, shows and reports that it loaded. */
    @Test
    public void j52_imageAdWithoutAddActionShows() throws Exception {
        PDNAdView banner = (PDNAdView) ((ViewGroup) listScreen(false).findViewById(R.id.adControlLayout)).getChildAt(0);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(320, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        com.VelleLin.pdn.beans.PDNAdUnit ad = new com.VelleLin.pdn.beans.PDNAdUnit(new org.json.JSONObject()
                .put("bannerId", "b1").put("adUnitUsageData", new org.json.JSONObject())
                .put("imageContent", java.util.Base64.getEncoder().encodeToString(png.toByteArray())));
        boolean[] loaded = {false};
        banner.setAdViewListener(new com.VelleLin.pdn.listeners.PDNAdViewListener() {
            @Override public void onAdViewAddToList(PDNAdView v, PDNAddToListInfo info) { }
            @Override public void onAdLoaded(PDNAdView v) { loaded[0] = true; }
            @Override public void onAdResumed(PDNAdView v) { }
            @Override public void onAdViewError(PDNAdView v, com.VelleLin.pdn.beans.PDNAdError error) { }
            @Override public void onNoAds(PDNAdView v) { }
            @Override public void onAddNeedToLog(java.util.Date date, String id) { }
        });
        ReflectionHelpers.callInstanceMethod(banner, "setSmallAd",
                ReflectionHelpers.ClassParameter.from(com.VelleLin.pdn.beans.interfaces.IAdUnit.class, ad));
        assertTrue(loaded[0]);
    }

    /** J52: an ad's report URL whose query value is an escaped URL is called with that value still escaped. */
    @Test
    public void j52_reportUrlKeepsEscapedQueryValues() throws Exception {
        com.VelleLin.pdn.beans.AdUsagePDN usage = new com.VelleLin.pdn.beans.AdUsagePDN();
        usage.setReportUrl("http://ads.example/report?to=http%3A%2F%2Fshop.example%2Fa%3Fb%3D1%26c%3D2&id=7 x");
        assertEquals("http://ads.example/report?to=http%3A%2F%2Fshop.example%2Fa%3Fb%3D1%26c%3D2&id=7%20x",
                new com.VelleLin.pdn.webservice.requests.PDNExecuteUrlRequest(app(), usage).getDefinedUrl());
    }

    /** J52 rule: a gold member who has not allowed list ads gets no banner. */
    @Test
    public void j52_goldMemberWithoutListAdsGetsNoBanner() throws Exception {
        Activity list = listScreen(true);
        assertEquals(0, ((ViewGroup) list.findViewById(R.id.adControlLayout)).getChildCount());
    }

    /** An image ad of 320x50 without add action, as the ad server sends it. */
    private static com.VelleLin.pdn.beans.PDNAdUnit imageAd() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(320, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return new com.VelleLin.pdn.beans.PDNAdUnit(new org.json.JSONObject()
                .put("bannerId", "b1").put("adUnitUsageData", new org.json.JSONObject())
                .put("imageContent", java.util.Base64.getEncoder().encodeToString(png.toByteArray())));
    }

    /** J52: a banner whose small ad is cleared (set to none) after an image ad was shown is left empty. */
    @Test
    public void j52_clearingTheSmallAdEmptiesTheBanner() throws Exception {
        PDNAdView banner = (PDNAdView) ((ViewGroup) listScreen(false).findViewById(R.id.adControlLayout)).getChildAt(0);
        ReflectionHelpers.callInstanceMethod(banner, "setSmallAd",
                ReflectionHelpers.ClassParameter.from(com.VelleLin.pdn.beans.interfaces.IAdUnit.class, imageAd()));
        ReflectionHelpers.callInstanceMethod(banner, "setAdUnitSmall",
                ReflectionHelpers.ClassParameter.from(com.VelleLin.pdn.beans.interfaces.IAdUnit.class, null));
        assertEquals(0, ((ViewGroup) banner.getChildAt(0)).getChildCount());
    }

    /** J52: an image ad handed to a banner before it has been laid out gets its height once the banner has its width. */
    @Test
    public void j52_imageAdSetBeforeLayoutGetsAHeight() throws Exception {
        ViewGroup ads = listScreen(false).findViewById(R.id.adControlLayout);
        PDNAdView banner = new PDNAdView(ads.getContext());
        ReflectionHelpers.callInstanceMethod(banner, "setSmallAd",
                ReflectionHelpers.ClassParameter.from(com.VelleLin.pdn.beans.interfaces.IAdUnit.class, imageAd()));
        ads.removeAllViews();
        ads.addView(banner);
        android.widget.ImageView image = ReflectionHelpers.getField(banner, "imageSmallView");
        assertTrue(waitUntil(() -> banner.getWidth() > 0 && image.getLayoutParams().height > 0));
    }

    /**
     * J53: the sign-in queues the account's match keys and an item added for a user without gold
     * queues an AddToList action; when the timers fire both reach the backend replacement and leave
     * their queues on disk.
     */
    @Test
    public void j53_actionsAndMatchKeysReachTheServerAndLeaveTheQueues() throws Exception {
        newUser("ann", false);
        addToList("Milk");
        assertEquals("Milk", ((UserAction) PDNReportUserActionsQueue.getInstance().queue.get(0)).getSignalData());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)); // both timers fire
        String userIdKey = "{value=" + serverUser("ann", "id") + ", type=0}";
        assertTrue(waitUntil(() -> pdnState("reports").contains("signalData=Milk") && pdnState("reports").contains(userIdKey)));
        runFor(1000); // the replies are handled
        freshPdnQueues(); // read back what is stored
        assertEquals(0, PDNReportUserActionsQueue.getInstance().queue.size());
        try (ObjectInputStream in = new ObjectInputStream(app().openFileInput("PDNMatchKeysFileName.dat"))) {
            assertEquals(0, ((PDNMatchKeys) in.readObject()).count());
        }
    }

    /** J53 rule: a gold member's adds are not reported. */
    @Test
    public void j53_goldMembersAddsAreNotReported() throws Exception {
        listScreen(true);
        addToList("Milk");
        assertTrue(PDNReportUserActionsQueue.getInstance().queue.isEmpty());
    }
}
