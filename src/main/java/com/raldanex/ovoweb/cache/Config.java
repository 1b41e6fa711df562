/*
 * Holds a package-wide static flag, set to true when the class loads.
 */
package com.raldanex.ovoweb.cache;

final class Config {
  static boolean enabled;

  static {
    Config.enabled = true;
  }

  private Config() {
    super();
  }
}
