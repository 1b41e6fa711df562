/*
 * Adapts a builder that uses the application's module names to AppComponent.Builder. appModule
 * wraps the application module in a ContextModule, hostAppModule passes the host module through,
 * and build casts the result.
 */
package com.raldanex.ovoweb.phpHost.host.di;

import com.raldanex.ovoweb.phpHost.app.ContextModule;

import dagger.internal.Preconditions;

/**
 * Builder entry point with the module names the application uses; the graph itself is AppComponent.
 */
public final class DaggerAppComponent {
  private DaggerAppComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private final AppComponent.Builder builder = AppComponent.builder();

    private Builder() {
    }

    public Builder appModule(com.raldanex.ovoweb.phpHost.app.AppModule appModule) {
      // checkNotNull throws NullPointerException for a null module here, while hostAppModule does
      // no such check.
      builder.setContextModule(new ContextModule(Preconditions.checkNotNull(appModule)));
      return this;
    }

    public Builder hostAppModule(AppModule hostAppModule) {
      builder.setAppModule(hostAppModule);
      return this;
    }

    public AppComponent build() {
      return (AppComponent) builder.build();
    }
  }
}
