/*
 * Runs a background looper thread that, in aged display mode, replaces the view's current ad with
 * an empty served ad after adInterval seconds. run builds a handler, posts one initial message and
 * enters the loop; the handler's first message only arms the timer. suspendThread and stopThread
 * set volatile flags read by the handler and the loop, and stopThread also quits the saved looper.
 */
package com.mivorio.adclient.android.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mivorio.adclient.android.data.Ad;
import com.mivorio.adclient.android.data.AdResponse;
import com.mivorio.adclient.android.data.Status;
import com.mivorio.adclient.android.requestparams.DisplayMode;
import com.mivorio.adclient.android.view.QWAdView;

import java.lang.ref.WeakReference;

/**
 * Ad refresh thread. Controls automatic ad refresh.
 *
 */
public class AgeAdRefresherThread extends Thread {
    private static final int MSG = 9999;
    private static final int AGE_AD_MSG = 8888;

    private Handler mAgeAdRefreshHandler;
    private volatile boolean stopRequested = false;
    private volatile boolean suspendAutoRefresh = false;

    /**
     * Held weakly so this thread does not keep the view reachable.
     */
    WeakReference<QWAdView> adView = null;
    boolean first = true;

    private volatile Looper looper = null;

    /*
     * Ad display mode. With aged the current ad is replaced
     * after adInterval seconds.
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
        return mAgeAdRefreshHandler;
    }

    public void resumeThread() {
        suspendAutoRefresh = false;
    }

    /**
     * AgeAdRefresherThread constructor
     */
    public AgeAdRefresherThread(QWAdView adView, DisplayMode displayMode, int adInterval) {
        this.adView = new WeakReference<QWAdView>(adView);
        this.displayMode = displayMode;
        this.adInterval = adInterval;
    }

    @Override
    public void run() {
        while (!stopRequested) {

            Looper.prepare();

            mAgeAdRefreshHandler = new Handler() {
                boolean first = true;

                @Override
                public void handleMessage(Message msg) {
                    // In aged mode the first message only schedules MSG after adInterval * 1000 ms
                    // (30 gives 30000 ms); in any other mode nothing more is ever scheduled.
                    if (first) {
                        first = false;
                        if (displayMode==DisplayMode.aged)
                            sendMessageDelayed(this.obtainMessage(MSG), adInterval * 1000);
                        else
                            return;
                    }

                    else {
                        if (!suspendAutoRefresh) {
                            // Setting the flag before the swap makes the replacement run once: the
                            // message scheduled below finds the flag set and ends the chain unless
                            // resumeThread clears it first.
                            suspendAutoRefresh = true;
                            // A fresh Ad marked served is wrapped in a successful response and
                            // handed to the view to display.
                            Ad myAd = new Ad();
                            myAd.served();
                            adView.get().setAdResponse(new AdResponse(myAd, Status.getSuccess()));
                            adView.get().showNextAd();

                            if (displayMode==DisplayMode.aged)
                                sendMessageDelayed(this.obtainMessage(AGE_AD_MSG), adInterval * 1000);
                        }
                    }
                }
            };

            if (first) {
                mAgeAdRefreshHandler.sendEmptyMessage(AGE_AD_MSG);
                first = false;
            }

            // Saved so stopThread can quit the loop from another thread; a stop requested earlier
            // is applied here.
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

    public void suspendThread() {
        suspendAutoRefresh = true;
    }
}
