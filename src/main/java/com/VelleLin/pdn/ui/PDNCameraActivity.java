/*
 * Runs a full-screen camera screen built entirely in code: a live preview with a header, a bracket
 * hint, an ad strip and a bottom bar with gallery, capture and history controls. Each capture or
 * gallery pick goes through onPictureTaken, which downsamples, fits to a square, rotates and
 * JPEG-encodes the image into a PDNSlyceObject and adds it to the shared ImageRecognitionQueue.
 * The queue's status callbacks then refresh the history counts through bindControls and, on
 * success, turn the recognised object into ad keywords. The camera is opened in onResume and
 * released in onPause or before the gallery picker opens. An orientation listener rotates the
 * controls by animation and keeps the last orientation bucket, which also decides how a captured
 * image is rotated. Header buttons can be replaced at any time through static update methods that
 * store the button in a shared map and broadcast to the running instance.
 */
package com.VelleLin.pdn.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.VelleLin.PDN;
import com.VelleLin.pdn.R;
import com.VelleLin.pdn.beans.PDNAdError;
import com.VelleLin.pdn.beans.PDNAdKeyword;
import com.VelleLin.pdn.beans.PDNAdSpec;
import com.VelleLin.pdn.beans.PDNAddToListInfo;
import com.VelleLin.pdn.beans.PDNButton;
import com.VelleLin.pdn.beans.PDNSlyceObject;
import com.VelleLin.pdn.common.ImageRecognitionQueue;
import com.VelleLin.pdn.common.InfoPopupManager;
import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.common.PDNStatsTransactionQueue;
import com.VelleLin.pdn.dal.SettingsDal;
import com.VelleLin.pdn.listeners.PDNAdViewListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.slyce.sdk.SlyceSDKApplication;
import com.slyce.sdk.camera.SlyceCameraPreview;
import com.slyce.sdk.util.SlyceTools;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the JPEG callback for the camera, as the click handler for the bracket area and as a
 * delegate of the shared recognition queue; it is added as a delegate in onCreate and removed in
 * onDestroy.
 */
