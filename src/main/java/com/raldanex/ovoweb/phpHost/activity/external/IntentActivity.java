/*
 * Consent screen shown when another app asks to control the servers. onCreate connects the Allow
 * and Deny buttons to the application's IntentHandler, each passing the remember checkbox state,
 * and then hands the handler the launching intent and its caller. The handler drives the screen
 * back through IntentView: showConsentPrompt reveals the question, showRequestedBy swaps in a
 * progress label, and finishWithResult sets the result and closes the screen.
 */
package com.raldanex.ovoweb.phpHost.activity.external;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.phpHost.app.BaseHostApplication;

public class IntentActivity extends Activity implements IntentView {
  private IntentHandler handler = null;

  private TextView titleView = null;
  private TextView descriptionView = null;
  private CheckBox rememberCheckBox = null;

  private View contentContainer = null;
  private View preloaderContainer = null;
  private TextView preloaderLabel = null;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.php_external_intent);

    // The cast requires the application class to be a BaseHostApplication.
    handler = ((BaseHostApplication) getApplication()).getComponent().getIntentHandler();

    titleView = findViewById(R.id.title);
    descriptionView = findViewById(R.id.description);
    rememberCheckBox = findViewById(R.id.checkbox_remember);

    contentContainer = findViewById(R.id.container);
    preloaderContainer = findViewById(R.id.preloader_container);
    preloaderLabel = findViewById(R.id.preloader_label);

    findViewById(R.id.button_allow).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        handler.handleChoice(IntentActivity.this, true, rememberCheckBox.isChecked());

      }

    });

    findViewById(R.id.button_deny).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        handler.handleChoice(IntentActivity.this, false, rememberCheckBox.isChecked());

      }

    });

    // Called after the views and listeners exist, because the handler may call showConsentPrompt
    // or finishWithResult straight away.
    handler.handleIntent(this, this, getIntent(), getCallingPackage());

  }

  @Override public void finishWithResult(int resultCode, Bundle resultData) {
    // Extras are attached only when the bundle has content; a null or empty bundle sets just the
    // code, so a failure or a non-STATE success returns no intent data.
    if(resultData != null && !resultData.isEmpty()) {
      Intent intent = new Intent();
      intent.putExtras(resultData);

      setResult(resultCode, intent);

    } else {
      setResult(resultCode);

    }

    // finish is called in both branches, so every handler outcome closes the screen.
    finish();

  }

  @Override public void showConsentPrompt(String callingPackage, IntentAction action) {
    contentContainer.setVisibility(View.VISIBLE);
    preloaderContainer.setVisibility(View.GONE);

    String appName = getString(R.string.title);
    String serverAction = action.describe(this, false);
    // The calling package is inserted into text that is parsed by Html.fromHtml, so the string
    // resources may wrap it in markup.
    String description = getString(R.string.application_requested_server_action, callingPackage, appName, serverAction);

    descriptionView.setText(Html.fromHtml(description));
    titleView.setText(getString(R.string.application_requested_server_action_title, appName));
    rememberCheckBox.setText(Html.fromHtml(getString(R.string.remember_choice_for_application, callingPackage)));

  }

  @Override public void showRequestedBy(String callingPackage, IntentAction action) {
    contentContainer.setVisibility(View.GONE);
    preloaderContainer.setVisibility(View.VISIBLE);
    preloaderLabel.setText(Html.fromHtml(getString(R.string.application_requested_by, action.describe(this, true), callingPackage)));

  }

  @Override protected void onPause() {
    super.onPause();

    // Passing 0, 0 turns off the transition animation as the screen leaves.
    overridePendingTransition(0, 0);

  }
}
