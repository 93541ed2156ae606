package com.zaldalor.shipping.android.ioc;

import android.content.Context;

import javax.inject.Named;

import dagger.Module;
import dagger.Provides;

/**
 * Binds what the services of the component are built from: the server's base URL and the
 * application context. Dagger gives the component's builder a setter only for a module that has
 * instance bindings.
 */
@Module
public class ArlServiceModule {
    private final String serverApiPath;
    private final Context context;

    public ArlServiceModule(String serverApiPath, Context context) {
        this.serverApiPath = serverApiPath;
        this.context = context;
    }

    @Provides
    @Named("serverApiPath")
    String provideServerApiPath() {
        return serverApiPath;
    }

    @Provides
    Context provideContext() {
        return context;
    }
}
