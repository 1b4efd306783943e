/*
 * Measures how long the current ad has been on screen, counting across pauses, against a display
 * period read from settings, with a 10,000 ms fallback. startPresentingAd zeroes the stored total
 * and starts a span, pausePresentingAd adds the running span to the total, and resumePresentingAd
 * starts a new span. timeLeftInSeconds and isTimeForUpdate read the remaining time. All times come
 * from System.currentTimeMillis and are milliseconds.
 */
package com.VelleLin.pdn.common;

import com.VelleLin.PDN;
import com.VelleLin.pdn.dal.SettingsDal;

public class PDNAdImpresionTimer {

    /**
     * Fallback period of 10,000 ms, used when the saved setting is zero or negative.
     */
    public static final int showAdEveryNSecondsConst = 10 * 1000;

    // private
    private long currentAdPresentedAtTime = 0;
    /**
     * Stored time shown before the current span, in milliseconds despite the name.
     */
    private long currentAdPresentedSeconds = 0;

    public int showAdEveryNSeconds(){
        int saved = SettingsDal.getAdDisplayTime(PDN.getContext());
        if (saved> 0)
            return saved;

        return showAdEveryNSecondsConst;
    }

    public void startPresentingAd(){
        currentAdPresentedSeconds = 0;
        currentAdPresentedAtTime = getCurrentTime();

        Logger.log("PDNAdImpresionTimer.startPresentingAd() currentAdPresentedAtTime : " + currentAdPresentedAtTime);
        Logger.log("PDNAdImpresionTimer.startPresentingAd() currentAdPresentedSeconds : " + currentAdPresentedSeconds);
    }

    public void resumePresentingAd(){
        currentAdPresentedAtTime = getCurrentTime();

        Logger.log("PDNAdImpresionTimer.resumePresentingAd() currentAdPresentedAtTime : " + currentAdPresentedAtTime);
        Logger.log("PDNAdImpresionTimer.resumePresentingAd() currentAdPresentedSeconds : " + currentAdPresentedSeconds);
    }

    public void pausePresentingAd(){
        long currentTime = getCurrentTime();
        // Adds the span since the last start or resume; without a later resume, that span's start
        // is not reset.
        currentAdPresentedSeconds += (currentTime - currentAdPresentedAtTime);

        Logger.log("PDNAdImpresionTimer.pausePresentingAd() currentAdPresentedAtTime : " + currentAdPresentedAtTime);
        Logger.log("PDNAdImpresionTimer.pausePresentingAd() currentAdPresentedSeconds : " + currentAdPresentedSeconds);
    }

    public long timeLeftInSeconds(){
        long currentTime = getCurrentTime();
        // Example: period 10000, stored 4000, resumed 3000 ms ago gives 10000 - (3000 + 4000) =
        // 3000. Before any start, the span start is 0, so the result is negative and clamps to 0.
        long timeLeft = showAdEveryNSeconds() - ((currentTime - currentAdPresentedAtTime) + currentAdPresentedSeconds);

        // for debugging
        Logger.log("PDNAdImpresionTimer.timeLeftInSeconds() currentTime : " + currentTime);
        Logger.log("PDNAdImpresionTimer.timeLeftInSeconds() currentAdPresentedAtTime : " + currentAdPresentedAtTime);
        Logger.log("PDNAdImpresionTimer.timeLeftInSeconds() currentAdPresentedSeconds : " + currentAdPresentedSeconds);
        Logger.log("PDNAdImpresionTimer.timeLeftInSeconds() timeLeft: " + timeLeft);

        // Clamps to the range 0 to the period, so a clock set backwards cannot return more than
        // one full period.
        if (timeLeft <= 0) {
            timeLeft = 0;
        } else if(timeLeft >= showAdEveryNSeconds()) {
            timeLeft = showAdEveryNSeconds();
        }
        //for debugging;
        Logger.log("PDNAdImpresionTimer.timeLeftInSeconds() timeLeft: " + timeLeft);

        return timeLeft;
    }

    public boolean isTimeForUpdate(){
        boolean isTimeForUpdate = timeLeftInSeconds() <= 0;
        // for debugging;
        Logger.log("PDNAdImpresionTimer.isTimeForUpdate() currentAdPresentedAtTime : " + currentAdPresentedAtTime);
        Logger.log("PDNAdImpresionTimer.isTimeForUpdate() currentAdPresentedSeconds : " + currentAdPresentedSeconds);
        Logger.log("PDNAdImpresionTimer.isTimeForUpdate() isTimeForUpdate : " + isTimeForUpdate);
        return isTimeForUpdate;
    }

    private long getCurrentTime(){
        return System.currentTimeMillis();
    }
}
