/*
 * A stateless shared factory; each get() makes a new ServerList, so the factory itself never keeps
 * one instance.
 */
package com.raldanex.ovoweb.phpHost.core.helpers;

import dagger.internal.Factory;

public final class ServerListFactory implements Factory<ServerList> {
  private static final ServerListFactory INSTANCE = new ServerListFactory();

  @Override
  public ServerList get() {
    return new ServerList();
  }

  public static ServerListFactory create() {
    return INSTANCE;
  }
}