public class PDNCameraActivity extends Activity implements
        Camera.PictureCallback, View.OnClickListener,
        ImageRecognitionQueue.IImageRecognitionQueue {
    private static final String TAG = "PDNCameraActivity";

    /**
     * Intent-extra keys read in onCreate; the same strings are the keys of the static
     * latestButtons map written by the update methods and read by the receiver.
     */
    public final static String MIDDLE_CAMERA_BUTTON = "middle_camera_button";
    public final static String RIGHT_CAMERA_BUTTON = "right_camera_button";
    public final static String MIDDLE_TITLE_BUTTON = "middle_title_button";

    /**
     * Points at the most recently created instance; onDestroy clears it only while it still points
     * at the instance being destroyed, so a newer instance's reference survives an older
     * instance's teardown.
     */
    public static Activity thisActivity;

    /**
     * IDs for the views built in code. RelativeLayout rules such as ABOVE and BELOW, findViewById
     * and the orientation listener all locate views by these numbers, so each must stay distinct
     * from the others, including BRACKET_IMAGE_ID below.
     */
    private final static int FRAME_LAYOUT_ID = 1;
    private final static int CANCEL_BUTTON_ID = 2;
    private final static int MIDDLE_BUTTON_ID = 3;
    private final static int RIGHT_BUTTON_ID = 4;
    private final static int GALLERY_BUTTON_ID = 5;
    private final static int SHOT_BUTTON_ID = 6;
    private final static int BRACKET_TEXT_ID = 7;
    private final static int CAMERA_SCREEN_HEADER_ID = 8;
    private final static int BOTTOM_CAMERA_LAYOUT_ID = 9;
    private final static int SLYCE_ROOT_LAYOUT_ID = 10;
    private final static int CENTER_BRACKET_LAYOUT_ID = 11;
    private final static int AD_VIEW_ID = 12;
    private final static int HISTORY_BUTTON_ID = 13;
    private final static int HISTORY_ICON_ID = 14;
    private final static int HISTORY_TEXT_ID = 15;
    private final static int HISTORY_LAYOUT_ID = 16;
    private final static int IMAGE_OVERLAY_ID = 19;

    /**
     * Milliseconds after onResume before showAd runs; the pending run is cancelled in onPause and
     * onDestroy.
     */
    private static final long AD_HIDDEN_DURATION = 500;

    /**
     * Request code that onActivityResult matches to recognise the reply from the gallery picker.
     */
    private static final int SELECT_PICTURE = 100;
    private static final int BRACKET_IMAGE_ID = 18;
    /**
     * Broadcast actions sent by updateCameraButton; the receiver registered in onCreate subscribes
     * to the middle and right camera actions.
     */
    private static final String MIDDLE_CAMERA_BUTTON_UPDATED =
            "com.VelleLin.pdn.ui.PDNCameraActivity.middle_camera_button_updated";
    private static final String RIGHT_CAMERA_BUTTON_UPDATED =
            "com.VelleLin.pdn.ui.PDNCameraActivity.right_camera_button_updated";
    public final static String MIDDLE_TITLE_BUTTON_UPDATED =
            "com.VelleLin.pdn.ui.PDNCameraActivity.middle_title_button_updated";

    // Latest buttons handed over through the update methods, keyed by button key
    private static final Map<String, PDNButton> latestButtons = new HashMap<String, PDNButton>();

    /**
     * Open camera between safeCameraOpen and releaseCamera, null otherwise; onClick and
     * releaseCamera check for null before using it.
     */
    private Camera mCamera;
    /**
     * Preview view added to mFrameLayout after each successful open and removed again by
     * releaseCamera.
     */
    private SlyceCameraPreview mPreview;
    private FrameLayout mFrameLayout;
    /**
     * Created in onCreate, enabled in onResume and disabled in onPause, so orientation readings
     * are handled only while the activity is in the foreground.
     */
    private OrientationEventListener orl;
    /**
     * Set by the gallery button just before the picker starts. onResume reads it to skip clearing
     * cached images on the return from the picker and then resets it; onPictureTaken reads it to
     * tag the image source.
     */
    private boolean isGalleryPic;
    private PDNAdView adView = null;
    Handler handler = new Handler();
    /**
     * One runnable instance for the whole activity, so removeCallbacks can cancel exactly the ad
     * show that was posted.
     */
    private ShowAd showAdRunnable = new ShowAd();
    /**
     * Last orientation bucket seen by the listener; it stays UNKNOWN until the first sensor
     * reading, in which case bindControls seeds it from the display rotation.
     */
    private DeviceOrientation lastOrientation = DeviceOrientation.UNKNOWN;
    /**
     * Recorded by bindControls whenever it sets the history icon's drawable; the orientation
     * listener reads it when rotating the icon.
     */
    private HistoryIconType currentHistoryIconType = HistoryIconType.REGULAR;
    /**
     * Angle last animated onto each view, so applyRotationToView can skip a view already at the
     * requested angle. bindControls drops the entries for views it hides or clears, which forces a
     * fresh rotation when they are shown again.
     */
    private HashMap<View, Float> hmViewRotations = new HashMap<View, Float>();
    /**
     * Button descriptions taken from the launching intent and later replaced by broadcast updates;
     * null means the refresh methods build a default drawable button instead.
     */
    private PDNButton middleCameraButton = null;
    private PDNButton rightCameraButton = null;
    private PDNButton middleTitleButton = null;

    /**
     * Whether orientation changes rotate the middle and right header buttons; set each time those
     * buttons are rebuilt, and true for the default buttons.
     */
    private boolean isMiddleCameraButtonRotatable;
    private boolean isRightCameraButtonRotatable;

    /**
     * Current right header view, kept in a field so its click listener can disable it.
     */
    private View rightButton;

    /**
     * Created in onCreate and released and nulled in onDestroy; shutterSound holds the sample ID
     * returned by load and is passed to play on each capture.
     */
    private SoundPool soundPool = null;
    private int shutterSound;

    /**
     * Registered at the end of onCreate and unregistered in onDestroy, then set to null so the
     * null check there stops a second unregister.
     */
    protected ButtonUpdatedReceiver buttonUpdatedReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Published before any view is built, because the orientation listener below is created
        // with thisActivity as its context.
        thisActivity = this;
        Bundle extras = getIntent().getExtras();

        // Each button is optional; a missing key leaves its field null, and the refresh methods
        // then fall back to a default ImageButton.
        if (extras != null) {
            if (extras.containsKey(MIDDLE_CAMERA_BUTTON)) {
                middleCameraButton = (PDNButton) extras
                        .getSerializable(MIDDLE_CAMERA_BUTTON);
            }

            if (extras.containsKey(RIGHT_CAMERA_BUTTON)) {
                rightCameraButton = (PDNButton) extras
                        .getSerializable(RIGHT_CAMERA_BUTTON);
            }

            if (extras.containsKey(MIDDLE_TITLE_BUTTON)) {
                middleTitleButton = (PDNButton) extras
                        .getSerializable(MIDDLE_TITLE_BUTTON);
            }
        }

        LinearLayout.LayoutParams midButtonsLP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        midButtonsLP.leftMargin = convertMargInDPToPix(10);

        LinearLayout.LayoutParams rightButtonsLP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rightButtonsLP.rightMargin = convertMargInDPToPix(10);

        // Setup camera bottom screen buttons
        LinearLayout.LayoutParams bottomScreenCameraItemsLP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomScreenCameraItemsLP.topMargin = convertMargInDPToPix(5);
        bottomScreenCameraItemsLP.bottomMargin = convertMargInDPToPix(5);

        // Ad spec for the in-camera ad zone
        PDNAdSpec adSpec = createAdSpecInstance();

        // / Create header views ///
        ImageButton cancelButton = new ImageButton(this);
        // Each view gets layout params, then its RelativeLayout rules, then an ID, so later rules
        // and lookups can find it. The cancel button sits at the left edge of the header, centred
        // vertically.
        cancelButton.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams cancelButtonParams = (RelativeLayout.LayoutParams) cancelButton
                .getLayoutParams();
        cancelButtonParams.addRule(RelativeLayout.CENTER_VERTICAL,
                RelativeLayout.TRUE);
        cancelButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
                RelativeLayout.TRUE);
        cancelButton.setBackgroundColor(Color.TRANSPARENT);
        cancelButton.setImageResource(R.drawable.selector_close_camera);
        cancelButton.setLayoutParams(cancelButtonParams);
        cancelButton.setId(CANCEL_BUTTON_ID);

        // Header bar 46 dp high, holding the cancel button; the middle and right buttons are added
        // to it later by the refresh methods.
        RelativeLayout headerLayout = new RelativeLayout(this);
        headerLayout.setBackgroundColor(Color.parseColor("#CC000000"));
        headerLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                convertMargInDPToPix(46)));
        headerLayout.addView(cancelButton);
        headerLayout.setId(CAMERA_SCREEN_HEADER_ID);

        // / Create bottom views ///
        ImageButton galleryButton = new ImageButton(this);
        // Gallery picker button at the left edge of the bottom bar, centred vertically.
        galleryButton.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams galleryButtonParams = (RelativeLayout.LayoutParams) galleryButton
                .getLayoutParams();
        galleryButtonParams.addRule(RelativeLayout.CENTER_VERTICAL,
                RelativeLayout.TRUE);
        galleryButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
                RelativeLayout.TRUE);
        galleryButton.setBackgroundColor(Color.TRANSPARENT);
        galleryButton.setImageResource(R.drawable.selector_gallery);
        galleryButton.setLayoutParams(galleryButtonParams);
        galleryButton.setId(GALLERY_BUTTON_ID);

        // Capture button, centred in the bottom bar; its listener calls onCaptureClick.
        ImageButton shotButton = new ImageButton(this);
        shotButton.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams shotButtonParams = (RelativeLayout.LayoutParams) shotButton
                .getLayoutParams();
        shotButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT,
                RelativeLayout.TRUE);
        shotButton.setBackgroundColor(Color.TRANSPARENT);
        shotButton.setImageResource(R.drawable.selector_shot);
        shotButton.setLayoutParams(shotButtonParams);
        shotButton.setId(SHOT_BUTTON_ID);

        // Plain history button, which bindControls shows only while the recognition queue is
        // empty; the 17 dp right margin keeps it off the screen edge.
        ImageButton historyButton = new ImageButton(this);
        historyButton.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams historyButtonParams = (RelativeLayout.LayoutParams) historyButton
                .getLayoutParams();
        historyButtonParams.addRule(RelativeLayout.CENTER_VERTICAL,
                RelativeLayout.TRUE);
        historyButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                RelativeLayout.TRUE);
        historyButtonParams.setMargins(0, 0, convertMargInDPToPix(17), 0);
        historyButton.setBackgroundColor(Color.TRANSPARENT);
        historyButton.setImageResource(R.drawable.selector_history_button);
        historyButton.setLayoutParams(historyButtonParams);
        historyButton.setId(HISTORY_BUTTON_ID);

        // Text button for history downloads count
        ImageView historyIcon = new ImageView(this);
        // Icon beside the count text; bindControls swaps its drawable between a spinner and the
        // recognised or unrecognised icons.
        LinearLayout.LayoutParams historyIconLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        historyIconLayoutParams.setMargins(0, 0, convertMargInDPToPix(10), 0);
        historyIcon.setLayoutParams(historyIconLayoutParams);
        historyIcon.setLayoutParams(historyIconLayoutParams);
        historyIcon.setBackgroundColor(Color.TRANSPARENT);
        historyIcon.setId(HISTORY_ICON_ID);

        // Bold white label that bindControls fills with processed/total counts, for example 3/5.
        TextView historyText = new TextView(this);
        LinearLayout.LayoutParams historyTextLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        historyTextLayoutParams.setMargins(0, 0, convertMargInDPToPix(10), 0);
        historyText.setLayoutParams(historyTextLayoutParams);
        historyText.setGravity(Gravity.CENTER_VERTICAL);
        historyText.setTypeface(Typeface.DEFAULT_BOLD);
        historyText.setTextSize(19f);
        historyText.setTextColor(Color.WHITE);
        historyText.setId(HISTORY_TEXT_ID);

        // Count text followed by the icon, aligned right in the bottom bar. It replaces
        // historyButton whenever the queue holds items, and tapping it opens the history screen
        // just as the button does.
        LinearLayout historyLayout = new LinearLayout(this);
        historyLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams historyLayoutLayoutParams = (RelativeLayout.LayoutParams) historyLayout
                .getLayoutParams();
        historyLayoutLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL,
                RelativeLayout.TRUE);
        historyLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                RelativeLayout.TRUE);
        historyLayout.setBackgroundColor(Color.TRANSPARENT);
        historyLayout.setLayoutParams(historyLayoutLayoutParams);
        historyLayout.addView(historyText);
        historyLayout.addView(historyIcon);
        historyLayout.setId(HISTORY_LAYOUT_ID);

        // /CREATE BOTTOM LAYOUT FOR CAMERA//
        RelativeLayout bottomLayout = new RelativeLayout(this);
        // Bottom bar 78 dp high pinned to the parent's bottom edge; its ID is the anchor that
        // keeps the ad view directly above it.
        RelativeLayout.LayoutParams bottomLayoutLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                convertMargInDPToPix(78));

        bottomLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
                RelativeLayout.TRUE);
        bottomLayout.setBackgroundColor(Color.parseColor("#CC000000"));
        bottomLayout.setLayoutParams(bottomLayoutLayoutParams);
        bottomLayout.addView(galleryButton);
        bottomLayout.addView(shotButton);
        bottomLayout.addView(historyButton);
        bottomLayout.addView(historyLayout);
        bottomLayout.setId(BOTTOM_CAMERA_LAYOUT_ID);

        // // AdView
        adView = new PDNAdView(this, adSpec, false);
        // Ad view stretched across the full width and stacked directly above the bottom bar
        // through the ABOVE rule.
        RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        adView.setLayoutParams(adViewLayoutParams);
        RelativeLayout.LayoutParams adLayoutParams = (RelativeLayout.LayoutParams) adView
                .getLayoutParams();

        adLayoutParams.addRule(RelativeLayout.ABOVE, BOTTOM_CAMERA_LAYOUT_ID);
        adView.setLayoutParams(adLayoutParams);
        adView.setId(AD_VIEW_ID);
        adView.setBackgroundColor(Color.MAGENTA);
        // Only the add-to-list callback acts: it rebroadcasts non-null info in the extras under
        // add_to_list_info so other components can react; null info is ignored and the other
        // callbacks do nothing.
        adView.setAdViewListener(new PDNAdViewListener() {

            @Override
            public void onAdViewError(PDNAdView adView, PDNAdError error) {
            }

            @Override
            public void onNoAds(PDNAdView adView) {
            }

            @Override
            public void onAdResumed(PDNAdView adView) {
            }

            @Override
            public void onAdLoaded(PDNAdView adView) {
            }

            @Override
            public void onAddNeedToLog(Date date, String message) {
            }

            @Override
            public void onAdViewAddToList(PDNAdView adView,
                                          PDNAddToListInfo info) {
                if (info != null) {
                    Bundle extras = new Bundle();
                    extras.putSerializable("add_to_list_info", info);
                    Intent intent = new Intent("com.VelleLin.pdn.common.ON_ADD_TO_LIST");
                    intent.putExtras(extras);

                    sendBroadcast(intent);
                }
            }
        });

        // / Add center bracket ///
        ImageView imageView = new ImageView(this);
        // Bracket marker centred in its container with a 5 dp top margin; its ID lets the hint
        // text be placed above it.
        RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(imageViewLayoutParams);
        RelativeLayout.LayoutParams imageViewParams = (RelativeLayout.LayoutParams) imageView
                .getLayoutParams();
        imageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT,
                RelativeLayout.TRUE);
        imageViewParams.setMargins(0, convertMargInDPToPix(5), 0, 0);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        imageView.setImageResource(R.drawable.camera_marker);
        imageView.setLayoutParams(imageViewParams);
        imageView.setId(BRACKET_IMAGE_ID);

        // / Add text above bracket ///
        TextView tv = new TextView(this);
        // Hint text centred horizontally and placed directly above the bracket image.
        RelativeLayout.LayoutParams tvLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(tvLayoutParams);
        RelativeLayout.LayoutParams tvParams = (RelativeLayout.LayoutParams) tv
                .getLayoutParams();
        tvParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        tvParams.addRule(RelativeLayout.ABOVE, BRACKET_IMAGE_ID);
        tv.setBackgroundColor(Color.TRANSPARENT);
        tv.setText("Align item to center of bracket");
        tv.setTypeface(Typeface.DEFAULT_BOLD);

        tv.setTextSize(15f);
        tv.setTextColor(Color.WHITE);
        tv.setId(BRACKET_TEXT_ID);

        // Container between the header and the ad view holding the hint and the bracket. It is
        // rotated as one unit by the orientation listener, and from onResume on a tap on it
        // triggers autofocus.
        RelativeLayout rl = new RelativeLayout(this);
        RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rl.setLayoutParams(rlLayoutParams);
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) rl
                .getLayoutParams();
        rlParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rlParams.addRule(RelativeLayout.BELOW, CAMERA_SCREEN_HEADER_ID);
        rlParams.addRule(RelativeLayout.ABOVE, AD_VIEW_ID);
        rl.setBackgroundColor(Color.TRANSPARENT);
        rl.setLayoutParams(rlParams);
        rl.addView(tv);
        rl.addView(imageView);
        rl.setId(CENTER_BRACKET_LAYOUT_ID);

        // Holds the camera preview; initCameraPreview adds the preview here and releaseCamera
        // removes it.
        mFrameLayout = new FrameLayout(this);
        RelativeLayout.LayoutParams flLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mFrameLayout.setLayoutParams(flLayoutParams);
        mFrameLayout.setId(FRAME_LAYOUT_ID);

        // Hidden overlay that animateCaptureAction uses to slide the captured image towards the
        // history icon.
        ImageView ivImageOverlay = new ImageView(this);
        ivImageOverlay.setVisibility(View.GONE);
        ivImageOverlay.setId(IMAGE_OVERLAY_ID);

        // RelativeLayout draws later children over earlier ones, so the preview frame is added
        // first and the image overlay last, over everything else.
        RelativeLayout mainContainer = new RelativeLayout(this);
        RelativeLayout.LayoutParams mainContainerLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mainContainer.setLayoutParams(mainContainerLayoutParams);

        mainContainer.addView(mFrameLayout);
        mainContainer.addView(headerLayout);
        mainContainer.addView(bottomLayout);
        mainContainer.addView(adView);
        mainContainer.addView(rl);
        mainContainer.addView(ivImageOverlay);
        mainContainer.setId(SLYCE_ROOT_LAYOUT_ID);

        setContentView(mainContainer);

        mFrameLayout = (FrameLayout) findViewById(FRAME_LAYOUT_ID);

        ImageButton galleryB = (ImageButton) findViewById(GALLERY_BUTTON_ID);
        galleryB.setOnClickListener(galleryButtonListener);

        // Gives the Slyce SDK the application context before asking it for the analytics tracker,
        // then records a screen view under TAG.
        SlyceSDKApplication.setAppContext(getApplicationContext());
        Tracker mTracker = SlyceSDKApplication
                .getTracker(SlyceSDKApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.AppViewBuilder().build());

        // Registering as a delegate makes the shared queue call the recognitionStatus methods
        // below, each of which refreshes the bottom bar; onDestroy removes the delegate again.
        registerListeners();
        ImageRecognitionQueue.getInstance().addDelegate(this);

        // Shows the camera info popup only when the settings say it is still needed.
        showInfoPopup();

        // Sorts each sensor reading into one of four 90-degree buckets and, when the bucket
        // changes, rotates the on-screen controls by animation to match.
        orl = new OrientationEventListener(thisActivity,
                SensorManager.SENSOR_DELAY_UI) {

            @Override
            public void onOrientationChanged(int orientation) {
                // Buckets: 315 to 360 and 0 to 44 give UP, 45 to 134 TOP_RIGHT, 135 to 224 DOWN,
                // 225 to 314 TOP_LEFT. Any other value, such as the -1 the listener reports when
                // the device lies flat, keeps the last bucket. Example: a reading of 100 gives
                // TOP_RIGHT and an angle of -90.
                DeviceOrientation currentDevRot = DeviceOrientation.UNKNOWN;
                if (((orientation >= 315) && (orientation <= 360))
                        || ((orientation >= 0) && (orientation < 45))) {

                    currentDevRot = DeviceOrientation.UP;
                } else {
                    if ((orientation >= 45) && (orientation < 135)) {
                        currentDevRot = DeviceOrientation.TOP_RIGHT;
                    } else {
                        if ((orientation >= 135) && (orientation < 225)) {
                            currentDevRot = DeviceOrientation.DOWN;

                        } else {
                            if ((orientation >= 225) && (orientation < 315)) {
                                currentDevRot = DeviceOrientation.TOP_LEFT;
                            } else {
                                currentDevRot = lastOrientation;
                            }
                        }
                    }
                }
                float currentAngle = getAngleBasedOnOrientation(currentDevRot);

                // Rotations start only when the bucket changes, so a stream of readings within one
                // bucket does no work; applyRotationToView also skips views already at this angle.
                if ((currentDevRot != lastOrientation)
                        && (currentAngle != Float.NaN)) {

                    // Apply rotation on buttons
                    applyRotationToView(findViewById(CANCEL_BUTTON_ID),
                            currentAngle);
                    // Header buttons built from a PDNButton rotate only when that button reports
                    // itself rotatable.
                    if (isMiddleCameraButtonRotatable) {
                        applyRotationToView(findViewById(MIDDLE_BUTTON_ID),
                                currentAngle);
                    }
                    if (isRightCameraButtonRotatable) {
                        applyRotationToView(findViewById(RIGHT_BUTTON_ID),
                                currentAngle);
                    }
                    applyRotationToView(findViewById(GALLERY_BUTTON_ID),
                            currentAngle);
                    applyRotationToView(findViewById(SHOT_BUTTON_ID),
                            currentAngle);
                    applyRotationToView(findViewById(HISTORY_BUTTON_ID),
                            currentAngle);
                    applyRotationToView(findViewById(HISTORY_TEXT_ID),
                            currentAngle);
                    if (currentHistoryIconType == HistoryIconType.REGULAR) {
                        applyRotationToView(findViewById(HISTORY_ICON_ID),
                                currentAngle);
                    } else {
                        applyRotationToView(findViewById(HISTORY_ICON_ID),
                                currentAngle);
                    }
                    // The bracket container is rotated as a whole, so the hint and the marker turn
                    // together.
                    applyRotationToView(findViewById(CENTER_BRACKET_LAYOUT_ID),
                            currentAngle);

                }
                // Updated on every reading, so the next change is measured against this bucket and
                // onPictureTaken uses the latest one.
                lastOrientation = currentDevRot;
            }
        };

        // create SoundPool object
        soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
        // load sound file
        shutterSound = soundPool.load(this, R.raw.camera_click, 0);

        // Reports the opening of this screen to the stats queue together with the current queue
        // total.
        PDNStatsTransactionQueue.getInstance().doRegisterOpen(
                ImageRecognitionQueue.getInstance().getTotalItemsInQueueCount());

        // Header buttons are built here, after setContentView, because the refresh methods find
        // the header through its ID.
        refreshMiddleCameraButton();
        refreshRightCameraButton();

        buttonUpdatedReceiver = new PDNCameraActivity.ButtonUpdatedReceiver();
        // Only the middle and right camera update actions are subscribed; ButtonUpdatedReceiver
        // handles these two.
        IntentFilter buttonUpdateFilter = new IntentFilter();
        buttonUpdateFilter.addAction(MIDDLE_CAMERA_BUTTON_UPDATED);
        buttonUpdateFilter.addAction(RIGHT_CAMERA_BUTTON_UPDATED);
        registerReceiver(buttonUpdatedReceiver, buttonUpdateFilter);
    }

    /**
     * Angle for each bucket in RotateAnimation degrees, positive being clockwise: UP 0, TOP_LEFT
     * 90, TOP_RIGHT -90, DOWN -180; UNKNOWN yields NaN.
     */
    private float getAngleBasedOnOrientation(DeviceOrientation currentDevRot) {
        float returnValue;
        switch (currentDevRot) {
            case UP: {
                returnValue = 0;
                break;
            }
            case TOP_LEFT: {
                returnValue = 90;
                break;
            }
            case DOWN: {
                returnValue = -180;
                break;
            }
            case TOP_RIGHT: {
                returnValue = -90;
                break;
            }
            default:
                returnValue = Float.NaN;
        }

        return returnValue;
    }

    /**
     * Pivots around the view's centre, dividing width and height each by 2.
     */
    private void applyRotationToView(View view, float angle) {
        applyRotationToView(view, angle, 2.0f, 2.0f);
    }

    /**
     * Animates from 0 to the target angle around the pivot (width/divisorX, height/divisorY) over
     * 200 ms, and fillAfter keeps the final pose. Views that are not VISIBLE are skipped and not
     * recorded, so they get rotated once bindControls shows them and calls again. Example: a
     * 120x80 view with both divisors 2 turns around (60, 40).
     */
    private void applyRotationToView(View view, float angle, float divisorX, float divisorY) {
        if (view != null) {
            if ((view.getVisibility() == View.VISIBLE)
                    && (angle != Float.NaN)) {
                // Skips a view already animated to this angle, so the same animation is not
                // restarted from 0.
                if (hmViewRotations.containsKey(view)
                        && hmViewRotations.get(view) == angle) {
                    return;
                }
                hmViewRotations.put(view, angle);
                Animation rotate = new RotateAnimation(0, angle,
                        Animation.ABSOLUTE, view.getWidth() / divisorX,
                        Animation.ABSOLUTE, view.getHeight() / divisorY);
                rotate.setDuration(200);
                rotate.setRepeatCount(0);
                rotate.setFillAfter(true);
                view.startAnimation(rotate);
            }
        }
    }

    private void showInfoPopup() {
        if (SettingsDal.isShowCameraScreenInfoNeed(getApplicationContext())) {
            new InfoPopupManager(this, SLYCE_ROOT_LAYOUT_ID,
                    R.layout.camera_screen_dialog).popupShow();
        }
    }

    /**
     * Method calculate pixel size based on DP
     *
     * @param marginInDP margin size in DP
     * @return pixel value
     */
    private int convertMargInDPToPix(int marginInDP) {
        // Multiplies by the screen density and truncates towards zero: 10 dp at density 1.5 gives
        // 15 px, and 46 dp at density 2.625 gives 120.75, truncated to 120 px.
        int marginInPx = Float
                .valueOf(
                        marginInDP
                                * getResources().getDisplayMetrics().density)
                .intValue();
        return marginInPx;
    }

    private PDNAdSpec createAdSpecInstance() {
        PDNAdSpec adSpec = new PDNAdSpec();

        // Only the app zone is set here; keywords are added later by retrieveMultipleAds when an
        // object is recognised.
        adSpec.setAppZone("InCameraZone");

        return adSpec;
    }

    /**
     * Runnable wrapper so the delayed ad show can be posted on the handler and cancelled again.
     */
    private final class ShowAd implements Runnable {
        public void run() {
            showAd();
        }
    }

    /**
     * Shows the ad only when the view exists and the settings permit these ads; otherwise nothing
     * happens.
     */
    private void showAd() {
        if (adView != null
                && SettingsDal.getIsAllowedSnap2AddAds(PDN.getContext())) {
            adView.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onActivityResult runs before onResume, so after a gallery pick the cached images survive
        // this resume; the flag is reset straight after so later resumes clear them again.
        if (!isGalleryPic) {
            SlyceTools.clearCachedImages(this);
        }
        isGalleryPic = false;
        // Create our Preview view and set it as the content of our activity.
        if (safeCameraOpen()) {
            initCameraPreview();
        }

        // Taps on the bracket area reach onClick, which requests autofocus.
        ViewGroup c = (ViewGroup) findViewById(CENTER_BRACKET_LAYOUT_ID);
        c.setOnClickListener(this);

        // Removing first keeps at most one ad show pending when onResume runs again.
        handler.removeCallbacks(showAdRunnable);
        handler.postDelayed(showAdRunnable, AD_HIDDEN_DURATION);

        // Refreshes the history area from the current queue counts before the orientation listener
        // resumes.
        bindControls();
        orl.enable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees the camera while paused; onResume opens it again.
        releaseCamera();
        handler.removeCallbacks(showAdRunnable);
        if (adView != null) {
            // Stops the ad view while paused; the delayed show was already cancelled on the line
            // above.
            adView.stop();
        }
        orl.disable();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {

        // Removes this activity from the queue singleton so its status callbacks stop reaching a
        // destroyed screen.
        ImageRecognitionQueue.getInstance().removeDelegate(this);

        if (buttonUpdatedReceiver != null) {
            unregisterReceiver(buttonUpdatedReceiver);
            buttonUpdatedReceiver = null;
        }
        handler.removeCallbacks(showAdRunnable);
        if (adView != null) {
            adView.cleanup();
        }
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if (thisActivity == this) {
            thisActivity = null;
        }
        super.onDestroy();
    }

    // Cancel button click listener
    View.OnClickListener cancelListener = new View.OnClickListener() {
        // Cancel and back share checkForItemsStatus, which may show a popup instead of closing the
        // screen.
        public void onClick(View v) {
            checkForItemsStatus();
        }
    };

    // Listener for pressing on Middle camera button
    View.OnClickListener middleButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The default press action is only a broadcast; whichever receiver listens decides
            // what happens.
            sendBroadcast(new Intent("com.VelleLin.pdn.common.MIDDLE_CAMERA_BUTTON_PRESSED_DEFAULT"));
        }
    };

    // Listener for pressing on Right camera button
    View.OnClickListener rightButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The right button stays disabled until refreshRightCameraButton replaces the view, so
            // repeated taps send a single broadcast.
            rightButton.setEnabled(false);
            sendBroadcast(new Intent("com.VelleLin.pdn.common.RIGHT_CAMERA_BUTTON_PRESSED_DEFAULT"));
        }
    };

    View.OnClickListener galleryButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The camera is released before the picker opens and reopened by onResume on return;
            // the flag marks the coming result as a gallery image.
            releaseCamera();
            isGalleryPic = true;
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"),
                    SELECT_PICTURE);
        }
    };

    View.OnClickListener shotButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            onCaptureClick();
        }
    };

    View.OnClickListener historyButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Passes the title button on to the history screen when one is set; otherwise the
            // extras go out empty.
            Bundle extras = new Bundle();
            if (middleTitleButton != null) {
                extras.putSerializable(MIDDLE_TITLE_BUTTON, middleTitleButton);
            }
            Intent intent = new Intent(PDNCameraActivity.this, PDNHistoryActivity.class);
            intent.putExtras(extras);

            startActivity(intent);
        }
    };

    View.OnClickListener historyLayoutListener = new View.OnClickListener() {
        public void onClick(View v) {
            // History Layout click listener
        }
    };

    /**
     * Method register required listener on views
     */
    private void registerListeners() {
        ImageButton cancelButton = (ImageButton) findViewById(CANCEL_BUTTON_ID);
        cancelButton.setOnClickListener(cancelListener);

        ImageButton galleryButton = (ImageButton) findViewById(GALLERY_BUTTON_ID);
        galleryButton.setOnClickListener(galleryButtonListener);

        ImageButton shotButton = (ImageButton) findViewById(SHOT_BUTTON_ID);
        shotButton.setOnClickListener(shotButtonListener);

        // The plain history button and the history count layout both use this listener and open
        // the same history screen.
        ImageButton historyButton = (ImageButton) findViewById(HISTORY_BUTTON_ID);
        historyButton.setOnClickListener(historyButtonListener);

        LinearLayout ll = (LinearLayout) findViewById(HISTORY_LAYOUT_ID);
        ll.setOnClickListener(historyButtonListener);
    }

    /**
     * Method get screen orientation at the moment when
     * this activity was opened
     */
    public void getInitScreenOrientation() {
        getApplication();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // Maps the display rotation to the same buckets the sensor listener uses; ROTATION_270
        // lands in the default branch as TOP_RIGHT.
        switch (display.getOrientation()) {
            case Surface.ROTATION_0:
                lastOrientation = DeviceOrientation.UP;
                break;
            case Surface.ROTATION_90:
                lastOrientation = DeviceOrientation.TOP_LEFT;
                break;
            case Surface.ROTATION_180:
                lastOrientation = DeviceOrientation.DOWN;
                break;
            default:
                lastOrientation = DeviceOrientation.TOP_RIGHT;
                break;
        }
    }

    /**
     * Method enable/disable buttons on camera screen
     */
    private void bindControls() {
        TextView historyText = (TextView) findViewById(HISTORY_TEXT_ID);
        ImageView historyIcon = (ImageView) findViewById(HISTORY_ICON_ID);
        LinearLayout historyLayout = (LinearLayout) findViewById(HISTORY_LAYOUT_ID);
        ImageButton historyButton = (ImageButton) findViewById(HISTORY_BUTTON_ID);

        // Total items in queue count
        int queueSize = ImageRecognitionQueue.getInstance().getQueueSize();
        int inQueueCount = ImageRecognitionQueue.getInstance().getQueueSizeStillBeingProcessed();
        int errorQueueCount = ImageRecognitionQueue.getInstance().getItemsWithErrorQueue();
        int processedCount = ImageRecognitionQueue.getInstance().getProcessedItemsInQueueCount();
        int totalItemsCount = ImageRecognitionQueue.getInstance().getTotalItemsInQueueCount();

        // The total decides which history view is visible; processed and total form the label, and
        // the processing and error counts pick the icon.
        Logger.log(TAG + String
                .format("Total items count: %d, in queue count: %d, error queue count: %d, processed count: %d",
                        totalItemsCount, inQueueCount,
                        errorQueueCount, processedCount));

        // Empty queue: show only the plain history button, stop any rotation on the hidden text
        // and icon and forget their cached angles, so they are rotated afresh when shown again.
        if (totalItemsCount == 0) {
            historyButton.setVisibility(View.VISIBLE);
            historyText.clearAnimation();
            historyIcon.clearAnimation();
            hmViewRotations.remove(historyText);
            hmViewRotations.remove(historyIcon);
            historyLayout.setVisibility(View.GONE);
            // Before the first sensor reading the bucket is UNKNOWN; seeding it from the display
            // rotation gives a real angle instead of NaN.
            if (lastOrientation != null) {
                if (lastOrientation == DeviceOrientation.UNKNOWN) {
                    getInitScreenOrientation();
                }
            }
            float angle = getAngleBasedOnOrientation(lastOrientation);
            applyRotationToView(findViewById(HISTORY_BUTTON_ID), angle);

        } else {
            // Non-empty queue: hide the plain button and show the count layout, clearing the
            // button's rotation and cached angle the same way.
            historyButton.clearAnimation();
            hmViewRotations.remove(historyButton);
            historyButton.setVisibility(View.GONE);
            historyLayout.setVisibility(View.VISIBLE);

            if (lastOrientation != null) {
                if (lastOrientation == DeviceOrientation.UNKNOWN) {
                    getInitScreenOrientation();
                }
            }
            float angle = getAngleBasedOnOrientation(lastOrientation);
            applyRotationToView(findViewById(HISTORY_TEXT_ID), angle);
            // Icon states, first match wins: items still processing show the spinning icon,
            // otherwise items with errors show the unrecognised icon, otherwise the recognised
            // icon. Example: 5 items in total, 3 processed and 2 still processing show the spinner
            // and the label 3/5.
            if (inQueueCount > 0) {
                currentHistoryIconType = HistoryIconType.REGULAR;

                applyRotationToView(findViewById(HISTORY_ICON_ID), angle);
                historyIcon.setImageResource(R.drawable.spinner);
                Animation animation = AnimationUtils.loadAnimation(
                        PDNCameraActivity.this, R.anim.load_circle_anim);
                historyIcon.startAnimation(animation);

                // Weight 1 and vertical centring for the spinner; the whole history layout also
                // gets a 10 dp right margin.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) historyIcon
                        .getLayoutParams();
                lp.weight = 1;
                lp.gravity = Gravity.CENTER_VERTICAL;
                historyIcon.setLayoutParams(lp);
                RelativeLayout.LayoutParams lpHistoryLayout = (RelativeLayout.LayoutParams) historyLayout
                        .getLayoutParams();
                lpHistoryLayout.setMargins(0, 0, convertMargInDPToPix(10), 0);

                historyText.setText(processedCount + "/"
                        + totalItemsCount);
            } else {
                if (errorQueueCount > 0) {
                    currentHistoryIconType = HistoryIconType.HITBOX_ON_TOP_BOTTOM_RIGHT;

                    applyRotationToView(findViewById(HISTORY_ICON_ID), angle);
                    historyIcon
                            .setImageResource(R.drawable.selector_history_button_unrecognized);

                    // Stops any spinner left over from an earlier processing state.
                    if (historyIcon.getAnimation() != null) {
                        historyIcon.clearAnimation();
                    }

                    // Margins reset to zero for the static icons, vertically centred.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) historyIcon
                            .getLayoutParams();
                    lp.setMargins(0, 0, 0, 0);
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    historyIcon.setLayoutParams(lp);

                    historyText.setText(processedCount + "/"
                            + totalItemsCount);
                } else {
                    if (processedCount > 0) {
                        currentHistoryIconType = HistoryIconType.HITBOX_ON_TOP_BOTTOM_RIGHT;

                        applyRotationToView(findViewById(HISTORY_ICON_ID),
                                angle);
                        historyIcon
                                .setImageResource(R.drawable.selector_history_button_recognized);

                        if (historyIcon.getAnimation() != null) {
                            historyIcon.clearAnimation();
                        }

                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) historyIcon
                                .getLayoutParams();
                        lp.setMargins(0, 0, 0, 0);
                        lp.gravity = Gravity.CENTER_VERTICAL;
                        historyIcon.setLayoutParams(lp);

                        historyText.setText(processedCount + "/"
                                + totalItemsCount);
                    } else {
                        currentHistoryIconType = HistoryIconType.HITBOX_ON_TOP_BOTTOM_RIGHT;

                        applyRotationToView(findViewById(HISTORY_ICON_ID),
                                angle);
                        historyIcon
                                .setImageResource(R.drawable.selector_history_button_recognized);

                        if (historyIcon.getAnimation() != null) {
                            historyIcon.clearAnimation();
                        }

                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) historyIcon
                                .getLayoutParams();
                        lp.setMargins(0, 0, 0, 0);
                        lp.gravity = Gravity.CENTER_VERTICAL;
                        historyIcon.setLayoutParams(lp);

                        historyText.setText(processedCount + "/"
                                + totalItemsCount);
                    }
                }
            }
        }
    }

    private void initCameraPreview() {
        // Needs mCamera already open; adding the preview to the frame places it under the header,
        // bars and overlays.
        mPreview = new SlyceCameraPreview(this, mCamera);
        mFrameLayout.addView(mPreview);
    }

    private boolean safeCameraOpen() {
        boolean qOpened = false;

        try {
            // Any camera this activity still holds is released first. Camera.open then takes the
            // first back-facing camera.
            releaseCamera();
            mCamera = Camera.open();

            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);

            int degrees = 0;
            // get the display rotation
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
            }

            // JPEG rotation is the sensor orientation minus the display rotation, wrapped to 0 to
            // 359. Example: a sensor at 90 with ROTATION_270 gives (90 - 270 + 360) % 360 = 180.
            int result = (info.orientation - degrees + 360) % 360;

            Camera.Parameters params = mCamera.getParameters();
            params.setRotation(result);
            mCamera.setParameters(params);

            // Reached only when open and the parameter update succeeded; any exception above skips
            // it and the method returns false.
            qOpened = (mCamera != null);


        } catch (Exception e) {
            Logger.log(TAG + ":" + "safeCameraOpen"
                    + Log.getStackTraceString(e));
        }

        return qOpened;
    }

    @SuppressWarnings("deprecation")
    private void releaseCamera() {

        if (mCamera != null) {
            // Stops the preview and detaches its view before releasing; mCamera is nulled so
            // further calls do nothing.
            mCamera.stopPreview();
            mFrameLayout.removeView(mPreview);
            mCamera.setPreviewCallback(null);
            mCamera.lock();
            mCamera.release();
            mCamera = null;
        }


    }

    public void onCaptureClick() {
        try {
            // Logs a click event, requests a JPEG that arrives in onPictureTaken and plays the
            // shutter sound; any exception, including one from a camera that did not open, is only
            // logged.
            Tracker mTracker = SlyceSDKApplication.getTracker(SlyceSDKApplication.TrackerName.APP_TRACKER);
            mTracker.send(new HitBuilders.EventBuilder().setCategory(TAG)
                    .setAction(getString(R.string.slyce_event_click))
                    .setLabel(getString(R.string.slyce_label_photo)).build());
            // Only the JPEG callback is passed; the shutter and raw callbacks are null.
            mCamera.takePicture(null, null, this);
            // play sound
            soundPool.play(shutterSound, 1, 1, 0, 0, 1);
        } catch (Exception e) {
            Logger.log(TAG + ":" + "onCaptureClick"
                    + Log.getStackTraceString(e));
        }
    }

    @Override
    public void onClick(View v) {
        if (mCamera != null) {
            // Autofocus with no callback; ignored while no camera is open.
            mCamera.autoFocus(null);
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        if (camera != null) {
            // The preview stops after takePicture, so it is restarted here; gallery images arrive
            // with camera null and skip this.
            camera.startPreview();
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This decodes the image bounds and stores them into the dimensions
        // variable
        options.inJustDecodeBounds = true;
        // This bounds-only pass reads the image size without allocating pixels.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        // Shorter side of the image.
        final int height = options.outHeight > options.outWidth ? options.outWidth
                : options.outHeight;

        // Scale factor relative to a 500 px shorter side
        float sampleSize = (float) height / 500f;
        // The requested size keeps the aspect ratio with the shorter side at 500 px. Example: a
        // 3264x2448 JPEG gives a factor of 4.896 and a request of 666x500; calculateInSampleSize
        // returns 4, so the decode comes out about 816x612.
        options.inSampleSize = calculateInSampleSize(options,
                (int) ((float) options.outWidth / sampleSize),
                (int) ((float) options.outHeight / sampleSize));

        // We've used this flag to get information about the image
        // before, but we have a sample size and are ready to load
        // it into a bitmap, so we have to disable this flag again
        options.inJustDecodeBounds = false;
        // Let's re-decode our image and store the result in a bitmap
        Bitmap sourceImage = BitmapFactory.decodeByteArray(data, 0, data.length,
                options);

        Matrix matrix = new Matrix();
        // Rotation by bucket for camera shots: UP 90, TOP_RIGHT 180, DOWN 270, anything else 0.
        // From Lollipop on 90 is subtracted and wrapped, giving UP 0, TOP_RIGHT 90, DOWN 180,
        // others 270. Gallery images, with camera null, are not rotated.
        float rot = 0;
        if (camera == null) {
            rot = 0;
        } else {
            if (lastOrientation == DeviceOrientation.UP) {
                rot = 90;

            } else {
                if (lastOrientation == DeviceOrientation.TOP_RIGHT) {
                    rot = 180;

                } else {
                    if (lastOrientation == DeviceOrientation.DOWN) {
                        rot = 270;
                    } else {
                        rot = 0;
                    }
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                rot -= 90;
                if (rot < 0) {
                    rot += 360;
                }
            }
        }

        matrix.postRotate(rot);

        try {
            // ThumbnailUtils fits the decoded image into a 1000x1000 bitmap; the full decode is
            // recycled at once to free its memory.
            Bitmap resized = ThumbnailUtils.extractThumbnail(sourceImage, 1000,
                    1000);
            sourceImage.recycle();

            // Applies the rotation to the square image; the final true enables filtering while
            // transforming.
            final Bitmap rotated = Bitmap.createBitmap(resized,
                    0, 0,
                    resized.getWidth(),
                    resized.getHeight(), matrix, true);

            animateCaptureAction(rotated);
            resized.recycle();

            // Recompressed as JPEG at quality 90; these bytes become the object queued for
            // recognition.
            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            rotated.compress(Bitmap.CompressFormat.JPEG, 90, blob);
            byte[] bb = blob.toByteArray();

            PDNSlyceObject object = new PDNSlyceObject(bb);
            // Tagged as a camera image only for a live capture; gallery picks arrive with camera
            // null and isGalleryPic still true.
            if ((isGalleryPic == false) && (camera != null)) {
                object.setImageSource(PDNSlyceObject.ImageSource.ImageSourceCamera);
            } else {
                object.setImageSource(PDNSlyceObject.ImageSource.ImageSourceGallery);
            }

            ImageRecognitionQueue.getInstance().addObjectToQueue(
                    object);
            blob.close();
        } catch (Exception e) {
            // Any failure while scaling, rotating, encoding or queuing shows the memory error
            // toast and logs the stack trace.
            Toast.makeText(this,
                    getResources().getString(R.string.slyce_memory_error),
                    Toast.LENGTH_LONG).show();
            Logger.log(TAG + ":" + "onPictureTaken"
                    + Log.getStackTraceString(e));
        }
    }

    /**
     * Shows the captured image full screen on the overlay and slides it to the history icon's
     * position on screen over 300 ms, then hides it.
     */
    private void animateCaptureAction(Bitmap image) {
        View historyIcon = findViewById(HISTORY_ICON_ID);
        final ImageView ivImageOverlay = (ImageView) findViewById(IMAGE_OVERLAY_ID);

        RelativeLayout.LayoutParams ivImageOverlayLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ivImageOverlay.setLayoutParams(ivImageOverlayLayoutParams);

        ivImageOverlay.setImageBitmap(image);
        ivImageOverlay.setVisibility(View.VISIBLE);

        AnimationSet anim = new AnimationSet(true);

        int[] location2 = new int[2];
        historyIcon.getLocationOnScreen(location2);

        int[] location1 = new int[2];
        ivImageOverlay.getLocationOnScreen(location1);

        // Offset from the overlay to the history icon
        int offsetX = location2[0] - location1[0];
        int offsetY = location2[1] - location1[1];

        final int width1 = historyIcon.getMeasuredWidth();
        final int width2 = ivImageOverlay.getWidth();
        final int height1 = historyIcon.getMeasuredHeight();
        final int height2 = ivImageOverlay.getHeight();

        // The translation moves the overlay's top-left corner onto the icon's top-left corner; for
        // example, an overlay at (0, 0) and an icon at (600, 1700) give offsets of 600 and 1700.
        Animation move = new TranslateAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, offsetX, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, offsetY);
        move.setDuration(300);

        anim.addAnimation(move);

        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the slide the overlay is hidden and drops its bitmap reference, ready for
                // the next capture.
                animation.reset();
                ivImageOverlay.clearAnimation();
                ivImageOverlay.setVisibility(View.GONE);
                ivImageOverlay.setImageBitmap(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        ivImageOverlay.startAnimation(anim);
    }

    /**
     * Picks a power-of-two sample size, doubling it while half the raw height and half the raw
     * width, each divided by the size, both stay above the request. It returns 1 when neither side
     * is larger than requested.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful reply is handled; cancelled picks and other request codes do nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                Uri selectedImageUri = data.getData();
                byte[] imgBuf = null;
                InputStream is = null;
                try {
                    is = getContentResolver().openInputStream(
                            selectedImageUri);
                    // The stream is read in chunks until it ends, so the buffer holds the whole
                    // image whatever available() reports.
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] chunk = new byte[8192];
                    int n;
                    while ((n = is.read(chunk)) != -1) {
                        bos.write(chunk, 0, n);
                    }
                    imgBuf = bos.toByteArray(); // read the bmp
                    Logger.log(TAG
                            + String.format("Image path: %s; image size: %d",
                            selectedImageUri.getPath(), imgBuf.length));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // A read buffer goes through the same path as a capture, with camera null, so the
                // preview is not restarted and the image is not rotated; if reading failed the
                // trace is printed and nothing is queued.
                if (imgBuf != null) {
                    onPictureTaken(imgBuf, null);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same check as the cancel button instead of closing directly.
        checkForItemsStatus();
    }

    /**
     * Method display appropriate popup message based on images in queue status
     */
    private void checkForItemsStatus() {
        // Items still processing take priority over errors; a popup for either keeps the screen
        // open, and the activity finishes only when neither count is above zero.
        if (ImageRecognitionQueue.getInstance().getQueueSizeStillBeingProcessed() > 0) {
            new InfoPopupManager(PDNCameraActivity.this, getResources()
                    .getString(R.string.cameraScreenStillQueueInfo), true,
                    SLYCE_ROOT_LAYOUT_ID, R.layout.custom_dialog).popupShow();
        } else {
            if (ImageRecognitionQueue.getInstance().getItemsWithErrorQueue() > 0) {
                new InfoPopupManager(PDNCameraActivity.this, getResources()
                        .getString(R.string.cameraScreenErrorItemsInfo), true,
                        SLYCE_ROOT_LAYOUT_ID, R.layout.custom_dialog)
                        .popupShow();
            } else {
                this.finish();
            }
        }
    }

    @Override
    public void recognitionStatusImageReceived(PDNSlyceObject object) {
        // Each status callback refreshes the history area with the new queue counts.
        bindControls();
    }

    @Override
    public void recognitionStatusStarted(PDNSlyceObject object) {
        bindControls();
    }

    @Override
    public void recognitionStatusSuccess(final PDNSlyceObject object) {
        // Success additionally passes the recognised object to the ad view as a keyword.
        bindControls();

        ArrayList<PDNSlyceObject> x = new ArrayList<PDNSlyceObject>();
        x.add(object);
        retrieveMultipleAds(x);

    }

    @Override
    public void recognitionStatusError(PDNSlyceObject object) {
        bindControls();
    }

    /**
     * Builds one keyword per object, at most 10, and writes them into the ad view's current spec
     * before setting that spec back on the view.
     */
    private void retrieveMultipleAds(ArrayList<PDNSlyceObject> queue) {
        // check the queue size & only process the top 10
        int total = queue.size();
        if (queue.size() >= 10) {
            total = 10;
        } else {
            total = queue.size();
        }

        PDNAdKeyword[] adKeywords = new PDNAdKeyword[queue.size()];

        for (int i = 0; i < total; ++i) {
            PDNSlyceObject info = queue.get(i);
            // Each keyword carries the object ID as text and the object's name; the remaining
            // arguments are empty or zero.
            adKeywords[i] = new PDNAdKeyword(
                    Integer.toString(info.getObjectID()),
                    info.getName(),
                    new String[]{},
                    "",
                    0.0);

        }

        PDNAdSpec currentSpec = adView.getAdSpec();
        currentSpec.setAdKeywords(adKeywords);

        adView.setAdSpec(currentSpec);
    }

    /**
     * Static entry points usable without an instance at hand: each stores the button under its key
     * and broadcasts that it changed.
     */
    public static void updateMiddleCameraButton(PDNButton middleCameraButton) {
        updateCameraButton(middleCameraButton, MIDDLE_CAMERA_BUTTON,
                MIDDLE_CAMERA_BUTTON_UPDATED);
    }

    public static void updateRightCameraButton(PDNButton rightCameraButton) {
        updateCameraButton(rightCameraButton, RIGHT_CAMERA_BUTTON,
                RIGHT_CAMERA_BUTTON_UPDATED);
    }

    public static void updateMiddleTitleButton(PDNButton middleTitleButton) {
        updateCameraButton(middleTitleButton, MIDDLE_TITLE_BUTTON,
                MIDDLE_TITLE_BUTTON_UPDATED);
    }

    private static void updateCameraButton(PDNButton cameraButton,
                                           final String buttonKey, final String buttonUpdatedKey) {
        // The map is written before the broadcast, so a receiver reading it finds the new button;
        // the lock guards this shared static map against concurrent access.
        synchronized (latestButtons) {
            latestButtons.put(buttonKey, cameraButton);
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable(buttonKey, cameraButton);

        Intent intent = new Intent();
        intent.setAction(buttonUpdatedKey);
        // setPackage limits delivery to receivers within this app's package.
        intent.setPackage(PDN.getContext().getPackageName());
        intent.putExtras(bundle);

        PDN.getContext().sendBroadcast(intent);
    }

    /**
     * Rebuilds the header's middle button: removes the old one by ID, creates a new one from
     * middleCameraButton or a default drawable, centres it, attaches the press listener and adds
     * it back.
     */
    private void refreshMiddleCameraButton() {
        View headerRL = findViewById(CAMERA_SCREEN_HEADER_ID);
        if (headerRL != null) {
            RelativeLayout rl1 = (RelativeLayout) headerRL;
            View oldMiddleButton = headerRL.findViewById(MIDDLE_BUTTON_ID);
            if (oldMiddleButton != null) {
                rl1.removeView(oldMiddleButton);
            }
            View middleButton = null;

            if (middleCameraButton != null) {
                middleButton = middleCameraButton
                        .createButton(PDNCameraActivity.this);
                isMiddleCameraButtonRotatable = middleCameraButton
                        .isRotatable();
            } else {
                middleButton = new ImageButton(this);
                ((ImageButton) middleButton)
                        .setImageResource(R.drawable.selector_middle);

                isMiddleCameraButtonRotatable = true;
            }

            RelativeLayout.LayoutParams middleButtonLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            middleButton.setLayoutParams(middleButtonLayoutParams);
            RelativeLayout.LayoutParams middleButtonParams = (RelativeLayout.LayoutParams) middleButton
                    .getLayoutParams();
            middleButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT,
                    RelativeLayout.TRUE);
            middleButton.setBackgroundColor(Color.TRANSPARENT);
            middleButton.setLayoutParams(middleButtonParams);
            middleButton.setId(MIDDLE_BUTTON_ID);
            middleButton.setOnClickListener(middleButtonListener);

            rl1.addView(middleButton);
        }
    }

    /**
     * Rebuilds the right header button the same way, aligned to the header's right edge; the new
     * view is kept in rightButton so its listener can disable it.
     */
    private void refreshRightCameraButton() {
        View headerRL = findViewById(CAMERA_SCREEN_HEADER_ID);
        if (headerRL != null) {
            RelativeLayout rl = (RelativeLayout) headerRL;
            final View oldRightButton = headerRL.findViewById(RIGHT_BUTTON_ID);
            if (oldRightButton != null) {
                rl.removeView(oldRightButton);
            }

            if (rightCameraButton != null) {
                rightButton = rightCameraButton
                        .createButton(PDNCameraActivity.this);
                isRightCameraButtonRotatable = rightCameraButton
                        .isRotatable();
            } else {
                rightButton = new ImageButton(this);
                ((ImageButton) rightButton)
                        .setImageResource(R.drawable.selector_right);

                isRightCameraButtonRotatable = true;
            }

            RelativeLayout.LayoutParams rightButtonLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rightButton.setLayoutParams(rightButtonLayoutParams);
            RelativeLayout.LayoutParams rightButtonParams = (RelativeLayout.LayoutParams) rightButton
                    .getLayoutParams();
            rightButtonParams.addRule(RelativeLayout.CENTER_VERTICAL,
                    RelativeLayout.TRUE);
            rightButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                    RelativeLayout.TRUE);

            rightButton.setBackgroundColor(Color.TRANSPARENT);
            rightButton.setLayoutParams(rightButtonParams);
            rightButton.setId(RIGHT_BUTTON_ID);

            rightButton.setOnClickListener(rightButtonListener);

            rl.addView(rightButton);
        }
    }


    /**
     * Enum contains all possible positions for device
     */
    private enum DeviceOrientation {
        /**
         * Four 90-degree buckets, plus UNKNOWN for the time before any reading.
         */
        UNKNOWN, UP, DOWN, TOP_LEFT, TOP_RIGHT
    }

    private enum HistoryIconType {
        /**
         * Set by bindControls: REGULAR while items are processing and the spinner shows, the other
         * value for the static icons.
         */
        REGULAR, HITBOX_ON_TOP_BOTTOM_RIGHT
    }

    /**
     * Takes the new button from latestButtons rather than from the intent extras, then rebuilds
     * the matching header button; an action with no stored entry changes nothing.
     */
    protected class ButtonUpdatedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("PDNCameraActivityReceived button update");

            String action = intent.getAction();
            if (MIDDLE_CAMERA_BUTTON_UPDATED.equals(action)) {
                boolean found = false;
                synchronized (latestButtons) {
                    if (latestButtons.containsKey(MIDDLE_CAMERA_BUTTON)) {
                        middleCameraButton = latestButtons.get(MIDDLE_CAMERA_BUTTON);
                        found = true;
                    }
                }
                if (found) {
                    refreshMiddleCameraButton();
                }
            } else {
                if (RIGHT_CAMERA_BUTTON_UPDATED.equals(action)) {
                    boolean found = false;
                    synchronized (latestButtons) {
                        if (latestButtons.containsKey(RIGHT_CAMERA_BUTTON)) {
                            rightCameraButton = latestButtons.get(RIGHT_CAMERA_BUTTON);
                            found = true;
                        }
                    }
                    if (found) {
                        refreshRightCameraButton();
                    }
                }
            }
        }
    }
}
