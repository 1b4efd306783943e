/*
 * Shows rotating banner ads inside an Android view. A PDNAdImpresionRotator picks ad units, and
 * each pick goes through a Handler to setSmallAd. setSmallAd either shows the unit through the
 * base control's banner or loads it into a lazily built MoPubView. Rotation pauses while a MoPub
 * banner loads or a popup is open. It resumes from the MoPub listener, or from broadcasts received
 * on a per-instance action string that is also passed to AdPopupActivity. bannerState records
 * whether rotation was requested, so placeholder changes, layout changes and reattaching rebuild
 * and restart the rotator only in the rotating state.
 */
package com.VelleLin.pdn.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.VelleLin.pdn.R;
import com.VelleLin.pdn.beans.PDNAdError;
import com.VelleLin.pdn.beans.PDNAdScreen;
import com.VelleLin.pdn.beans.PDNAdSpec;
import com.VelleLin.pdn.beans.PDNAdUnit;
import com.VelleLin.pdn.beans.PDNMoPubAd;
import com.VelleLin.pdn.beans.interfaces.IAdUnit;
import com.VelleLin.pdn.common.AdPopupReceiver;
import com.VelleLin.pdn.common.ImageDownloader;
import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.common.PDNAdImpresionRotator;
import com.VelleLin.pdn.listeners.AdPopupReceiverListener;
import com.VelleLin.pdn.listeners.PDNAdImpresionRotatorListener;
import com.VelleLin.pdn.listeners.PDNAdViewListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.Date;

public class PDNAdView extends AdControl {

