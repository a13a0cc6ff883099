package com.mivorio.adclient.android.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mivorio.adclient.android.requestparams.DisplayMode;
import com.mivorio.adclient.android.view.QWAdView;

import java.lang.ref.WeakReference;

/**
 * Ad refresh thread. Controls automatic ad refresh.
 *
 */
public class AdRefresherThread extends Thread {
    private static final int MSG = 9999;

    private Handler mRefreshHandler;
    private volatile boolean stopRequested = false;
    private volatile boolean suspendAutoRefresh = false;

    /**
     * Weak so that this thread does not keep the view alive.
     */
    WeakReference<QWAdView> adView = null;
    boolean first = true;

    private volatile Looper looper = null;

    /*
     * Ad display mode. With autoRotate the ad is refreshed
     * every adInterval seconds.
     */
    private DisplayMode displayMode = null;

    /*
     * Time in seconds between ads being displayed
     */
    private int adInterval = 30;

    /**
     * Ad refresh handler
     */
    public Handler getRefreshHandler() {
        return mRefreshHandler;
    }

    public void resumeThread() {
        suspendAutoRefresh = false;
    }

    /**
     * AdRefresherThread constructor
     * @param adView
     * @param displayMode
     * @param adInterval
     */
    public AdRefresherThread(QWAdView adView, DisplayMode displayMode, int adInterval) {
        this.adView = new WeakReference<QWAdView>(adView);
        this.displayMode = displayMode;
        this.adInterval = adInterval;
    }

    @Override
    public void run() {
        // Each pass prepares a looper and blocks in loop() until stopThread() quits it.
        while (!stopRequested) {

            Looper.prepare();

            mRefreshHandler = new Handler() {
                boolean first = true;

                @Override
                public void handleMessage(Message msg) {
                    // In other modes the first message falls through and shows an ad at once, with
                    // no follow-up scheduled.
                    if (first) {
                        first = false;
                        // in auto rotate mode the first message only schedules the next refresh
                        if (displayMode==DisplayMode.autoRotate) {
                            // adInterval is in seconds; 30 gives a 30000 ms delay.
                            sendMessageDelayed(this.obtainMessage(MSG), adInterval * 1000);
                            return;
                        }
                    }

                    // While suspended, nothing is shown, but in autoRotate the timer keeps
                    // rescheduling, so resumeThread() takes effect at the next tick.
                    if (!suspendAutoRefresh) {
                        adView.get().prepareAd();
                        adView.get().showNextAd();
                    }

                    if (displayMode==DisplayMode.autoRotate)
                        sendMessageDelayed(this.obtainMessage(MSG), adInterval * 1000);
                }
            };

            // The outer flag makes the kick-off message go out only once per thread, even if the
            // loop runs again.
            if (first) {
                mRefreshHandler.sendEmptyMessage(MSG);
                first = false;
            }

            // Saved so that stopThread() can quit the loop from another thread. A stop that came
            // before this point is quit here.
            looper = Looper.myLooper();
            if (stopRequested)
                looper.quit();
            Looper.loop();

        } // end while
    }

    public void stopThread() {
        stopRequested = true;

        if (looper != null)
            looper.quit();
    }

    /**
     * Only skips display; the handler and its timer keep running.
     */
    public void suspendThread() {
        suspendAutoRefresh = true;
    }
}
