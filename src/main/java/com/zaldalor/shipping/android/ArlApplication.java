package com.zaldalor.shipping.android;

import android.app.Application;

import com.zaldalor.shipping.android.ioc.ArlComponent;

/**
 * Base of the company's applications: builds the dependency component as soon as the process
 * starts.
 */
public abstract class ArlApplication extends Application {
    protected ArlComponent arlComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        initialize();
    }

    /**
     * Builds arlComponent.
     */
    protected abstract void initialize();
}
