/*
 * Static setters that put each injected value into AutoStart's package-visible fields; the two
 * PhpServer values are told apart only by which method receives them.
 */
package com.raldanex.ovoweb.phpHost.service;

import com.raldanex.ovoweb.phpHost.preferences.AppPreferences;
import com.raldanex.ovoweb.phpHost.service.server.PhpServer;

public final class AutoStartMembersInjector {
  private AutoStartMembersInjector() {
  }

  public static void injectPhpServer(AutoStart instance, PhpServer phpServer) {
    instance.phpServer = phpServer;
  }

  public static void injectPreferences(AutoStart instance, AppPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectDatabaseServer(AutoStart instance, PhpServer databaseServer) {
    instance.databaseServer = databaseServer;
  }
}
