/*
 * Maps intent action strings of the form prefix plus constant name to server actions. Each action
 * carries a verb string and an in-progress string resource.
 */
package com.raldanex.ovoweb.phpHost.activity.external;

import android.content.Context;

import com.raldanex.ovoweb.R;

/**
 * Server actions that other apps may ask for, with their intent action names.
 */
public enum IntentAction {
  START(R.string.action_start, R.string.action_starting),
  STOP(R.string.action_stop, R.string.action_stopping),
  RESTART(R.string.action_restart, R.string.action_restarting),
  STATE(R.string.action_state, R.string.action_checking_state),
  TERMINATE(R.string.action_terminate, R.string.action_terminating);

  private static final String PREFIX = "com.raldanex.ovoweb.phpHost.action.";

  private final int verb;
  private final int progress;

  IntentAction(int verb, int progress) {
    this.verb = verb;
    this.progress = progress;
  }

  /**
   * @throws IllegalArgumentException for an action that is not one of these
   */
  public static IntentAction fromAction(String action) {
    if (action == null || !action.startsWith(PREFIX)) {
      throw new IllegalArgumentException("Unknown action: " + action);
    }

    // valueOf needs the exact constant name, so the suffix must be upper case like STOP. Any other
    // suffix throws IllegalArgumentException.
    return valueOf(action.substring(PREFIX.length()));
  }

  public String key() {
    // Gives the lower-case name, for example "restart". It is not the form fromAction accepts.
    return name().toLowerCase();
  }

  /**
   * @param running the form for an action under way ("starting") instead of the verb ("start")
   */
  public String describe(Context context, boolean running) {
    // Picks one of the two string resources given to the constant.
    return context.getString(running ? progress : verb);
  }
}
