/*
 * Keeps one low-priority worker thread running a ServerConnectThread and wakes it on demand. When
 * a broadcast with the matching action arrives and `m_bBlocked` is false,
 * `pokeServerConnectThread` first makes sure a repeating timer that only logs exists. It then
 * starts a new worker if none is alive, or otherwise calls notifyAll on the worker's runnable,
 * which ServerConnectThread waits on when its queues are empty. The singleton `instance` and
 * `m_scThreadObj` hold this shared state.
 */
package com.VelleLin.Shopper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ValsaRel.common.commonUtils.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class BackgroundThread extends BroadcastReceiver {

    private static BackgroundThread instance;
    /**
     * 1000 * 60 * 60 * 10 ms = 36,000,000 ms, which is ten hours; this is both the first delay and
     * the repeat period.
     */
    public static long ServerConnectThreadPokeTaskPeriod = 1000 * 60 * 60 * 10;

    public static BackgroundThread getInstance() {
        if (instance == null) {
            instance = new BackgroundThread();
        }
        return instance;
    }

    public int counterThread = 0;
    public ServerConnectThread m_scThreadObj = null;
    public boolean m_bBlocked = false;
    public Thread _ServerConnectThread = null;
    public Timer _ServerConnectThreadPokeTask = null;

    public void stopAllBackgroundWork() {

    }

    public void checkServerConnectThreadPokeTask() {
        // The timer is created only once, so later calls do nothing.
        if (_ServerConnectThreadPokeTask == null) {
            _ServerConnectThreadPokeTask = new Timer();
            _ServerConnectThreadPokeTask.schedule(new ServerConnectThreadPokeTask(), ServerConnectThreadPokeTaskPeriod, ServerConnectThreadPokeTaskPeriod);
        }
    }

    static class ServerConnectThreadPokeTask extends TimerTask {
        public void run() {
            Logger.log("@@@@@@@@@ ServerConnectThreadPokeTask @@@@@@@@@@", 0);
        }

    }

    public void pokeServerConnectThread() {
        checkServerConnectThreadPokeTask();

        // A new thread is created when none has started or the previous one has ended, for example
        // after exitThread; counterThread numbers the thread names, for example "2
        // ServerConnectThread".
        if ( _ServerConnectThread == null || false == _ServerConnectThread.isAlive() ) {
            counterThread++;
            m_scThreadObj = new ServerConnectThread();
            _ServerConnectThread = new Thread(m_scThreadObj, counterThread + " ServerConnectThread" );
            _ServerConnectThread.setPriority(Thread.MIN_PRIORITY);
            _ServerConnectThread.start();
        }
        else {
            // wake the waiting worker thread
            try {
            	// notifyAll must be called while holding the same monitor the worker waits on;
            	// otherwise it throws IllegalMonitorStateException.
            	synchronized (m_scThreadObj) {
                    m_scThreadObj.notifyAll();
                }
            }
            catch(Exception e) {
                Logger.log("@e     " + e.toString(), 0);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action must equal the decimal text of this long constant.
        if (intent.getAction().equals(String.valueOf(-4908763546454304690L))) {
            Logger.log("% BackgroundThread.eventOccured(Defines.DoServerConnect)", 0);
            // While m_bBlocked is true, matching broadcasts are logged but no poke happens.
            if (false == m_bBlocked)
                pokeServerConnectThread();
        }
    }
}
