/*
 * Rotates ads on a timer: each tick runs doRotateAd, which takes the next unit from the PDN queue
 * and then presents it, presents an ad for the same zone from the zone queue, or wraps it using
 * its source zone id. Presenting goes through moveNext, which restarts the impression timer,
 * notifies the listener and posts the next tick on handler. When a queue runs dry, an AsyncTask
 * request refills it, and PDN results come back as mainThreadHandler messages that restart
 * rotation or report that there are no ads. Ticks do nothing until start or prepareForNext sets
 * the rotator to running; pause, resume and stop gate them after that.
 */
package com.VelleLin.pdn.common;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.VelleLin.PDN;
import com.VelleLin.pdn.beans.AdUnitInfoList;
import com.VelleLin.pdn.beans.CategorizedItems;
import com.VelleLin.pdn.beans.PDNAdAdaptedAd;
import com.VelleLin.pdn.beans.PDNAdAdaptedSession;
import com.VelleLin.pdn.beans.PDNAdAdaptedZone;
import com.VelleLin.pdn.beans.PDNAdError;
import com.VelleLin.pdn.beans.PDNAdKeyword;
import com.VelleLin.pdn.beans.PDNAdScreen;
import com.VelleLin.pdn.beans.PDNAdSpec;
import com.VelleLin.pdn.beans.PDNAdUnit;
import com.VelleLin.pdn.beans.PDNAdUnitContentType;
import com.VelleLin.pdn.beans.PDNCategorizedItem;
import com.VelleLin.pdn.beans.PDNMoPubAd;
import com.VelleLin.pdn.beans.enums.AdSourceType;
import com.VelleLin.pdn.beans.enums.PDNAdImpresionRotatorState;
import com.VelleLin.pdn.beans.enums.PDNLoadBannerState;
import com.VelleLin.pdn.beans.interfaces.IAdUnit;
import com.VelleLin.pdn.listeners.PDNAdImpresionRotatorListener;
import com.VelleLin.pdn.listeners.PDNAdsQueueListener;
import com.VelleLin.pdn.webservice.AdAdaptedSessionInitServiceCall;
import com.VelleLin.pdn.webservice.GetAdUnitInfoForItemArrayServiceCall;
import com.VelleLin.pdn.webservice.json.InvokeListener;
import com.VelleLin.pdn.webservice.requests.AdAdaptedAdGetRequest;
import com.VelleLin.pdn.webservice.requests.AdAdaptedSessionInitRequest;
import com.VelleLin.pdn.webservice.requests.BaseRequest;
import com.VelleLin.pdn.webservice.requests.GetAdUnitInfoForItemArrayRequest;

import java.util.ArrayList;

public class PDNAdImpresionRotator {

	/**
	 * True from the moment a PDN request is launched until it is cancelled or completes.
	 * doRotateAd checks it so that a second refill is not started while one is still in flight.
	 */
	private boolean isLoadingFromPDN;
	/**
	 * The same in-flight guard, for the zone-based refill request.
	 */
	private boolean isLoadingFromAdAdapted;
	/**
	 * Set by moveNext. It decides whether pause and resume touch the impression timer, and,
	 * together with isTimeForRotate, whether a refill result may rotate at once or must wait for
	 * the current ad's time.
	 */
	private boolean hasPresentedAd;
	/**
	 * Set when no ad was ready. The queue listener resumes rotation only while this is true, so
	 * image callbacks that arrive while an ad is already showing trigger no extra rotation.
	 */
	private boolean waitingForImage;
	/**
	 * Sent as the placeholder size on PDN requests, or 0x0 when null; also handed to the PDN queue
	 * when it is built.
	 */
	protected PDNAdScreen placeholderSize;
	private PDNAdImpresionTimer adImpressionTimer;
	private GetAdUnitInfoForItemArrayServiceCall getAdUnitInfoForItemArrayServiceCall;
	private AdAdaptedSessionInitServiceCall adAdaptedSessionInitServiceCall;
	protected PDNAdScreen adScreen;
	private PDNAdSpec adSpec;
	private PDNLoadBannerState loadBannerState;
	private PDNAdImpresionRotatorState adImpressionRotatorState;
	private PDNAdImpresionRotatorListener listener;
	private PDNAdsPDNQueue adsQueueFromPDNServer = null;
	private PDNAdsAdAdaptedQueue adsQueueFromAdAdaptedServer = null;
	/**
	 * Created with no Looper argument, so it binds to the looper of the thread that constructs the
	 * rotator; every tick runs on that thread.
	 */
	private Handler handler = new Handler();
	private static final int HANDLER_RESUME_ON_MAIN_THREAD_PDN = 100001;
	private static final int HANDLER_NO_MORE_ADS_PDN = 100002;
	private static final int HANDLER_RESUME_ON_MAIN_THREAD_AA = 100003;
	private static final int HANDLER_NO_MORE_ADS_AA = 100004;
	/**
	 * A single shared instance, so that stopTimer's removeCallbacks can find and cancel the
	 * pending tick.
	 */
	private TimerTick timerTickRunnable = new TimerTick();
	/**
	 * Zone id of the last unit sent to the zone queue. It selects the ad to show and the zone to
	 * request; it stays null until the first such unit appears.
	 */
	private String lastAdAdaptedZone = null;
	/**
	 * Only the first session id the server returns is kept. While it is null, refills open a new
	 * session; after that they send a get request that reuses this id.
	 */
	private String currentSessionId = null;

