/*
 * Factory for the intent handler binding: get pulls each of the five dependencies from its
 * provider at call time and passes them through proxyProvideExternal to AppModule.provideExternal.
 */
package com.raldanex.ovoweb.phpHost.app;

import com.raldanex.ovoweb.phpHost.activity.external.IntentHandler;
import com.raldanex.ovoweb.phpHost.packages.settings.SettingsStore;
import com.raldanex.ovoweb.phpHost.permissions.PermissionChecker;
import com.raldanex.ovoweb.phpHost.preferences.AppPreferences;
import com.raldanex.ovoweb.phpHost.service.server.PhpServer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModuleExternalFactory implements Factory<IntentHandler> {
  private AppModule module;

  private Provider<PhpServer> phpServerProvider;

  private Provider<PhpServer> databaseServerProvider;

  private Provider<AppPreferences> preferencesProvider;

  private Provider<PermissionChecker> permissionsProvider;

  private Provider<SettingsStore> installCallbackProvider;

  @Override
  public IntentHandler get() {
    // Argument order matters here: both servers share the PhpServer type, so swapping the php and
    // database providers would still compile but would cross the two servers.
    return proxyProvideExternal(
        module,
        phpServerProvider.get(),
        databaseServerProvider.get(),
        preferencesProvider.get(),
        permissionsProvider.get(),
        installCallbackProvider.get());
  }

  public static IntentHandler proxyProvideExternal(
      AppModule instance,
      PhpServer phpServer,
      PhpServer databaseServer,
      AppPreferences preferences,
      PermissionChecker permissions,
      SettingsStore installCallback) {
    // Wraps the module call so that a null handler fails here with a clear message, rather than
    // later where it is used.
    return Preconditions.checkNotNull(
        instance.provideExternal(
            phpServer,
            databaseServer,
            preferences,
            permissions,
            installCallback),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
