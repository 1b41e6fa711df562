/*
 * Turns an operation's outcome into user-facing text. With no error it uses the message resource;
 * a ResourceException supplies its own localized text, and any other error gets a generic failure
 * string.
 */
package com.raldanex.ovoweb.phpHost;

import android.content.Context;

import com.raldanex.ovoweb.R;

public class OperationResult {
  private int messageId;
  private Throwable error;

  public String describe(Context context) {
    if(!hasError()) {
      return context.getString(messageId);

    }

    if(error instanceof ResourceException) {
      return ((ResourceException) error).toLocalizedString(context);

    }

    return context.getString(R.string.error_operation_failed);

  }

  public boolean hasError() {
    return (error != null);

  }

}
