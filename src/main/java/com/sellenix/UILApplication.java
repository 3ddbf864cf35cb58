/*
 * Initialises the OneSignal SDK once per process, before any activity is created.
 */
package com.sellenix;

import android.app.Application;

import com.onesignal.OneSignal;

public class UILApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        OneSignal.startInit(this).init();
    }
}
