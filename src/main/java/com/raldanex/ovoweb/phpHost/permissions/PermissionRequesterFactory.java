/*
 * Dagger-style factory for PermissionRequester. The static create returns a bare requester with no
 * checker, which AppComponent then fills. get and provideInstance instead build one and inject a
 * checker from checkerProvider.
 */
package com.raldanex.ovoweb.phpHost.permissions;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PermissionRequesterFactory implements Factory<PermissionRequester> {
  private Provider<PermissionChecker> checkerProvider;

  public PermissionRequester provideInstance() {
    PermissionRequester instance = new PermissionRequester();
    PermissionRequesterMembersInjector.injectChecker(instance, checkerProvider.get());
    return instance;
  }

  @Override
  public PermissionRequester get() {
    return provideInstance();
  }

  public static PermissionRequester create() {
    // Returns a requester whose checker is unset; callers must inject one before cancel is used.
    return new PermissionRequester();
  }
}
