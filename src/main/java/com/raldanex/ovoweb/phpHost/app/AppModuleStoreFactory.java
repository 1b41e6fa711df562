/*
 * Factory for the settings store: get resolves the API client and preferences from their
 * providers, then hands them to AppModule.provideSettingsStore, which adds the application
 * context.
 */
package com.raldanex.ovoweb.phpHost.app;

import com.raldanex.ovoweb.phpHost.network.ApiClient;
import com.raldanex.ovoweb.phpHost.packages.settings.SettingsStore;
import com.raldanex.ovoweb.phpHost.preferences.AppPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModuleStoreFactory implements Factory<SettingsStore> {
  private final AppModule module;

  // These are providers rather than instances, so the client and preferences are fetched only when
  // a store is built, not when the factory is created.
  private final Provider<ApiClient> apiClientProvider;

  private final Provider<AppPreferences> preferencesProvider;

  public AppModuleStoreFactory(AppModule module, Provider<ApiClient> apiClientProvider,
      Provider<AppPreferences> preferencesProvider) {
    this.module = module;
    this.apiClientProvider = apiClientProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public SettingsStore get() {
    return proxyProvideSettingsStore(module, apiClientProvider.get(), preferencesProvider.get());
  }

  public static AppModuleStoreFactory create(AppModule module,
      Provider<ApiClient> apiClientProvider, Provider<AppPreferences> preferencesProvider) {
    return new AppModuleStoreFactory(module, apiClientProvider, preferencesProvider);
  }

  public static SettingsStore proxyProvideSettingsStore(AppModule instance,
      ApiClient client, AppPreferences preferences) {
    // Each call constructs a new SettingsStore through the module; a null result throws with the
    // given message instead of being returned.
    return Preconditions.checkNotNull(instance.provideSettingsStore(client, preferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
