/*
 * Sets the checker field of a PermissionRequester, either from a given checker or from the held
 * provider.
 */
package com.raldanex.ovoweb.phpHost.permissions;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PermissionRequesterMembersInjector implements MembersInjector<PermissionRequester> {
  private Provider<PermissionChecker> checkerProvider;
  
  public static void injectChecker(PermissionRequester instance, PermissionChecker checker) {
    // Writes the protected field directly, which works because this class shares the requester's
    // package.
    instance.checker = checker;
  }

  @Override
  public void injectMembers(PermissionRequester instance) {
    inject(instance);
  }

  public void inject(PermissionRequester instance) {
    // Reads checkerProvider on each call, so each requester gets whatever that provider returns.
    injectChecker(instance, checkerProvider.get());
  }
}
