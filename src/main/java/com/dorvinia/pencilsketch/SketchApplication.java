package com.dorvinia.pencilsketch;

import android.app.Application;

import ads.AdManager;
import billing.BillingManager;

/**
 * Holds the ad service and billing that the screens reach through getApplication().
 */
public class SketchApplication extends Application {

    public AdManager adManager;
    /**
     * The same ad service, under the name the sketch screen uses.
     */
    public AdManager adHelper;
    public BillingManager billingManager;

    @Override
    public void onCreate() {
        super.onCreate();
        billingManager = new BillingManager();
        adManager = new AdManager();
        adHelper = adManager;
    }

    public boolean isPremium() {
        return billingManager.isPurchased();
    }

    /**
     * Premium removes the watermark from every save.
     */
    public boolean isWatermarkRemoved() {
        return isPremium();
    }
}
