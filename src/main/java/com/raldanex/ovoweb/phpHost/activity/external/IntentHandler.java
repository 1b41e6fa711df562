/*
 * Contract for the consent logic: handleIntent starts a request, and handleChoice later applies
 * allow or deny.
 */
package com.raldanex.ovoweb.phpHost.activity.external;

import android.content.Context;
import android.content.Intent;

public interface IntentHandler {
  void handleIntent(Context context, IntentView view, Intent intent, String callingPackage);
  void handleChoice(Context context, boolean allow, boolean remember);

}
