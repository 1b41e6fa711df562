package com.raldanex.ovoweb;

import com.google.android.gms.common.e;
import com.google.android.gms.common.f;
import com.raldanex.ovoweb.phpHost.app.AppModule;
import com.raldanex.ovoweb.phpHost.app.BaseHostApplication;
import com.raldanex.ovoweb.phpHost.host.di.AppComponent;
import com.raldanex.ovoweb.phpHost.host.di.DaggerAppComponent;

/**
 * Application entry point. It builds the dependency graph and runs one call at startup.
 */
public class OVOWebApp extends BaseHostApplication {

    @Override
    protected AppComponent createComponent() {
        // Both modules receive this application. The second module has the same simple name, so it
        // is written fully qualified.
        return DaggerAppComponent.builder()
                .appModule(new AppModule(this))
                .hostAppModule(new com.raldanex.ovoweb.phpHost.host.di.AppModule(this))
                .build();
    }

    public static boolean gmsInitialized = false;
    public static boolean webInitialized = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Failures of the two caught types are only printed, and startup goes on.
        try {
            com.google.android.gms.c.a_2.a(getApplicationContext());
        } catch (f | e exception) {
            exception.printStackTrace();
        }
    }
}
