/*
 * Dagger factory that builds a PackageInstaller from a settings store provider.
 */
package com.raldanex.ovoweb.phpHost.install;

import com.raldanex.ovoweb.phpHost.packages.settings.SettingsStore;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PackageInstallerFactory implements Factory<PackageInstaller> {
  private final Provider<SettingsStore> settingsStoreProvider;

  public PackageInstallerFactory(Provider<SettingsStore> settingsStoreProvider) {
    this.settingsStoreProvider = settingsStoreProvider;
  }

  @Override
  public PackageInstaller get() {
    // The store is fetched and a new installer is constructed on every get call; no instance is
    // cached here.
    return new PackageInstaller(settingsStoreProvider.get());
  }

  public static PackageInstallerFactory create(
      Provider<SettingsStore> settingsStoreProvider) {
    return new PackageInstallerFactory(settingsStoreProvider);
  }
}