	/**
	 * Each run is one rotation attempt. doRotateAd posts the next tick itself, through moveNext,
	 * only when it presents something.
	 */
	private final class TimerTick implements Runnable {
		@Override
		public void run() {
			Logger.log(String.format(
					"[%d] PDNAdImpresionRotator.run() rotate from timer",
					getUniqueId()));

			doRotateAd();
		}
	}

	private PDNAdsQueueListener adsQueueListener = new PDNAdsQueueListener() {

		@Override
		public void imageRetrievedForNextAd(IAdUnit adUnit) {
			// Sets Paused before calling resume, because resume returns early while the state is
			// Running. resume then either waits out the time left or rotates at once.
			if (waitingForImage && isRunning()) {
				if (listener != null) {
					listener.onAdNeedToLog("Image downloaded for banner id "
							+ adUnit.getBannerId() + " ["
							+ adsQueueFromPDNServer.ads.size() + "]");
				}
				Logger.log(String.format(
						"[%d] PDNAdImpresionRotator.scheduleNewTick()"
								+ " imageRetrievedForNextAd() :", getUniqueId()));
				waitingForImage = false;
				adImpressionRotatorState = PDNAdImpresionRotatorState.PDNAdImpresionRotatorStatePaused;
				resume();
			}
		}

		@Override
		public void onAdNeedToLog(String message) {
			if (listener != null) {
				listener.onAdNeedToLog(message);
			}
		}

	};

	/**
	 * placeholderSize is still null at this point, so the PDN queue gets null. adScreen also stays
	 * null until setScreenResolution, and requests fall back to DeviceInfoDetails' defined size.
	 */
	public PDNAdImpresionRotator() {
		adImpressionTimer = new PDNAdImpresionTimer();
		adsQueueFromPDNServer = new PDNAdsPDNQueue(placeholderSize);
		adsQueueFromAdAdaptedServer = new PDNAdsAdAdaptedQueue();
	}

	public PDNAdImpresionRotator(PDNAdScreen adScreen,
			PDNAdScreen placeHolderSize) {
		// Fields are assigned before the queue is created so that the queue receives the given
		// placeholder size.
		this.placeholderSize = placeHolderSize;
		this.adScreen = adScreen;
		adImpressionTimer = new PDNAdImpresionTimer();
		adsQueueFromPDNServer = new PDNAdsPDNQueue(placeholderSize);
		adsQueueFromAdAdaptedServer = new PDNAdsAdAdaptedQueue();
	}

	private int getUniqueId() {
		// Tags log lines so that interleaved logs from several rotators can be told apart.
		// Identity hash codes are not guaranteed to be unique.
		return System.identityHashCode(this);
	}

	public void setScreenResolution(PDNAdScreen screenRes) {
		this.adScreen = screenRes;
	}

	public void setListener(PDNAdImpresionRotatorListener listener) {
		this.listener = listener;
	}

	public void setAdSpec(PDNAdSpec adSpec) {
		this.adSpec = adSpec;
	}

	/**
	 * Same reset as start, except that it does not rotate at once: it restarts the impression
	 * timer and posts the first tick one full interval later. Before that tick, a downloaded image
	 * can still resume rotation early through imageRetrievedForNextAd.
	 */
	public void prepareForNext() {
		this.loadBannerState = PDNLoadBannerState.LoadBannerStateStarted;
		this.adImpressionRotatorState = PDNAdImpresionRotatorState.PDNAdImpresionRotatorStateRunning;
		this.hasPresentedAd = false;
		this.waitingForImage = true;
		adImpressionTimer.startPresentingAd();
		this.cancelMultipleAdsRequestFromPDNServer();
		cancelMultipleAdsRequestFromAdAdaptedServer();
		stopTimer();
		this.adsQueueFromPDNServer.setListener(adsQueueListener);
		this.adsQueueFromPDNServer.loadAllImages();
		scheduleNewTick(adImpressionTimer.showAdEveryNSeconds());
	}

