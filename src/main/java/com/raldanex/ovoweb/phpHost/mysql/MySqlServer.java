/*
 * PhpServer subclass for the database process, registered with the base class under the name
 * "mysqld". Starting and watching the process go through a ProcessLauncher built from the same
 * ProcessConfig the base class receives. It also sets the status wording and the port setting key.
 */
package com.raldanex.ovoweb.phpHost.mysql;

import android.content.Context;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.phpHost.app.BaseHostApplication;
import com.raldanex.ovoweb.phpHost.core.helpers.ProcessConfig;
import com.raldanex.ovoweb.phpHost.core.helpers.ServerList;
import com.raldanex.ovoweb.phpHost.core.helpers.ServerLogger;
import com.raldanex.ovoweb.phpHost.preferences.AppPreferences;
import com.raldanex.ovoweb.phpHost.service.server.PhpServer;
import com.raldanex.ovoweb.phpHost.service.server.ServerNotifier;

import java.io.File;
import java.io.IOException;

/**
 * Сервер MySQL
 */
public class MySqlServer extends PhpServer {

    @Override
    public String describeStatus(Context context, String state) {
        // The state is wrapped in bold tags before substitution, so "running" is inserted as
        // "<b>running</b>" into the server_running resource.
        return String.format(context.getString(R.string.server_running), "<b>" + state + "</b>");
    }


  public final ProcessLauncher processLauncher;

  @Override
  protected Process startProcess(File runnerFile, String mode) throws IOException {
    // Passes the server name, launch mode and runner file, plus the application, to the shared
    // launcher.
    return processLauncher.launch(getName(), mode, runnerFile, application);
  }

  public MySqlServer(BaseHostApplication application, ServerList serverList, AppPreferences preferences,
      ServerLogger serverLogger, ProcessConfig processConfig,
      boolean startNow, ServerNotifier notifier) {
    super("mysqld", application, serverList, preferences, serverLogger, processConfig, startNow, notifier);
    processLauncher = new ProcessLauncher(processConfig);
  }

  @Override
  protected void onProcessStarted(Process process) {
    // Hands the started process to the launcher to watch under this server's name.
    processLauncher.watch(process, getName());
  }

  @Override
  protected String getPortKey() {
    // Key this server reports for its port setting.
    return "database_port";
  }

}