    /**
     * Message codes for both handlers. The view's own handler acts only on
     * HANDLER_SHOW_SMALL_BANNER; ShowOneAd's handler acts on both codes.
     */
    protected static final int HANDLER_GET_BANNER_IMAGE = 78211;
    protected static final int HANDLER_SHOW_SMALL_BANNER = 78212;
    /**
     * When true, init creates a rotator and starts rotation straight away instead of waiting for
     * start().
     */
    private boolean loadAdOnCreate = false;
    /**
     * Used by init to build an ad spec only when none was supplied. The XML constructor overwrites
     * it with the attribute value, which is null when the attribute is absent.
     */
    private String defaultZoneName = "DefaultZone";
    /**
     * Null until start, init, setContentPlaceholder, a layout change or a downloaded image creates
     * one; destroy sets it back to null.
     */
    private PDNAdImpresionRotator adImpressionRotator = null;
    protected AdPopupReceiver adPopupReceiver = null;
    /**
     * Last unit handed over by the rotator or last unit pressed with a popup URL. The MoPub
     * listener tracks its impression and the popup add action acts on it.
     */
    private IAdUnit currentAdUnit = null;
    private ShowOneAd showOneAd = null;
    /**
     * Set on the first attach and cleared on detach, so a repeated attach does not restart
     * rotation twice.
     */
    public boolean isAttached = false;
    /**
     * Size the rotator is built for; a width or height of 0 means the layout listener may still
     * replace it.
     */
    protected PDNAdScreen currentPlaceholderSize;
    protected PDNAdViewListener listener;
    protected PDNAdSpec adSpec;
    protected PDNAdScreen adScreen;
    /**
     * Receives the popup's results through adPopupReceiver. Both add and close resume rotation
     * that bannerHasBeenPressed paused, but only while rotating.
     */
    protected AdPopupReceiverListener popupListener = new AdPopupReceiverListener() {
        @Override
        public void onReceivedAdd() {
            // Applies the add action to the unit whose popup was opened.
            if (currentAdUnit != null)
                addRemoveHasBeenPressed(currentAdUnit);
            if (bannerState == StateRotate) {
                if (adImpressionRotator != null) {
                    adImpressionRotator.resume();
                }
            }
        }

        @Override
        public void onReceivedClose() {
            if (bannerState == StateRotate) {
                if (adImpressionRotator != null) {
                    adImpressionRotator.resume();
                }
            }
        }

        @Override
        public void onReceivedUnknown() {
            Logger.log(String.format("[%d] PDNAdView.AdPopupReceiverListener.onReceivedUnknown() error: Unknown action received from popup", getUniqueId()));
        }
    };
    /**
     * Moves from StateInitialized to StateRotate in start() or after a banner image download;
     * stop() and destroy do not reset it.
     */
    private int bannerState = StateInitialized;
    private static final int StateInitialized = 0;
    private static final int StateRotate = 1;
    private static final int StateStatic = 2;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view, so
     * setSmallAd runs there whatever thread the rotator calls back on.
     */
    Handler handlerMainThread = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_SHOW_SMALL_BANNER)
                setSmallAd((IAdUnit) msg.obj);
        }
    };



    private PDNAdImpresionRotatorListener adImpressionRotatorListener = new PDNAdImpresionRotatorListener() {
        @Override
        public void onNoAds(PDNAdImpresionRotator pdnAdImpressionRotator) {
            if (listener != null)
                listener.onNoAds(PDNAdView.this);
        }

        // Records the new unit first, so the MoPub listener and popup handling see it, then posts
        // it for display.
        @Override
        public void onNeedToRotate(PDNAdImpresionRotator pdnAdImpressionRotator, IAdUnit ipdnAdUnit) {
            Logger.log("PDNAdView.onNeedToRotate() currentAdUnit updated");
            currentAdUnit = ipdnAdUnit;
            Message m = new Message();
            m.what = HANDLER_SHOW_SMALL_BANNER;
            m.obj = ipdnAdUnit;
            handlerMainThread.sendMessage(m);
        }

        @Override
        public void onAdError(PDNAdImpresionRotator pdnAdImpressionRotator, PDNAdError pdnAdError) {
            if (listener != null)
                listener.onAdViewError(PDNAdView.this, pdnAdError);
        }

        @Override
        public void onAdNeedToLog(String logLine) {
            if (listener != null)
                listener.onAddNeedToLog(new Date(), logLine);
        }
    };
    /**
     * Rotation was paused in setSmallAd while the MoPub banner loads; both the loaded and failed
     * callbacks resume it.
     */
    private MoPubView.BannerAdListener bannerAdListener = new MoPubView.BannerAdListener() {
        @Override
        public void onBannerLoaded(MoPubView moPubView) {
            adImpressionRotator.resume();
            Logger.log("PDNAdView.bannerAdListener.onBannerLoaded() START");
            if (currentAdUnit != null) {
                Logger.log("PDNAdView.bannerAdListener.onBannerLoaded() currentAdUnit track impression");
                // Counts the impression only once the MoPub banner has actually loaded, not when
                // it was requested.
                currentAdUnit.trackImpression();
            } else
                Logger.log("PDNAdView.bannerAdListener.onBannerLoaded() currentAdUnit is null");
        }

        @Override
        public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
            adImpressionRotator.resume();
            // On a failed MoPub load, rotates at once to the next unit instead of waiting for the
            // timer.
            adImpressionRotator.doRotateAd();
            Logger.log("PDNAdView.bannerAdListener.onBannerFailed()");
        }

        @Override
        public void onBannerClicked(MoPubView moPubView) {

        }

        @Override
        public void onBannerExpanded(MoPubView moPubView) {

        }

        @Override
        public void onBannerCollapsed(MoPubView moPubView) {

        }
    };

    public PDNAdView(Context context) {
        super(context);
        init();
    }

    public PDNAdView(Context context, AttributeSet attrs) {
        // extractAttributes runs before init so that init sees the XML values of loadAdOnCreate
        // and defaultZoneName.
        super(context, attrs);

        extractAttributes(attrs);
        init();
    }

    public PDNAdView(Context context, PDNAdSpec adSpec) {
        super(context);
        loadAdOnCreate = false;
        // The spec is set before init, so init's default-zone spec is built only if the given spec
        // is null.
        setAdSpec(adSpec);
        init();
    }

    public PDNAdView(Context context, PDNAdSpec adSpec, boolean loadAdOnCreate) {
        super(context);
        this.loadAdOnCreate = loadAdOnCreate;
        setAdSpec(adSpec);
        init();
    }

    public PDNAdView(Context context, PDNAdSpec adSpec, boolean loadAdOnCreate, String defaultZoneName) {
        super(context);
        this.loadAdOnCreate = loadAdOnCreate;
        this.defaultZoneName = defaultZoneName;
        setAdSpec(adSpec);
        init();
    }

    public PDNAdView(Context context, PDNAdSpec adSpec, boolean loadAdOnCreate, String defaultZoneName, boolean isSmartBanner) {
        super(context);
        this.loadAdOnCreate = loadAdOnCreate;
        this.defaultZoneName = defaultZoneName;
        this.isSmartBanner = isSmartBanner;
        setAdSpec(adSpec);
        init();
    }

    /**
     * Tags log lines so that several ad views can be told apart; identity hash codes can coincide,
     * so this is a tag, not a key.
     */
    private int getUniqueId() {
        return System.identityHashCode(this);
    }

    /**
     * Fixes the ad area size explicitly. It discards the current rotator and MoPub view and builds
     * a rotator for the new size, which starts only if rotation was already requested.
     */
    public void setContentPlaceholder(int width, int height) {
        Logger.log(String.format("[%d] PDNAdView.setContentPlaceholder() START with width = %d and height = %d", getUniqueId(), width, height));
        currentPlaceholderSize = new PDNAdScreen(width, height);
        // Passing false keeps the popup receiver registered.
        destroy(false);

        Logger.log(String.format("[%d] PDNAdView.setContentPlaceholder() ad rotator created", getUniqueId()));
        adImpressionRotator = new PDNAdImpresionRotator(adScreen, currentPlaceholderSize);
        adImpressionRotator.setListener(adImpressionRotatorListener);

        if (bannerState == StateRotate)
            start();
    }

    /**
     * Runs from every constructor after the fields are set. During construction getWidth and
     * getHeight are normally 0, so the placeholder usually starts at 0x0 and the layout listener
     * fills it in.
     */
    protected void init() {
        Logger.log(String.format("[%d] PDNAdView.init() START", getUniqueId()));

        if (currentPlaceholderSize == null)
            currentPlaceholderSize = new PDNAdScreen(getWidth(), getHeight());
        // A spec from the constructor takes precedence over the default zone; an empty or null
        // zone name leaves adSpec null.
        if (defaultZoneName != null && !"".equals(defaultZoneName) && adSpec == null) {
            adSpec = new PDNAdSpec();
            adSpec.setAppZone(defaultZoneName);
        }

        Logger.log(String.format("[%d] PDNAdView.initialized with params: default zone name = %s, smart banner = %s, load ad on create = %s",
                getUniqueId(),
                (defaultZoneName == null ? "null" : defaultZoneName),
                (isSmartBanner ? "YES" : "NO"),
                (loadAdOnCreate ? "YES" : "NO")
                ));

        // Creates the rotator with the placeholder size before start(), because start() would
        // otherwise size it from getWidth and getHeight.
        if (loadAdOnCreate && adImpressionRotator == null) {
            Logger.log(String.format("[%d] PDNAdView.init() ad rotator created", getUniqueId()));
            adImpressionRotator = new PDNAdImpresionRotator(adScreen, currentPlaceholderSize);
            adImpressionRotator.setListener(adImpressionRotatorListener);
            start();
        }

        // Learns the real size only while the placeholder still has a 0 dimension. For example,
        // 0x0 from construction becomes 320x50 on the first layout, and a later layout of 480x50
        // is ignored because both sides are then non-zero.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (currentPlaceholderSize == null)
                    return;
                if (currentPlaceholderSize.getWidth() == 0 || currentPlaceholderSize.getHeight() == 0) {
                    Logger.log(String.format("PDNAdView.addOnLayoutChange() START"));
                    // Skips layouts that still report a zero side, so the placeholder never
                    // changes from one zero size to another.
                    if ((currentPlaceholderSize.getWidth() != v.getWidth() || currentPlaceholderSize.getHeight() != v.getHeight())
                            && v.getWidth() > 0 && v.getHeight() > 0) {
                        // Captured before destroy(false) discards the rotator, so the new rotator
                        // starts only if the old one was running.
                        boolean oldImpressionRotatorIsRunning = (adImpressionRotator != null && adImpressionRotator.isRunning());
                        currentPlaceholderSize = new PDNAdScreen(v.getWidth(), v.getHeight());
                        Logger.log(String.format("[%d] PDNAdView.onLayoutChange() changed placeholder's width to %d and height to %d", getUniqueId(), currentPlaceholderSize.getWidth(), currentPlaceholderSize.getHeight()));

                        if (bannerState == StateRotate) {
                            destroy(false);
                            Logger.log(String.format("[%d] PDNAdView.onLayoutChange() ad rotator created", getUniqueId()));
                            adImpressionRotator = new PDNAdImpresionRotator(adScreen, currentPlaceholderSize);
                            adImpressionRotator.setListener(adImpressionRotatorListener);
                            if (oldImpressionRotatorIsRunning)
                                start();
                        }
                    }
                }
            }
        });

        // Registers the popup receiver once per view, under the receiver's own action string.
        addListener();
    }

    /**
     * Stops rotation and releases the MoPub view but keeps the popup receiver registered; only
     * detaching unregisters it.
     */
    public void cleanup() {
        destroy(false);
    }

    private void addListener() {
        // The null check stops a second registration; destroy(true) clears the field so a later
        // attach registers again.
        if (adPopupReceiver == null) {
            adPopupReceiver = new AdPopupReceiver(popupListener);
            IntentFilter filter = new IntentFilter(adPopupReceiver.getUniqueActionString());
            getContext().registerReceiver(adPopupReceiver, filter);
        }
    }

    /**
     * Cleans up in order: image download, rotator, then MoPub view. Exceptions there are ignored,
     * so the receiver step still runs when the flag is true.
     */
    private void destroy(boolean removeAdPopupBroadcastReceiver) {
        Logger.log(String.format("[%d] PDNAdView.destroy() START", getUniqueId()));

        try {
            if (showOneAd != null) {
                showOneAd.cleanup();
            }

            if (adImpressionRotator != null) {
                Logger.log(String.format("[%d] PDNAdView.destroy() adImpressionRotator destroyed START", getUniqueId()));
                adImpressionRotator.destroy();
                adImpressionRotator = null;
            }

            if (moPubView != null) {
                moPubView.destroy();
                moPubView = null;
            }
        } catch (Exception ex) {
        }

        // Unregistering is only done on detach, because popups started from this view report back
        // through this receiver.
        if (removeAdPopupBroadcastReceiver) {
            if (adPopupReceiver != null) {
                getContext().unregisterReceiver(adPopupReceiver);
                adPopupReceiver = null;
            }
        }
    }


    /**
     * Reads loadAdOnCreate (default false) and defaultZoneName from the view's XML attributes. If
     * reading fails, the error is logged and the field values stay as initialised.
     */
    private void extractAttributes(AttributeSet attrs) {
        try {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PDNAdView, 0, 0);

            loadAdOnCreate = ta.getBoolean(R.styleable.PDNAdView_loadAdOnCreate, false);
            defaultZoneName = ta.getString(R.styleable.PDNAdView_defaultZoneName);

            ta.recycle();
        } catch (Exception ex) {
            Logger.log(String.format("[%d] PDNAdView extractAttributes error: %s", getUniqueId(), ex.getMessage()));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Guards against a repeated attach. addListener() is also a no-op while a receiver exists.
        if (isAttached)
            return;

        addListener();
        // Detaching destroyed the rotator, so a view that was rotating restarts with a fresh one.
        if (bannerState == StateRotate && adImpressionRotator == null)
            start();
        isAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        Logger.log(String.format("PDNAdView.onDetachedFromWindow() START"));

        // Detaching unregisters the popup receiver. onAttachedToWindow registers a new one through
        // addListener().
        destroy(true);
        isAttached = false;
    }

    public PDNAdSpec getAdSpec() {
        return adSpec;
    }

    /**
     * Can be called before any rotator exists, as the constructors do; a later start() passes the
     * spec to the rotator anyway.
     */
    public void setAdSpec(PDNAdSpec adSpec) {
        this.adSpec = adSpec;

        if (adImpressionRotator != null)
            adImpressionRotator.setAdSpec(adSpec);
    }

    /**
     * Displays one unit on the handler's thread. A null unit means nothing to show and hides the
     * view, unless it is a smart banner, which keeps its space.
     */
    protected void setSmallAd(IAdUnit ipdnAdUnit) {
        try {
            if (ipdnAdUnit == null) {
                if (!isSmartBanner) // Hide banner
                    setVisibility(View.GONE);
                return;
            }

            // Compares exact classes, so only PDNMoPubAd itself, not a subclass, takes the MoPub
            // path.
            if (ipdnAdUnit.getClass().equals((PDNMoPubAd.class))) {
                // Checked before getMoPubView builds the view: a new view needs loadAd, an
                // existing one forceRefresh.
                boolean moPubViewIsFirstTime = (moPubView == null);
                MoPubView mopubView = getMoPubView();
                setVisibility(View.VISIBLE);

                setAdUnitSmallWithEmptyBanner(ipdnAdUnit);

                mopubView.setAdUnitId(((PDNMoPubAd) ipdnAdUnit).getAdId());
                // Rotation waits for the MoPub load; bannerAdListener resumes it on success or
                // failure.
                adImpressionRotator.pause();

                // Adds the MoPub view to the container returned by makeLinearBottomView.
                FrameLayout linearLayoutBottom = makeLinearBottomView(context);
                linearLayoutBottom.addView(getMoPubView());

                if (!moPubViewIsFirstTime) // Show new ad if there is no new MoPub view object
                    mopubView.forceRefresh();
                else
                    mopubView.loadAd();

                mopubView.bringToFront();
            } else {
                // Non-MoPub units are shown by the base control and counted as an impression right
                // away.
                setVisibility(View.VISIBLE);
                setAdUnitSmall(ipdnAdUnit);
                ipdnAdUnit.trackImpression();
                setAdInTheList(false);
            }

            // Runs for both branches once the unit has been handed over; exceptions skip this and
            // are only logged.
            if (listener != null)
                listener.onAdLoaded(this);
        } catch (Exception e) {
            Logger.log(String.format("[%d] PDNAdView.setSmallAd() error: %s", getUniqueId(), e.getMessage()));
        }
    }

    /**
     * Resumes rotation only if it was requested. onAdResumed fires only when an ad unit has
     * already been shown or pressed.
     */
    public void show() {
        Logger.log(String.format("[%d] PDNAdView.show() START", getUniqueId()));
        if (bannerState == StateRotate) {
            if (adImpressionRotator != null)
                adImpressionRotator.resume();
        }

        if (currentAdUnit != null) {
            if (listener != null)
                listener.onAdResumed(this);
        }

        setVisibility(View.VISIBLE);
    }

    /**
     * Pauses without destroying the rotator, so show() can resume it. A smart banner stays visible
     * to keep its space.
     */
    public void hide() {
        Logger.log(String.format("[%d] PDNAdView.hide() START", getUniqueId()));
        if (adImpressionRotator != null)
            adImpressionRotator.pause();
        if (!isSmartBanner)
            setVisibility(View.GONE);
    }

    public boolean isVisible() {
        return this.getVisibility() == View.VISIBLE;
    }

    public void setAdViewListener(PDNAdViewListener listener) {
        this.listener = listener;
    }

    /**
     * New rotators read adScreen when created, so setting it before start or a size change also
     * takes effect.
     */
    public void setScreenResolution(PDNAdScreen adScreen) {
        this.adScreen = adScreen;
        if (adImpressionRotator != null)
            adImpressionRotator.setScreenResolution(adScreen);
    }

    /**
     * Runs the base add/remove handling first, then tells the listener. Any exception is logged
     * and not rethrown.
     */
    @Override
    protected void addRemoveHasBeenPressed(IAdUnit adUnit) {
        try {
            super.addRemoveHasBeenPressed(adUnit);
            if (listener != null && adUnit != null)
                listener.onAdViewAddToList(this, adUnit.getPDNAddToListInfo());
        } catch (Exception ex) {
            Logger.log(String.format("[%d] PDNAdView.addRemoveHasBeenPressed() error: %s", getUniqueId(), ex.getMessage()));
        }
    }

    /**
     * Opens the unit's popup URL when one is set, then always calls the base handler. A blank or
     * null URL skips straight to the base call.
     */
    @Override
    protected void bannerHasBeenPressed(IAdUnit ipdnAdUnit) {
        try {
            if (ipdnAdUnit.getPopupUrl() != null && !ipdnAdUnit.getPopupUrl().trim().equals("")) {
                // Rotation stays paused while the popup is open; popupListener resumes it on add
                // or close.
                if (bannerState == StateRotate) {
                    if (adImpressionRotator != null)
                        adImpressionRotator.pause();
                }
                Logger.log(String.format("[%d] PDNAdView.bannerHasBeenPressed() currentAdUnit updated", getUniqueId()));
                // Recorded so that an add action reported by the popup applies to this unit.
                currentAdUnit = ipdnAdUnit;
                ipdnAdUnit.getPopupUrl();

                // Web addresses open in AdPopupActivity, which gets this view's action string so
                // that its result reaches adPopupReceiver.
                if (ipdnAdUnit.getPopupUrl().startsWith("http") || ipdnAdUnit.getPopupUrl().startsWith("www.")) {
                    Intent intent = new Intent(context, AdPopupActivity.class);
                    intent.putExtra("url_to_load", ipdnAdUnit.getPopupUrl());
                    intent.putExtra("unique_action_string", adPopupReceiver.getUniqueActionString());
                    intent.putExtra("has_add_button", showAdActionButton(ipdnAdUnit));
                    context.startActivity(intent);
                } else {
                    // Other schemes are offered to any app that can view the URI; no popup result
                    // comes back, so rotation resumes at once.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ipdnAdUnit.getPopupUrl()));
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        getContext().startActivity(intent);
                        if (bannerState == StateRotate && adImpressionRotator != null)
                            adImpressionRotator.resume();
                    } else {
                        // No app handles the URI, so it falls back to AdPopupActivity as for web
                        // addresses.
                        Intent intentPDN = new Intent(context, AdPopupActivity.class);
                        intentPDN.putExtra("url_to_load", ipdnAdUnit.getPopupUrl());
                        intentPDN.putExtra("unique_action_string", adPopupReceiver.getUniqueActionString());
                        intentPDN.putExtra("has_add_button", showAdActionButton(ipdnAdUnit));
                        context.startActivity(intentPDN);
                    }
                }

            }
            super.bannerHasBeenPressed(ipdnAdUnit);
        } catch (Exception ex) {
            Logger.log(String.format("[%d] PDNAdView.bannerHasBeenPressed() error: %s", getUniqueId(), ex.getMessage()));
        }
    }

    /**
     * Marks the view as rotating before anything can fail, so later size changes and reattaching
     * restart rotation even if this call throws.
     */
    public void start() {
        Logger.log(String.format("[%d] PDNAdView.start() START", getUniqueId()));
        try {
            bannerState = StateRotate;
            // The placeholder is set in init, so this normally holds once construction is done.
            if (currentPlaceholderSize != null) {
                if (adImpressionRotator == null) {
                    Logger.log(String.format("[%d] PDNAdView.start() ad rotator created", getUniqueId()));
                    // Unlike setContentPlaceholder and init, this sizes the rotator from the
                    // view's current width and height.
                    adImpressionRotator = new PDNAdImpresionRotator(adScreen, new PDNAdScreen(getWidth(), getHeight()));
                    adImpressionRotator.setListener(adImpressionRotatorListener);
                }
                // The spec is passed on each start, so a spec changed while no rotator existed is
                // still used.
                adImpressionRotator.setAdSpec(adSpec);
                adImpressionRotator.start();
            }
        } catch (Exception ex) {
            Logger.log(String.format("[%d] PDNAdView.start() error: %s", getUniqueId(), ex.getMessage()));
        }
    }

    /**
     * Needs an existing rotator, that is, after a start and before cleanup or detach.
     */
    public void resetQueue() {
        adImpressionRotator.resetQueue();
    }

    /**
     * Stops only the rotator's timer and leaves bannerState as it is, so a later size change or
     * reattach still restarts rotation.
     */
    public void stop() {
        Logger.log(String.format("[%d] PDNAdView.stop() START", getUniqueId()));
        try {
            if (adImpressionRotator != null)
                adImpressionRotator.stopTimer();
        } catch (Exception ex) {
            Logger.log(String.format("[%d] PDNAdView.stop() error: %s", getUniqueId(), ex.getMessage()));
        }
    }

    /**
     * Built once and reused until destroy. Width matches the parent, height wraps the banner, and
     * bannerAdListener reports load results.
     */
    private MoPubView getMoPubView() {
        if (moPubView == null) {
            moPubView = new MoPubView(getContext());
            moPubView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            moPubView.setBannerAdListener(bannerAdListener);
        }

        return moPubView;
    }

    /**
     * Downloads a unit's banner image on a background task, then shows the unit and sets up a
     * fresh rotator prepared for the next ad.
     */
    private class ShowOneAd implements ImageDownloader.ImageDownloaderListener {
        private PDNAdUnit adToShow = null;
        private ImageDownloader imageDownloader = null;
        /**
         * Bound to the thread that creates ShowOneAd, so display happens there after the
         * background download.
         */
        Handler handlerMainThread = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == HANDLER_GET_BANNER_IMAGE) {
                    getBannerImage((PDNAdUnit) msg.obj);
                } else if (msg.what == HANDLER_SHOW_SMALL_BANNER) {
                    setSmallAd((PDNAdUnit) msg.obj);
                }
            }
        };

        public void cleanup() {
            cancelGetBannerImage();
        }

        /**
         * Cancels and drops any running download, so at most one download is held at a time.
         */
        private void cancelGetBannerImage() {
            try {
                if (imageDownloader != null) {
                    imageDownloader.cancel(true);
                    imageDownloader = null;
                }
            } catch (Exception ex) {
                Logger.log(String.format("[%d] PDNAdView.cancelGetBannerImage() error: %s", getUniqueId(), ex.getMessage()));
            }
        }

        /**
         * Gives ImageDownloader the enclosing view's context.
         */
        @Override
        public Context getContext() {
            return PDNAdView.this.getContext();
        }

        /**
         * Requires a listener to be set, because the log call runs before any check.
         */
        private void getBannerImage(PDNAdUnit adUnit) {
            adToShow = adUnit;

            listener.onAddNeedToLog(new Date(), "Getting banner image for banner ID" + adUnit.getBannerId());
            // Units without an image URL are ignored, and any running download is left alone.
            if (adToShow == null || adToShow.getAdUnitInfo().getImageUrl() == null)
                return;

            cancelGetBannerImage();
            imageDownloader = new ImageDownloader(this, adToShow.getAdUnitInfo().getImageUrl());
            // From Honeycomb on, plain execute() runs tasks one after another, so the thread pool
            // lets downloads run in parallel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                imageDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                imageDownloader.execute();
        }

        @Override
        public void onImageDownloaded(Bitmap bmImage, String url) {
            try {
                Logger.log(String.format("[%d] PDNAdView.ShowOneAd.onImageDownloaded() Image %s has been downloaded", getUniqueId(), url));
                // A null bitmap or a missing unit leaves the view and rotator unchanged.
                if (bmImage != null && adToShow != null) {
                    listener.onAddNeedToLog(new Date(), "Banner image downloaded for banner ID" + adToShow.getBannerId());
                    adToShow.setImage(bmImage);
                    Message m = new Message();
                    m.what = HANDLER_SHOW_SMALL_BANNER;
                    m.obj = adToShow;
                    handlerMainThread.sendMessage(m);

                    Logger.log(String.format("[%d] PDNAdView.onImageDownloaded() ad rotator created", getUniqueId()));
                    // After the downloaded ad is posted for display, rotation state is set and a
                    // new rotator is prepared for the next ad instead of being started.
                    bannerState = StateRotate;
                    adImpressionRotator = new PDNAdImpresionRotator(adScreen, new PDNAdScreen(getWidth(), getHeight()));
                    adImpressionRotator.setListener(adImpressionRotatorListener);
                    adImpressionRotator.setAdSpec(adSpec);
                    adImpressionRotator.prepareForNext();
                }
            } catch (Exception ex) {
                Logger.log(String.format("[%d] PDNAdView.onImageDownloaded() error: %s", getUniqueId(), ex.getMessage()));
            }
        }
    }
}