	public void resetQueue(){
		// Clears the current unit and every queued ad, then persists the now empty queue. The
		// timer and the states are left unchanged.
		this.adsQueueFromPDNServer.currentAdUnit = null;
		this.adsQueueFromPDNServer.removeAllAdsFromQueue();
		this.adsQueueFromPDNServer.saveQueue();
	}

	/**
	 * Resets both state fields, cancels in-flight requests and any pending tick, reattaches the
	 * image listener and rotates at once. If nothing is ready yet, the first image to arrive
	 * resumes rotation.
	 */
	public void start() {
		Logger.log(String.format("[%d] PDNAdImpresionRotator.start()",
				getUniqueId()));
		this.loadBannerState = PDNLoadBannerState.LoadBannerStateStarted;
		this.adImpressionRotatorState = PDNAdImpresionRotatorState.PDNAdImpresionRotatorStateRunning;
		this.hasPresentedAd = false;
		this.waitingForImage = true;
		this.cancelMultipleAdsRequestFromPDNServer();
		cancelMultipleAdsRequestFromAdAdaptedServer();
		stopTimer();
		this.adsQueueFromPDNServer.setListener(adsQueueListener);
		this.adsQueueFromPDNServer.loadAllImages();
		doRotateAd();
	}

	public void pause() {
		if (listener != null) {
			listener.onAdNeedToLog("****** Queue paused *****");
		}
		Logger.log(String.format("[%d] PDNAdImpresionRotator.pause()",
				getUniqueId()));
		// Only a running rotator pauses. The timer is paused only after an ad has been shown, so
		// that its remaining display time carries over to resume.
		if (adImpressionRotatorState != PDNAdImpresionRotatorState.PDNAdImpresionRotatorStateRunning) {
			return;
		}
		
		stopTimer();
		adImpressionRotatorState = PDNAdImpresionRotatorState.PDNAdImpresionRotatorStatePaused;
		if (hasPresentedAd) {
			adImpressionTimer.pausePresentingAd();
		}
	}

	public void resume() {
		Logger.log(String.format(
				"[%d] PDNAdImpresionRotator.resume() START",
				getUniqueId()));
		if (adImpressionRotatorState == PDNAdImpresionRotatorState.PDNAdImpresionRotatorStateRunning) {
			return;
		}
		stopTimer();
		adImpressionRotatorState = PDNAdImpresionRotatorState.PDNAdImpresionRotatorStateRunning;
		// Resetting to Started clears an earlier NoMoreAds or Error, so the next doRotateAd tries
		// the queues again instead of reporting again.
		loadBannerState = PDNLoadBannerState.LoadBannerStateStarted;
		if (hasPresentedAd) {
			adImpressionTimer.resumePresentingAd();
		}
		// For example, if timeLeftInSeconds returns 12, a tick is posted with delay 12; if it
		// returns 0 or less, rotation happens immediately.
		long delay = adImpressionTimer.timeLeftInSeconds();
		if (delay > 0) {
			scheduleNewTick(delay);
		} else {
			Logger.log(String.format(
					"[%d] PDNAdImpresionRotator.resume() doRotateAd() %d",
					getUniqueId(), delay));
			doRotateAd();
		}
		Logger.log(String.format("[%d] PDNAdImpresionRotator.resume() END %d",
				getUniqueId(), delay));
	}

	public void stop() {
		Logger.log(String.format("[%d] PDNAdImpresionRotator.stop()",
				getUniqueId()));
		// Unlike pause, stop pauses the impression timer even when no ad has been presented.
		if (adImpressionRotatorState == PDNAdImpresionRotatorState.PDNAdImpresionRotatorStateIdle) {
			return;
		}
		stopTimer();
		adImpressionRotatorState = PDNAdImpresionRotatorState.PDNAdImpresionRotatorStateIdle;
		adImpressionTimer.pausePresentingAd();
	}

	public boolean isRunning() {
		return (adImpressionRotatorState == PDNAdImpresionRotatorState.PDNAdImpresionRotatorStateRunning);
	}

