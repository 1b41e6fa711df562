package com.raldanex.ovoweb.phpHost.host.di;

import com.raldanex.ovoweb.phpHost.activity.main.ActivityPresenter;
import com.raldanex.ovoweb.phpHost.activity.main.MainPresenter;

import dagger.internal.Preconditions;

public final class MainActivityProvider {
  private MainActivityProvider() {
  }

  public static ActivityPresenter proxyProvideMainActivity(AppModule instance, MainPresenter presenter) {
    return Preconditions.checkNotNull(instance.provideMainActivity(presenter),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
