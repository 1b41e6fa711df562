/*
 * Builds a MainPresenter by calling its no-argument constructor and then setting each of its eight
 * injected fields from a matching Provider, using the static setters in MainPresenterInjector. get
 * delegates to createMainPresenter, so every call returns a new presenter filled with values from
 * one fresh get on each provider. newInstance only constructs the presenter and leaves the fields
 * unset.
 */
package com.raldanex.ovoweb.phpHost.activity.main;

import com.raldanex.ovoweb.phpHost.install.PackageInstaller;
import com.raldanex.ovoweb.phpHost.core.helpers.InstallCallback;
import com.raldanex.ovoweb.phpHost.core.helpers.ServerList;
import com.raldanex.ovoweb.phpHost.core.helpers.ServerLogger;
import com.raldanex.ovoweb.phpHost.permissions.PermissionRequester;
import com.raldanex.ovoweb.phpHost.preferences.AppPreferences;
import com.raldanex.ovoweb.phpHost.service.server.PhpServer;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainPresenterFactory implements Factory<MainPresenter> {
  private Provider<PermissionRequester> storageAccessProvider;

  private Provider<ServerList> serverListProvider;

  private Provider<ServerLogger> serverLoggerProvider;

  private Provider<com.squareup.otto.Bus> eventBusProvider;

  private Provider<AppPreferences> preferencesProvider;

  private Provider<InstallCallback> serverInstallerProvider;

  private Provider<PackageInstaller> installStatusProvider;

  private Provider<PhpServer> phpServerProvider;

  @Override
  public MainPresenter get() {
    return createMainPresenter();
  }

  /**
   * The returned presenter has no injected fields set, and attach uses storageAccess,
   * serverInstaller and preferences right away, so injection must happen first.
   */
  public static MainPresenter newInstance() {
      return new MainPresenter();
  }

  public MainPresenter createMainPresenter() {
    // The fields are assigned after construction, in field-declaration order, each from its own
    // provider.
    MainPresenter mainPresenter = new MainPresenter();
     MainPresenterInjector.injectStorageAccess(mainPresenter, storageAccessProvider.get());
     MainPresenterInjector.injectServerList(mainPresenter, serverListProvider.get());
     MainPresenterInjector.injectServerLogger(mainPresenter, serverLoggerProvider.get());
     MainPresenterInjector.injectEventBus(mainPresenter, eventBusProvider.get());
     MainPresenterInjector.injectPreferences(mainPresenter, preferencesProvider.get());
     MainPresenterInjector.injectServerInstaller(mainPresenter, serverInstallerProvider.get());
     MainPresenterInjector.injectInstallStatus(mainPresenter, installStatusProvider.get());
     MainPresenterInjector.injectPhpServer(mainPresenter, phpServerProvider.get());
    return mainPresenter;
  }
}
