/*
 * Builds a ServerLogger from the preferences provider and asks the provider again on every get(),
 * so each logger gets whatever instance the provider hands out at that moment.
 */
package com.raldanex.ovoweb.phpHost.core.helpers;

import com.raldanex.ovoweb.phpHost.preferences.AppPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ServerLoggerFactory implements Factory<ServerLogger> {
  private final Provider<AppPreferences> preferencesProvider;

  private ServerLoggerFactory(Provider<AppPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public ServerLogger get() {
    return new ServerLogger(preferencesProvider.get());
  }

  public static ServerLoggerFactory create(Provider<AppPreferences> preferencesProvider) {
    return new ServerLoggerFactory(preferencesProvider);
  }
}