	public void cancelMultipleAdsRequestFromPDNServer() {
		// cancel(true) may interrupt the running task. Clearing the field and the flag lets the
		// next doRotateAd start a new refill. The success callbacks also call this to drop the
		// finished task. Errors are only logged.
		try {
			if (getAdUnitInfoForItemArrayServiceCall != null) {
				getAdUnitInfoForItemArrayServiceCall.cancel(true);
				getAdUnitInfoForItemArrayServiceCall = null;
				isLoadingFromPDN = false;
			}
		} catch (Exception exception) {
			Logger.log(String
					.format("[%d] PDNAdImpresionRotator.cancelMultipleAdsRequestFromPDNServer()"
							+ " error: %s", getUniqueId(),
							exception.getLocalizedMessage()));
		}
	}

	public void cancelMultipleAdsRequestFromAdAdaptedServer() {
		try {
			if (adAdaptedSessionInitServiceCall != null) {
				adAdaptedSessionInitServiceCall.cancel(true);
				adAdaptedSessionInitServiceCall = null;
				isLoadingFromAdAdapted = false;
			}
		} catch (Exception exception) {
			Logger.log(String
					.format("[%d] PDNAdImpresionRotator.cancelMultipleAdsRequestFromAdAdaptedServer()"
							+ " error: %s", getUniqueId(),
							exception.getLocalizedMessage()));
		}
	}

	/**
	 * Cancels requests, the pending tick and the PDN queue, but leaves adImpressionRotatorState
	 * unchanged; the zone queue is not destroyed.
	 */
	public void destroy() {
		cancelMultipleAdsRequestFromPDNServer();
		cancelMultipleAdsRequestFromAdAdaptedServer();
		stopTimer();
		cleanUpQueue();
	}
	public void doRotateAd() {
		Logger.log(String.format("[%d] PDNAdImpresionRotator.doRotateAd() START",
				getUniqueId()));
		try {
			// Ticks that fire or are called after pause or stop do nothing.
			if (!isRunning()) {
				return;
			}
			// NoMoreAds and Error are reported again on every tick that reaches here, until start,
			// prepareForNext or resume resets loadBannerState to Started.
			if (loadBannerState == PDNLoadBannerState.LoadBannerStateNoMoreAds) {
				stopTimer();
				cancelMultipleAdsRequestFromPDNServer();
				cancelMultipleAdsRequestFromAdAdaptedServer();
				onNoMoreAds();
				return;
			} else if (loadBannerState == PDNLoadBannerState.LoadBannerStateError) {
				stopTimer();
				cancelMultipleAdsRequestFromPDNServer();
				cancelMultipleAdsRequestFromAdAdaptedServer();
				PDNAdError error = new PDNAdError(101L,
						"Internal error");
				onAdError(error);
				return;
			} else if (loadBannerState != PDNLoadBannerState.LoadBannerStateStarted) {
				return;
			}

			// The PDN queue is not split by zone, hence null.
			PDNAdUnit adUnit = adsQueueFromPDNServer.moveToNextAd(null);

			if (adUnit != null && adUnit.getAdUnitInfo() != null) {
				if (adUnit.getAdUnitInfo().getSourceType() == AdSourceType.AdSourcePDN) {
					moveNext(adUnit);
				} else {
					if (adUnit.getAdUnitInfo().getSourceType() == AdSourceType.AdSourceAdAdapted) {
						// Remembered so that the refill checks below and the refill request target
						// this zone.
						lastAdAdaptedZone = adUnit.getZoneId();
						PDNAdAdaptedAd aa = adsQueueFromAdAdaptedServer
								.moveToNextAd(lastAdAdaptedZone);
						if (aa != null) {
							// The zone ad takes on the PDN unit's usage data, so its usage is
							// recorded against the unit that selected it.
							aa.setAdUnitUsageData(adUnit.getAdUnitInfo()
									.getAdUnitUsageData());
							moveNext(aa);
						} else {
							// The refill is asynchronous, so the immediate recursive call asks the
							// PDN queue for its next unit rather than waiting for this zone to
							// fill.
							retrieveMultipleAdsFromAdAdaptedServer();
							doRotateAd();
						}
					} else {
						PDNMoPubAd ad = new PDNMoPubAd(adUnit.getAdUnitInfo()
								.getSourceZoneId(), adUnit.getAdUnitInfo());
						this.moveNext(ad);
					}
				}
			} else {
				// No ad is ready yet. The tick is cancelled and rotation waits for
				// imageRetrievedForNextAd, which resumes once an image arrives.
				stopTimer();
				waitingForImage = true;
			}

			// Runs after every branch above, so each tick also tops up an empty queue unless a
			// request for it is already in flight.
			if (adsQueueFromPDNServer.hasNoMoreAdsInQueue(null) && !isLoadingFromPDN) {
				retrieveMultipleAdsFromPDNServer();
			}
			// Before any zone unit has been seen, lastAdAdaptedZone is null and the check runs
			// with null.
			if (adsQueueFromAdAdaptedServer.hasNoMoreAdsInQueue(lastAdAdaptedZone) && !isLoadingFromAdAdapted) {
				retrieveMultipleAdsFromAdAdaptedServer();
			}
		} catch (Exception exception) {
			Logger.log(String
					.format("[%d] PDNAdImpresionRotator.doRotateAd() error: %s",
							getUniqueId(), exception.getLocalizedMessage()));
		}
	}

