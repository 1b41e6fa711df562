/*
 * Immutable name and value pair, the element type of a download's header list.
 */
package com.raldanex.ovoweb.cache;

public class Header {
  public final String name;
  public final String value;

  public Header(String name, String value) {
    super();
    this.name = name;
    this.value = value;
  }
}
