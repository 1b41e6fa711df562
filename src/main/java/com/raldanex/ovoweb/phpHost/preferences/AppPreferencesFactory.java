/*
 * Supplies AppPreferences for injection: one shared, stateless factory hands out a new
 * AppPreferences on every get.
 */
package com.raldanex.ovoweb.phpHost.preferences;

import dagger.internal.Factory;

public final class AppPreferencesFactory implements Factory<AppPreferences> {
  private static final AppPreferencesFactory INSTANCE = new AppPreferencesFactory();

  @Override
  public AppPreferences get() {
    return new AppPreferences();
  }

  public static AppPreferencesFactory create() {
    return INSTANCE;
  }
}