	public boolean isTimeForRotate() {
		return adImpressionTimer.isTimeForUpdate();
	}

	public void moveNext(IAdUnit adUnit) {
		Logger.log(String.format(
				"[%d] PDNAdImpresionRotator.moveNext() Showing new ad",
				getUniqueId()));
		// The timer restarts before the listener is called, and the next tick is posted one full
		// interval after that, whatever kind of IAdUnit is shown.
		adImpressionTimer.startPresentingAd();
		this.hasPresentedAd = true;
		if (listener != null) {
			listener.onNeedToRotate(this, adUnit);
		}
		scheduleNewTick(adImpressionTimer.showAdEveryNSeconds());
	}

	public void onNoMoreAds() {
		Logger.log(String.format(
				"[%d] PDNAdImpresionRotator.onNoMoreAds() No more ads",
				getUniqueId()));
		if (listener != null) {
			listener.onNoAds(this);
		}
	}

	public void onAdError(PDNAdError error) {
		Logger.log(String.format(
				"[%d] PDNAdImpresionRotator.onAdError() Error from ads services",
				getUniqueId()));
		if (listener != null) {
			listener.onAdError(this, error);
		}
	}

	/**
	 * Builds a request from the ad spec's keywords, minimum eCPM and app zone, plus screen and
	 * placeholder sizes, and launches it in the background. Results only change queue and state
	 * here; rotation restarts through mainThreadHandler messages.
	 */
	public void retrieveMultipleAdsFromPDNServer() {
		if (listener != null) {
			listener.onAdNeedToLog("Start downloading new ads ["
					+ adsQueueFromPDNServer.ads.size() + "]");
		}
		try {
			Context context = PDN.getContext();
			// Cancels any earlier PDN request first, so at most one request and one set of
			// callbacks is live.
			cancelMultipleAdsRequestFromPDNServer();
			getAdUnitInfoForItemArrayServiceCall = new GetAdUnitInfoForItemArrayServiceCall(
					context, new InvokeListener() {

						@Override
						public void onCancel() {
							// not applicable
						}

						@Override
						public void onCallSuccess(long reqUniqueId,
								Object response) {
							try {
								// Drops the finished task reference and, through the cancel
								// method, clears isLoadingFromPDN. That is why the early return
								// below can skip the flag reset at the end.
								cancelMultipleAdsRequestFromPDNServer();
								ArrayList adUnits = new ArrayList<>();
								AdUnitInfoList adUnitInfoList = (AdUnitInfoList) response;
								for (int i = 0; i < adUnitInfoList.length(); i++) {
									adUnits.add(adUnitInfoList.getAdUnit(i));
								}

								Logger.log(String
										.format("[%d] PDNAdImpressionRotator.retrieveMultipleAdsFromPDNServer()"
												+ ".onCallSuccess()",
												getUniqueId()));
								if (listener != null) {
									// The count is the queue size plus the new units; for example,
									// 3 queued and 5 received logs [8].
									listener.onAdNeedToLog("Downloading ads finished ["
											+ (adsQueueFromPDNServer.ads.size() + adUnits
													.size()) + "]");
								}
								// An empty response leaves the queue unchanged, so the check below
								// then sends the no-more-ads message.
								if (adUnits.size() > 0) {
									adsQueueFromPDNServer.insertAds(adUnits);
								}

								// A rotator that is not running keeps the new ads without posting
								// anything; they are used after it resumes.
								if (isRunning()) {
									if (adsQueueFromPDNServer
											.hasNoMoreAdsInQueue(null)) {
										Logger.log(String
												.format("[%d] PDNAdImpressionRotator.retrieveMultipleAdsFromPDNServer()"
														+ ".onCallSuccess() hasNoMoreAdsInQueue()",
														getUniqueId()));
										mainThreadHandler
												.sendEmptyMessage(HANDLER_NO_MORE_ADS_PDN);
									} else {
										Logger.log(String
												.format("[%d] PDNAdImpressionRotator.retrieveMultipleAdsFromPDNServer()"
														+ ".onCallSuccess() hasMoreAdsInQueue()",
														getUniqueId()));
										mainThreadHandler
												.sendEmptyMessage(HANDLER_RESUME_ON_MAIN_THREAD_PDN);
										return;
									}
								}
							} catch (Exception exception) {
								Logger.log(String
										.format("[%d] PDNAdImpressionRotator.retrieveMultipleAdsFromPDNServer()"
												+ ".onCallSuccess() error: %s",
												getUniqueId(), exception.getMessage()));
								// A response that fails to parse is treated like an empty one.
								mainThreadHandler
										.sendEmptyMessage(HANDLER_NO_MORE_ADS_PDN);
							}
							isLoadingFromPDN = false;
						}

						@Override
						public void onCallNotSuccess(long uniqueId, String error) {
							try {

								if (listener != null) {
									listener.onAdNeedToLog("Downloading ads failed ["
											+ adsQueueFromPDNServer.ads.size()
											+ "]");
								}
								cancelMultipleAdsRequestFromPDNServer();
								// A failed refill matters only when the queue is empty; while ads
								// remain, rotation continues from them.
								if (adsQueueFromPDNServer
										.hasNoMoreAdsInQueue(null)) {
									// Stops and reports at once only when nothing has been shown
									// yet or the current ad's time is up. In every case, Error
									// makes later ticks report an internal error until the state
									// is reset.
									if ((!hasPresentedAd || isTimeForRotate())
											&& loadBannerState == PDNLoadBannerState.LoadBannerStateStarted) {
										stop();
										PDNAdError adError = new PDNAdError(
												uniqueId, error);
										onAdError(adError);
									}
									loadBannerState = PDNLoadBannerState.LoadBannerStateError;
								}
								Logger.log(String
										.format("[%d] PDNAdImpressionRotator.retrieveMultipleAdsFromPDNServer()"
												+ ".onCallNotSuccess()"
												+ ": didFailWithError",
												getUniqueId()));
							} catch (Exception exception) {
								Logger.log(String
										.format("[%d] PDNAdImpressionRotator.retrieveMultipleAdsFromPDNServer()"
												+ ".onCallNotSuccess() error: %s",
												getUniqueId(), exception.getMessage()));
							}
							isLoadingFromPDN = false;
						}
					});

			// Without an ad spec, the request uses minimum price 0.0, no categorized items and an
			// empty app zone.
			double adpriceFrom=0.0;
			CategorizedItems items = null;
			if(adSpec!=null){
				adpriceFrom = adSpec.getMinEcpm();
				if(adSpec.getAdKeywords()!=null){
					PDNCategorizedItem[] categorizedItems = new PDNCategorizedItem[adSpec.getAdKeywords().length];
					Logger.log(String.format("PDNAdImpressionRotator.retrieveMultipleAdsFromPDNServer() length of queue [%d]",adSpec.getAdKeywords().length));
					// The array has one slot per keyword, so null keywords leave null slots. For
					// example, 3 keywords with one null give 3 slots, one of them null.
					for (int i = 0; i < adSpec.getAdKeywords().length; i++) {
						PDNAdKeyword currentKeyword = adSpec.getAdKeywords()[i];
						if(currentKeyword!=null){
							Logger.log(String.format("PDNAdImpressionRotator.retrieveMultipleAdsFromPDNServer() keyword is [%s]",currentKeyword.getItemName()));
							categorizedItems[i] = new PDNCategorizedItem(currentKeyword);
						}
						else{
							Logger.log("PDNAdImpressionRotator.retrieveMultipleAdsFromPDNServer() keyword is null");
						}
					}
					items = categorizedItems.length>0 ? new CategorizedItems(categorizedItems): new CategorizedItems(new PDNCategorizedItem[0]);
				}
				else{
					items = new CategorizedItems(new PDNCategorizedItem[0]);
				}
			}
			else{
				items = new CategorizedItems(new PDNCategorizedItem[0]);
			}

			PDNAdUnitContentType contentType = new PDNAdUnitContentType(adSpec == null ? "" : adSpec.getAppZone());
			// Without a screen resolution, the size falls back to the dimensions DeviceInfoDetails
			// defines.
			if (adScreen == null) {
				int screenW = DeviceInfoDetails.definedDisplayWidth;
				int screenH = DeviceInfoDetails.definedDisplayHeight;
				contentType.setScreenWidth(screenW);
				contentType.setScreenHeight(screenH);
			} else {
				contentType.setScreenWidth(adScreen.getWidth());
				contentType.setScreenHeight(adScreen.getHeight());
			}

			if (placeholderSize != null) {
				contentType.setPlaceholderWidth(placeholderSize.getWidth());
				contentType.setPlaceholderHeight(placeholderSize.getHeight());
			} else {
				contentType.setPlaceholderWidth(0);
				contentType.setPlaceholderHeight(0);
			}

			GetAdUnitInfoForItemArrayRequest request = new GetAdUnitInfoForItemArrayRequest(
					context, contentType, items, "",
					DeviceInfoManager.getAdsDeviceInfo(), adpriceFrom);
			// From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the thread pool
			// lets this request run alongside the zone request.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getAdUnitInfoForItemArrayServiceCall
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								new BaseRequest[]{request});
			} else {
				getAdUnitInfoForItemArrayServiceCall.execute(new BaseRequest[]{request});
			}
			// Set only after the launch succeeds. If building or executing the request throws, the
			// flag stays false and the next tick tries again.
			isLoadingFromPDN = true;
		} catch (Exception exception) {
			Logger.log(String
					.format("[%d] PDNAdImpresionRotator.retrieveMultipleAdsFromPDNServer() error: %s",
							getUniqueId(), exception.getMessage()));
		}
	}

	/**
	 * Requests ads for lastAdAdaptedZone, opening a session first if none is known. On success,
	 * every zone's ads in the response go into the shared zone queue, which is later queried per
	 * zone.
	 */
	public void retrieveMultipleAdsFromAdAdaptedServer() {
		try {
			Context context = PDN.getContext();
			cancelMultipleAdsRequestFromAdAdaptedServer();
			adAdaptedSessionInitServiceCall = new AdAdaptedSessionInitServiceCall(
					context, new InvokeListener() {
						@Override
						public void onCancel() {

						}

						@Override
						public void onCallSuccess(long reqUniqueId,
												  Object response) {

							try {
								// Clears the task reference and isLoadingFromAdAdapted, so the
								// early return below can skip the reset at the end.
								cancelMultipleAdsRequestFromAdAdaptedServer();

								PDNAdAdaptedSession session = (PDNAdAdaptedSession) response;

								Logger.log(String
										.format("[%d] PDNAdImpressionRotator.retrieveMultipleAdsFromAdAdaptedServer()"
												+ ".onCallSuccess()",
												getUniqueId()));

								if(session!=null) {
									if (currentSessionId == null) {
										currentSessionId = session.getSessionId();
									}

									if(session.getZones()!=null){
										for(PDNAdAdaptedZone zone : session.getZones()){
											if(zone!=null && zone.getAds()!=null) {
												adsQueueFromAdAdaptedServer.insertAds(zone.getAds());
											}
										}
									}
								}

								if (isRunning()) {
									if (adsQueueFromAdAdaptedServer.hasNoMoreAdsInQueue(lastAdAdaptedZone)) {
										Logger.log(String
												.format("[%d] PDNAdImpressionRotator.retrieveMultipleAdsFromAdAdaptedServer()"
														+ ".onCallSuccess() hasNoMoreAdsInQueue()",
														getUniqueId()));
										mainThreadHandler.sendEmptyMessage(HANDLER_NO_MORE_ADS_AA);
									} else {
										Logger.log(String
												.format("[%d] PDNAdImpressionRotator.retrieveMultipleAdsFromAdAdaptedServer()"
														+ ".onCallSuccess() hasMoreAdsInQueue()",
														getUniqueId()));
										mainThreadHandler
												.sendEmptyMessage(HANDLER_RESUME_ON_MAIN_THREAD_AA);
										return;
									}
								}
							} catch(Exception exception){
								Logger.log(String
										.format("[%d] PDNAdImpressionRotator.retrieveMultipleAdsFromAdAdaptedServer()"
												+ ".onCallSuccess() error: %s",
												getUniqueId(), exception.getMessage()));
							}

							isLoadingFromAdAdapted = false;

						}

						@Override
						public void onCallNotSuccess(long reqUniqueId,
								String error) {
							try {
								cancelMultipleAdsRequestFromAdAdaptedServer();
								// A failure sets no error state; if the zone queue is still empty,
								// the next tick starts another refill.
								mainThreadHandler
										.sendEmptyMessage(HANDLER_RESUME_ON_MAIN_THREAD_AA);
								Logger.log(String
										.format("[%d] PDNAdImpressionRotator.retrieveMultipleAdsFromAdAdaptedServer()"
												+ ".onCallNotSuccess()"
												+ ": didFailWithError",
												getUniqueId()));
							} catch(Exception exception){
								Logger.log(String
										.format("[%d] PDNAdImpressionRotator.retrieveMultipleAdsFromAdAdaptedServer()"
												+ ".onCallNotSuccess() error:",
												getUniqueId(), exception.getMessage()));
							}

							isLoadingFromAdAdapted = false;
						}
					});

			// A new session is opened only once; later requests reuse its id
			BaseRequest request;
			// A session is opened only while no session id is known.
			if(currentSessionId==null) {
				request = new AdAdaptedSessionInitRequest(context,
						DeviceInfoManager.getAdsDeviceInfo(), lastAdAdaptedZone);
			} else {
				request = new AdAdaptedAdGetRequest(context,
						DeviceInfoManager.getAdsDeviceInfo(), lastAdAdaptedZone, currentSessionId);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				adAdaptedSessionInitServiceCall
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								new BaseRequest[]{request});
			} else {
				adAdaptedSessionInitServiceCall.execute(new BaseRequest[]{request});
			}
			isLoadingFromAdAdapted = true;
		} catch (Exception exception) {
			Logger.log(String
					.format("[%d] PDNAdImpresionRotator.retrieveMultipleAdsFromAdAdaptedServer() error: %s",
							getUniqueId(), exception.getMessage()));
		}
	}

	/**
	 * Stops any pending tick first, so at most one tick is queued. delayUntilTick goes straight to
	 * Handler.postDelayed, which reads it as milliseconds. Synchronized with stopTimer on this
	 * rotator.
	 */
	private synchronized void scheduleNewTick(long delayUntilTick) {
		Logger.log(String
				.format("[%d] PDNAdImpresionRotator.scheduleNewTick() delayUntilTick : %d",
						getUniqueId(), delayUntilTick));
		try {
			stopTimer();
			handler.postDelayed(timerTickRunnable, delayUntilTick);
		} catch (Exception exception) {
			Logger.log(String
					.format("[%d] PDNAdImpressionRotator.scheduleNewTick()"
							+ " error: %s", getUniqueId(), exception.getMessage()));
		}
	}

	public synchronized void stopTimer() {
		Logger.log(String.format(
				"[%d] PDNAdImpresionRotator.stopTimer()", getUniqueId()));
		try {
			// Removes only this rotator's tick runnable; it has no effect when no tick is pending.
			handler.removeCallbacks(timerTickRunnable);
		} catch (Exception exception) {
			Logger.log(String
					.format("[%d] PDNAdImpresionRotator.stopTimer() error: %s",
							getUniqueId(), exception.getLocalizedMessage()));
		}
	}

	private void cleanUpQueue() {
		// Only the PDN queue is torn down here.
		if (adsQueueFromPDNServer != null) {
			adsQueueFromPDNServer.destroy();
		}
	}

	// Results of the PDN requests are handled here; the AdAdapted messages are ignored
	private Handler mainThreadHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Rotates now only when running, still Started, and either nothing has been shown or
			// the current ad's time is up. Otherwise the tick already posted by moveNext picks up
			// the new ads.
			if (msg.what == HANDLER_RESUME_ON_MAIN_THREAD_PDN) {
				if (isRunning()
						&& (!hasPresentedAd || isTimeForRotate())
						&& loadBannerState == PDNLoadBannerState.LoadBannerStateStarted) {
					Logger.log(String
							.format("[%d] PDNAdImpressionRotator.retrieveMultipleAds()"
									+ ".onCallSuccess() hasMoreAdsInQueue() timeToRotate()",
									getUniqueId()));
					isLoadingFromPDN = false;
					stopTimer();
					doRotateAd();
				}
			} else if (msg.what == HANDLER_NO_MORE_ADS_PDN && isRunning()) {
				// Stops and notifies only when there is nothing left to keep showing. The state
				// becomes NoMoreAds in any case, so later running ticks report no ads until it is
				// reset.
				if ((!hasPresentedAd || isTimeForRotate())
						&& loadBannerState == PDNLoadBannerState.LoadBannerStateStarted) {
					stop();
					onNoMoreAds();
				}
				loadBannerState = PDNLoadBannerState.LoadBannerStateNoMoreAds;
			}
			// Returning false lets the Handler go on to its own handleMessage after this callback.
			return false;
		}
	});
}
