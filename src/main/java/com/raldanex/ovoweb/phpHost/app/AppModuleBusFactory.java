/*
 * Supplies the event Bus by calling the module's provideBus on every get(), with no caching, and
 * fails fast if that method returns null.
 */
package com.raldanex.ovoweb.phpHost.app;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModuleBusFactory implements Factory<Bus> {
  private final AppModule module;

  public AppModuleBusFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Bus get() {
    return proxyProvideBus(module);
  }

  // Wraps the given module; a null module fails only later, when get() calls provideBus on it.
  public static AppModuleBusFactory create(AppModule module) {
    return new AppModuleBusFactory(module);
  }

  public static Bus proxyProvideBus(AppModule instance) {
    // A null from the module method throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideBus(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
