/*
 * An exception that carries a string resource id and its format arguments, so the message is
 * resolved against a Context only when it is shown.
 */
package com.raldanex.ovoweb.phpHost;

import android.content.Context;

public class ResourceException extends Exception {
  private final int messageId;
  private final String[] formatArgs;

  public ResourceException(int messageId, String... formatArgs) {
    this.messageId = messageId;
    this.formatArgs = formatArgs;

  }

  String toLocalizedString(Context context) {
    return context.getString(messageId, (Object[]) formatArgs);

  }
}
