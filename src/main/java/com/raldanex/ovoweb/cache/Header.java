package com.raldanex.ovoweb.cache;

/**
 * Name and value pair. Both fields are final and set once in the constructor.
 */
public class Header {
  public final String name;
  public final String value;

  public Header(String name_, String value_) {
    super();
    this.name = name_;
    this.value = value_;
  }
}
