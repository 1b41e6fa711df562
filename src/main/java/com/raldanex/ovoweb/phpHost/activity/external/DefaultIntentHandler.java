/*
 * Decides whether another app may control the local servers through an intent, and then runs the
 * requested action. handleIntent checks the intent and its caller, the storage permission and the
 * install result, and each failed check ends the activity with its own result code. It then stores
 * the action, the calling package and a preference key for that package and action, and shows the
 * consent prompt. A remembered choice, or the user's later tap, reaches handleChoice, which runs
 * the action on both servers, or on the primary only for STATE. notifyIfComplete finishes the view
 * only after both a two-second timer and the action's outcome are in.
 */
package com.raldanex.ovoweb.phpHost.activity.external;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.raldanex.ovoweb.phpHost.core.helpers.InstallCallback;
import com.raldanex.ovoweb.phpHost.permissions.PermissionChecker;
import com.raldanex.ovoweb.phpHost.preferences.AppPreferences;
import com.raldanex.ovoweb.phpHost.service.server.PhpServer;

import rx.Observable;
import rx.Subscriber;

import java.util.concurrent.TimeUnit;

public class DefaultIntentHandler implements IntentHandler {
  private final PermissionChecker permissions;
  private final InstallCallback serverState;
  private final PhpServer server;
  private final PhpServer secondaryServer;
  private final AppPreferences preferences;

  private IntentView view = null;

  private String rememberKey = null;
  private IntentAction action = null;
  private String callingPackage = null;

  public DefaultIntentHandler(AppPreferences preferences, PhpServer server, PhpServer secondaryServer, PermissionChecker permissions, InstallCallback serverState) {
    this.preferences = preferences;
    this.server = server;
    this.secondaryServer = secondaryServer;
    this.permissions = permissions;
    this.serverState = serverState;

  }

  @Override public void handleIntent(Context context, IntentView view, Intent intent, String callingPackage) {
    this.view = view;

    // Code 4 covers a missing intent, a missing caller, or an intent not addressed to this app's
    // own package; getCallingPackage is null unless the activity was started for a result.
    if(intent == null || callingPackage == null || !context.getPackageName().equals(intent.getPackage())) {
      view.finishWithResult(4, null);

    } else if(!permissions.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
      view.finishWithResult(2, null);

    } else if(serverState.getResult() == null) {
      // Code 3 is returned while the install callback has no result yet.
      view.finishWithResult(3, null);

    } else {
      try {
        // Any throwable raised while parsing the action ends with code 6 before any state is
        // stored.
        action = IntentAction.fromAction(intent.getAction());

      } catch (Throwable e) {
        view.finishWithResult(6, null);

        return;

      }

      // Example: caller com.example.app with an action whose key() is K gives
      // external_intent_com.example.app_K, so each package and action pair is remembered
      // separately.
      rememberKey = "external_intent_" + callingPackage + "_" + action.key();
      this.callingPackage = callingPackage;

      view.showConsentPrompt(callingPackage, action);

      // The prompt is shown before the stored choice is read, so when a choice is stored the
      // prompt is replaced at once by the progress view from handleChoice.
      Boolean rememberedChoice = loadRememberedChoice(context);

      if (rememberedChoice != null) {
        handleChoice(context, rememberedChoice, true);
      }

    }

  }

  @Override public void handleChoice(Context context, boolean allow, boolean remember) {
    if(remember) {
      // Stored as "1" or "0" under the key built in handleIntent, which must have run first; a
      // deny is remembered as well.
      preferences.putString(context, rememberKey, allow ? "1" : "0");

    }

    // A deny ends with code 5 before any server call; if no action was parsed, the result is code
    // 6.
    if(!allow) {
      view.finishWithResult(5, null);

      return;

    } else if (action == null) {
      view.finishWithResult(6, null);

      return;

    }

    // Slots: timer fired, action outcome, server reported running
    final Boolean[] results = new Boolean[]{ null, null, false };
    // Reports still awaited: STATE asks the primary server only, the other actions both.
    final int[] pending = new int[]{ action == IntentAction.STATE ? 1 : 2 };

    // Finishing also waits for this item, so no result is sent sooner than two seconds after the
    // choice.
    Observable.create(new Observable.OnSubscribe<Void>() {
      @Override public void call(Subscriber<? super Void> emitter) {
        emitter.onNext(null);
        emitter.onCompleted();

      }

    }).delay(2L, TimeUnit.SECONDS).subscribe(new Subscriber<Void>() {
      @Override public void onNext(Void aVoid) {
        // delay emits on RxJava's computation scheduler by default, so the timer and the server
        // callbacks may arrive on different threads; every access to results is locked on the
        // array.
        synchronized (results) {
          results[0] = true;

          notifyIfComplete(results);

        }

      }

      @Override public void onError(Throwable e) { }
      @Override public void onCompleted() { }

    });

    // Shared by both servers: the first error fills slot 1, else the last completion does, and
    // later reports leave it as it is.
    Subscriber<Void> observer = new Subscriber<Void>() {
      @Override public void onNext(Void aVoid) {
        synchronized (results) {
          // Any onNext from either server marks the server as running; the value is read only for
          // STATE.
          results[2] = true;

        }

      }

      @Override public void onError(Throwable e) {
        synchronized (results) {
          if (results[1] != null) return;
          results[1] = false;

          notifyIfComplete(results);

        }

      }

      @Override public void onCompleted() {
        synchronized (results) {
          // Example for START: the first completion lowers pending from 2 to 1 and returns, and
          // the second lowers it to 0 and records success. An error that arrives between them sets
          // slot 1 to false first, so the later completion changes nothing.
          if (--pending[0] > 0 || results[1] != null) return;
          results[1] = true;

          notifyIfComplete(results);

        }

      }

    };

    // Only STATE skips the secondary server, which matches its pending count of 1.
    if(action == IntentAction.START) {
      server.start(observer);
      secondaryServer.start(observer);

    } else if(action == IntentAction.STOP) {
      server.stop(observer);
      secondaryServer.stop(observer);

    } else if(action == IntentAction.RESTART) {
      server.restart(observer);
      secondaryServer.restart(observer);

    } else if(action == IntentAction.STATE) {
      server.checkState(context, observer);

    } else if(action == IntentAction.TERMINATE) {
      server.terminate(observer);
      secondaryServer.terminate(observer);

    }

    // Runs after the calls are issued; the two-second timer keeps the finish from arriving before
    // this view is shown.
    view.showRequestedBy(callingPackage, action);

  }

  private Boolean loadRememberedChoice(Context context) {
    // Returns true for "1" and false for "0". Any other or missing value gives null, which leaves
    // the prompt up for the user.
    String value = preferences.getString(context, rememberKey);

    if ("1".equals(value)) {
      return true;

    } else if ("0".equals(value)) {
      return false;

    }

    return null;

  }

  /**
   * Success ends with Activity.RESULT_OK, an error with 7; only STATE puts "running" in the bundle.
   */
  private void notifyIfComplete(Boolean[] results) {
    // Whichever of the timer (slot 0) and the outcome (slot 1) arrives second triggers the finish.
    // Slot 2 starts as false, so STATE reports running=false if no server emitted.
    if(results[0] != null && results[1] != null) {
      if(results[1]) {
        Bundle value = new Bundle();

        if(action == IntentAction.STATE) {
          value.putBoolean("running", results[2]);

        }

        view.finishWithResult(Activity.RESULT_OK, value);

      } else {
        view.finishWithResult(7, null);

      }

    }

  }

}
