/*
 * Builds a PathResolver around the preferences the provider returns, asking the provider on every
 * get(). The resolver keeps no paths itself, so separate instances give the same answers for the
 * same settings.
 */
package com.raldanex.ovoweb.phpHost.host.php.control;

import com.raldanex.ovoweb.phpHost.preferences.AppPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PathResolverFactory implements Factory<PathResolver> {
  private final Provider<AppPreferences> preferencesProvider;

  private PathResolverFactory(Provider<AppPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public PathResolver get() {
    return new PathResolver(preferencesProvider.get());
  }

  public static PathResolverFactory create(Provider<AppPreferences> preferencesProvider) {
    return new PathResolverFactory(preferencesProvider);
  }
}
