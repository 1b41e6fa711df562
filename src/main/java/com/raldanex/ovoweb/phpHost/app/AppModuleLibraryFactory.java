package com.raldanex.ovoweb.phpHost.app;

import com.b.a.b_2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModuleLibraryFactory implements Factory<b_2> {
  private final AppModule module;

  public AppModuleLibraryFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public b_2 get() {
    return proxyProvideLibrary(module);
  }

  public static AppModuleLibraryFactory create(AppModule module) {
    return new AppModuleLibraryFactory(module);
  }

  public static b_2 proxyProvideLibrary(AppModule instance) {
    // A null from the module method throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideLibrary(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
