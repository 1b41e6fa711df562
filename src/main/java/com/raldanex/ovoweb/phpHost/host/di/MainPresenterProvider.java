/*
 * A static helper that passes a MainPresenter to the module and returns it typed as
 * ActivityPresenter, throwing NullPointerException if the module returns null.
 */
package com.raldanex.ovoweb.phpHost.host.di;

import com.raldanex.ovoweb.phpHost.activity.main.ActivityPresenter;
import com.raldanex.ovoweb.phpHost.activity.main.MainPresenter;

import dagger.internal.Preconditions;

public final class MainPresenterProvider {
  private MainPresenterProvider() {
  }

  public static ActivityPresenter proxyProvideMainPresenter(AppModule instance, MainPresenter presenter) {
    return Preconditions.checkNotNull(instance.provideMainPresenter(presenter),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
