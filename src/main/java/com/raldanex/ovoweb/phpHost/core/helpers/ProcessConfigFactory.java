/*
 * Has no dependencies, so one shared factory serves every caller, yet each get() builds a new
 * ProcessConfig.
 */
package com.raldanex.ovoweb.phpHost.core.helpers;

import dagger.internal.Factory;

public final class ProcessConfigFactory implements Factory<ProcessConfig> {
  private static final ProcessConfigFactory INSTANCE = new ProcessConfigFactory();

  @Override
  public ProcessConfig get() {
    return new ProcessConfig();
  }

  public static ProcessConfigFactory create() {
    return INSTANCE;
  }
}
