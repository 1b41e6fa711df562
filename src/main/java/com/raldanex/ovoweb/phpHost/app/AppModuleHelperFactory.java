/*
 * Factory that produces the SettingsHelper by calling AppModule.provideHelper, and fails with a
 * message if that returns null.
 */
package com.raldanex.ovoweb.phpHost.app;

import com.raldanex.ovoweb.phpHost.packages.settings.SettingsHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModuleHelperFactory implements Factory<SettingsHelper> {
  private final AppModule module;

  public AppModuleHelperFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public SettingsHelper get() {
    return proxyProvideHelper(module);
  }

  // get calls provideHelper again on every call, so each call on a factory from here builds a new
  // SettingsHelper.
  public static AppModuleHelperFactory create(AppModule module) {
    return new AppModuleHelperFactory(module);
  }

  public static SettingsHelper proxyProvideHelper(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
