/*
 * Application class that builds the Dagger AppComponent from two modules, each given this
 * application instance. It also holds process-wide static flags. At startup it asks Google Play
 * services' ProviderInstaller to bring the security provider up to date, and a failure is only
 * printed.
 */
package com.raldanex.ovoweb;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.raldanex.ovoweb.phpHost.app.AppModule;
import com.raldanex.ovoweb.phpHost.app.BaseHostApplication;
import com.raldanex.ovoweb.phpHost.host.di.AppComponent;
import com.raldanex.ovoweb.phpHost.host.di.DaggerAppComponent;

public class OVOWebApp extends BaseHostApplication {

    @Override
    protected AppComponent createComponent() {
        // Two different classes named AppModule are used, so the host one is written with its full
        // package name.
        return DaggerAppComponent.builder()
                .appModule(new AppModule(this))
                .hostAppModule(new com.raldanex.ovoweb.phpHost.host.di.AppModule(this))
                .build();
    }

    /**
     * Plain static fields shared by the whole process; they start false and are not volatile.
     */
    public static boolean gmsInitialized = false;
    public static boolean webInitialized = false;

    /**
     * Set while another app's screen is open for this one, while a server package installs and while
     * an ad shows.
     */
    public static boolean externalScreenOpen = false;
    public static boolean installingPackage = false;
    public static boolean adShowing = false;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // installIfNeeded runs synchronously on the main thread during startup; if Play
            // services is missing or needs repair, the stack trace is printed and startup goes on
            // with the current provider.
            com.google.android.gms.security.ProviderInstaller.installIfNeeded(getApplicationContext());
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException exception) {
            exception.printStackTrace();
        }
    }
}
