/*
 * Assigns MainPresenter's protected injected fields, which it can reach because it sits in the
 * same package. Each static inject method sets exactly one field, and the factory reuses them.
 * injectMembers and injectFields draw one value from each of the eight providers and assign all of
 * them to an already constructed presenter, such as one returned by newInstance.
 */
package com.raldanex.ovoweb.phpHost.activity.main;

import com.raldanex.ovoweb.phpHost.install.PackageInstaller;
import com.raldanex.ovoweb.phpHost.core.helpers.InstallCallback;
import com.raldanex.ovoweb.phpHost.core.helpers.ServerList;
import com.raldanex.ovoweb.phpHost.core.helpers.ServerLogger;
import com.raldanex.ovoweb.phpHost.permissions.PermissionRequester;
import com.raldanex.ovoweb.phpHost.preferences.AppPreferences;
import com.raldanex.ovoweb.phpHost.service.server.PhpServer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainPresenterInjector implements MembersInjector<MainPresenter> {
  private Provider<PermissionRequester> storageAccessProvider;

  private Provider<ServerList> serverListProvider;

  private Provider<ServerLogger> serverLoggerProvider;

  private Provider<com.squareup.otto.Bus> eventBusProvider;

  private Provider<AppPreferences> preferencesProvider;

  private Provider<InstallCallback> serverInstallerProvider;

  private Provider<PackageInstaller> installStatusProvider;

  private Provider<PhpServer> phpServerProvider;

  @Override
  public void injectMembers(MainPresenter instance) {
    injectFields(instance);
  }

  /**
   * Each static setter assigns directly with no checks, so a null argument leaves the field null.
   */
  public static void injectStorageAccess(MainPresenter instance, PermissionRequester storageAccess) {
      instance.storageAccess = storageAccess;
  }

  public static void injectServerList(MainPresenter instance, ServerList serverList) {
      instance.serverList = serverList;
  }

  public static void injectServerLogger(MainPresenter instance, ServerLogger serverLogger) {
      instance.serverLogger = serverLogger;
  }

  public static void injectEventBus(MainPresenter instance, com.squareup.otto.Bus eventBus) {
      instance.eventBus = eventBus;
  }

  public static void injectPreferences(MainPresenter instance, AppPreferences preferences) {
      instance.preferences = preferences;
  }

  public static void injectServerInstaller(MainPresenter instance, InstallCallback serverInstaller) {
      instance.serverInstaller = serverInstaller;
  }

  public static void injectInstallStatus(MainPresenter instance, PackageInstaller installStatus) {
      instance.installStatus = installStatus;
  }

  public static void injectPhpServer(MainPresenter instance, PhpServer phpServer) {
      instance.phpServer = phpServer;
  }

  /**
   * Calls get once on each provider per injection, assigning fields in the same order as the
   * factory does.
   */
  public void injectFields(MainPresenter instance) {
    injectStorageAccess(instance, storageAccessProvider.get());
    injectServerList(instance, serverListProvider.get());
    injectServerLogger(instance, serverLoggerProvider.get());
    injectEventBus(instance, eventBusProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectServerInstaller(instance, serverInstallerProvider.get());
    injectInstallStatus(instance, installStatusProvider.get());
    injectPhpServer(instance, phpServerProvider.get());
  }
}
