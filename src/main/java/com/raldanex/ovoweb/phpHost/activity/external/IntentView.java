/*
 * Callbacks the handler uses to drive the screen: show the prompt, show progress, or finish.
 */
package com.raldanex.ovoweb.phpHost.activity.external;

import android.os.Bundle;

interface IntentView {
  void finishWithResult(int result, Bundle resultData);

  void showConsentPrompt(String callingPackage, IntentAction action);
  void showRequestedBy(String callingPackage, IntentAction action);

}
