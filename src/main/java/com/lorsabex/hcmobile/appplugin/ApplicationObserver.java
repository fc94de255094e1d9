package com.lorsabex.hcmobile.appplugin;

import android.app.Application;

/**
 * Work that runs once at application start. HcmobileApp creates each observer listed in
 * config.xml, attaches it to the application and calls {@link #onCreate()}.
 */
public abstract class ApplicationObserver {

    private Application application;

    public void attachApplication(Application application) {
        this.application = application;
    }

    public void onCreate() {
    }

    public Application getApplicationContext() {
        return application;
    }
}
