package com.mivorio.adclient.android.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mivorio.adclient.android.view.QWAdView;

import java.lang.ref.WeakReference;

/**
 * Ad request thread. Executed in the background.
 */
public class AdRequestThread extends Thread {
    private static final int AD_REQUEST_MSG = 7777;

    private Handler mHandler;
    private volatile boolean stopRequested = false;

    WeakReference<QWAdView> adView = null;
    boolean first = true;

    private volatile Looper looper = null;

    /**
     * Ad request handler
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * AdRequestThread constructor
     */
    public AdRequestThread(QWAdView adView) {
        this.adView = new WeakReference<QWAdView>(adView);
    }

    @Override
    public void run() {
        while (!stopRequested) {

            Looper.prepare();

            mHandler = new Handler() {
                boolean first = true;

                @Override
                public void handleMessage(Message msg) {

                    // A message arriving before the view is ready to display is dropped, not
                    // retried. Exactly one message is sent, when the thread starts.
                    if (adView.get().isStartDisplayingAds()) {
                        adView.get().prepareAd();
                        adView.get().showNextAd();
                    }
                }
            };

            if (first) {
                mHandler.sendEmptyMessage(AD_REQUEST_MSG);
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
}
