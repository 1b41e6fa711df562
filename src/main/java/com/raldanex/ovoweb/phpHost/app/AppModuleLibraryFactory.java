package com.raldanex.ovoweb.phpHost.app;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModuleLibraryFactory implements Factory<Bus> {
  private final AppModule module;

  public AppModuleLibraryFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Bus get() {
    return proxyProvideLibrary(module);
  }

  public static AppModuleLibraryFactory create(AppModule module) {
    return new AppModuleLibraryFactory(module);
  }

  public static Bus proxyProvideLibrary(AppModule instance) {
    // A null from the module method throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideLibrary(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
