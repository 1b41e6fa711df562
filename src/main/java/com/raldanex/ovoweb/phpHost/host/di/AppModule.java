/*
 * Dagger module that supplies the host's presenter binding, its two server singletons and the
 * package install manager built from them. It keeps the application passed to its constructor and
 * hands it to both servers. The @Named qualifiers "php" and "database" keep the two PhpServer
 * bindings apart, and provideServerController asks for both by name.
 */
package com.raldanex.ovoweb.phpHost.host.di;

import com.raldanex.ovoweb.phpHost.activity.main.ActivityPresenter;
import com.raldanex.ovoweb.phpHost.activity.main.MainPresenter;
import com.raldanex.ovoweb.phpHost.app.BaseHostApplication;
import com.raldanex.ovoweb.phpHost.core.helpers.InstallCallback;
import com.raldanex.ovoweb.phpHost.core.helpers.ProcessConfig;
import com.raldanex.ovoweb.phpHost.core.helpers.ServerList;
import com.raldanex.ovoweb.phpHost.core.helpers.ServerLogger;
import com.raldanex.ovoweb.phpHost.host.php.LocalPhpServer;
import com.raldanex.ovoweb.phpHost.host.php.control.PathResolver;
import com.raldanex.ovoweb.phpHost.host.php.control.ServerController;
import com.raldanex.ovoweb.phpHost.mysql.MySqlServer;
import com.raldanex.ovoweb.phpHost.preferences.AppPreferences;
import com.raldanex.ovoweb.phpHost.service.server.PhpServer;
import com.raldanex.ovoweb.phpHost.service.server.ServerNotifier;
import com.raldanex.ovoweb.phpHost.service.server.install.PackageInstallManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

@Module
public class AppModule {
  private final BaseHostApplication application;

  public AppModule(BaseHostApplication application) {
    this.application = application;
  }

  @Provides
  public ActivityPresenter provideMainPresenter(MainPresenter instance) {
    return instance;
  }

  @Provides
  @Singleton
  public PackageInstallManager
  provideServerController(@Named("php") PhpServer php, @Named("database") PhpServer mysql, PathResolver paths,
      InstallCallback configStore, AppPreferences preferences) {
    // The php server goes first and the database server second, matching ServerController's
    // constructor order; swapping the qualifiers would swap the roles.
    return new ServerController(php, mysql, paths, configStore, preferences);
  }

  @Provides
  @Singleton
  @Named("php")
  public PhpServer providePhpServer(ServerList serverList, ProcessConfig processConfig, ServerLogger serverLogger, AppPreferences hostPreferences, ServerNotifier serverNotifier) {
    // Constructor order differs from the parameter order: preferences come before the logger, and
    // the kept application is passed fifth.
    return new LocalPhpServer(serverList, processConfig, hostPreferences, serverLogger, application, serverNotifier);
  }

  @Provides
  @Singleton
  @Named("database")
  public PhpServer provideDatabaseServer(ServerList serverList, ProcessConfig processConfig, ServerLogger serverLogger, AppPreferences hostPreferences, ServerNotifier serverNotifier) {
    // The startNow flag comes from application.isMainProcess(), so the database server receives
    // true only in the process where that call returns true.
    return new MySqlServer(application, serverList, hostPreferences, serverLogger, processConfig, application.isMainProcess(), serverNotifier);
  }
}
