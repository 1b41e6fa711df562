/*
 * Dagger-style factory for the PackageInstallManager binding, holding the module and one provider
 * per argument of provideServerController. get forwards to provideInstance, which reads every
 * provider and passes the values to the static proxy. The proxy calls the module and throws
 * NullPointerException if it returns null. This class keeps no instance of its own, so every get
 * builds a new controller; AppComponent wraps it in DoubleCheck.provider so the graph keeps one.
 */
package com.raldanex.ovoweb.phpHost.host.di;

import com.raldanex.ovoweb.phpHost.core.helpers.InstallCallback;
import com.raldanex.ovoweb.phpHost.host.php.control.PathResolver;
import com.raldanex.ovoweb.phpHost.preferences.AppPreferences;
import com.raldanex.ovoweb.phpHost.service.server.PhpServer;
import com.raldanex.ovoweb.phpHost.service.server.install.PackageInstallManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ServerControllerFactory implements Factory<PackageInstallManager> {

    private final AppModule module;
    private final Provider<PhpServer
        >
        phpServerProvider;
    private final Provider<PhpServer
        >
        databaseServerProvider;
    private final Provider<PathResolver> pathResolverProvider;
    /**
     * The wildcard lets a Provider of any InstallCallback subtype be passed, such as
     * AppComponent's Provider<SettingsStore>.
     */
    private final Provider<? extends InstallCallback> configStoreProvider;
    private final Provider<AppPreferences> preferencesProvider;

    public ServerControllerFactory(AppModule module,
                                   Provider<PhpServer
                                       >
                                       phpServerProvider,
                                   Provider<PhpServer
                                       >
                                       databaseServerProvider, Provider<PathResolver> pathResolverProvider,
                                   Provider<? extends InstallCallback> configStoreProvider, Provider<AppPreferences> preferencesProvider) {
        this.module = module;
        this.phpServerProvider = phpServerProvider;
        this.databaseServerProvider = databaseServerProvider;
        this.pathResolverProvider = pathResolverProvider;
        this.configStoreProvider = configStoreProvider;
        this.preferencesProvider = preferencesProvider;
    }

    public PackageInstallManager
        provideInstance() {
        // Providers are read in argument order on every call; memoized providers hand back their
        // same instances, unscoped ones hand back new objects.
        return proxyProvideServerController(module, phpServerProvider.get(), databaseServerProvider.get(), pathResolverProvider.get(), configStoreProvider.get(), preferencesProvider.get());
    }

    @Override
    public PackageInstallManager
        get() {
        return provideInstance();
    }

    /**
     * Only wraps the constructor and does no null checks, so a null provider shows up first as a
     * NullPointerException on get.
     */
    public static ServerControllerFactory create(AppModule module,
                                                 Provider<PhpServer
                                                     >
                                                     phpServerProvider,
                                                 Provider<PhpServer
                                                     >
                                                     databaseServerProvider, Provider<PathResolver> pathResolverProvider,
                                                 Provider<? extends InstallCallback> configStoreProvider,
                                                 Provider<AppPreferences> preferencesProvider) {
        return new ServerControllerFactory(module, phpServerProvider, databaseServerProvider, pathResolverProvider, configStoreProvider, preferencesProvider);
    }

    public static PackageInstallManager
        proxyProvideServerController(AppModule instance, PhpServer
        php,
                                     PhpServer
                                         mysql, PathResolver paths, InstallCallback configStore, AppPreferences preferences) {
        // AppModule's version always returns a new ServerController, so the check passes there; a
        // module subclass returning null would throw here with this message.
        return Preconditions.checkNotNull(instance.provideServerController(php, mysql, paths, configStore, preferences), "Cannot return null from a non-@Nullable @Provides method");
    }

}
