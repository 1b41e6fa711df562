/*
 * Supplies the database server: on each get() it resolves five dependencies from their providers
 * and passes them to the module's provideDatabaseServer. It returns the same type, PhpServer, as
 * PhpServerFactory, and only the module method it calls tells the two servers apart. Nothing is
 * cached, so the number of server instances depends on how callers use this factory.
 */
package com.raldanex.ovoweb.phpHost.host.di;

import com.raldanex.ovoweb.phpHost.core.helpers.ProcessConfig;
import com.raldanex.ovoweb.phpHost.core.helpers.ServerList;
import com.raldanex.ovoweb.phpHost.core.helpers.ServerLogger;
import com.raldanex.ovoweb.phpHost.preferences.AppPreferences;
import com.raldanex.ovoweb.phpHost.service.server.PhpServer;
import com.raldanex.ovoweb.phpHost.service.server.ServerNotifier;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseServerFactory implements Factory<PhpServer> {
  private final AppModule module;
  private final Provider<ServerList> serverListProvider;
  private final Provider<ProcessConfig> processConfigProvider;
  private final Provider<ServerLogger> serverLoggerProvider;
  private final Provider<AppPreferences> preferencesProvider;
  private final Provider<ServerNotifier> notifierProvider;

  private DatabaseServerFactory(AppModule module, Provider<ServerList> serverListProvider,
      Provider<ProcessConfig> processConfigProvider, Provider<ServerLogger> serverLoggerProvider,
      Provider<AppPreferences> preferencesProvider, Provider<ServerNotifier> notifierProvider) {
    this.module = module;
    this.serverListProvider = serverListProvider;
    this.processConfigProvider = processConfigProvider;
    this.serverLoggerProvider = serverLoggerProvider;
    this.preferencesProvider = preferencesProvider;
    this.notifierProvider = notifierProvider;
  }

  @Override
  public PhpServer get() {
    // The providers are asked in argument order, so any construction they do happens before the
    // module call; a null result becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideDatabaseServer(serverListProvider.get(), processConfigProvider.get(),
        serverLoggerProvider.get(), preferencesProvider.get(), notifierProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The only way to build one, since the constructor is private; no argument is checked for null
   * here.
   */
  public static DatabaseServerFactory create(AppModule module, Provider<ServerList> serverListProvider,
      Provider<ProcessConfig> processConfigProvider, Provider<ServerLogger> serverLoggerProvider,
      Provider<AppPreferences> preferencesProvider, Provider<ServerNotifier> notifierProvider) {
    return new DatabaseServerFactory(module, serverListProvider, processConfigProvider, serverLoggerProvider,
        preferencesProvider, notifierProvider);
  }
}
