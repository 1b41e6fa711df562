/*
 * Hand-wired dependency graph that builds the host's servers, stores, presenters and services and
 * serves them through the AppGraph interface. The Builder collects an AppModule and a
 * ContextModule, and build() hands both to the constructor, which keeps them and calls initialize
 * once. initialize wraps each factory in DoubleCheck.provider, so each of those providers builds
 * its object lazily on the first get and returns that same object afterwards. The get and inject
 * methods read from these shared providers, while the main presenter, permission requester,
 * AppPreferences and PermissionChecker instances they hand out are created anew on each call.
 */
package com.raldanex.ovoweb.phpHost.host.di;

import com.raldanex.ovoweb.phpHost.activity.external.IntentHandler;
import com.raldanex.ovoweb.phpHost.activity.main.ActivityPresenter;
import com.raldanex.ovoweb.phpHost.activity.main.MainPresenter;
import com.raldanex.ovoweb.phpHost.activity.main.MainPresenterFactory;
import com.raldanex.ovoweb.phpHost.activity.main.MainPresenterInjector;
import com.raldanex.ovoweb.phpHost.network.ApiClient;
import com.raldanex.ovoweb.phpHost.network.ApiClientFactory;
import com.raldanex.ovoweb.phpHost.app.AppModuleExternalFactory;
import com.raldanex.ovoweb.phpHost.app.AppModuleHelperFactory;
import com.raldanex.ovoweb.phpHost.app.AppModuleBusFactory;
import com.raldanex.ovoweb.phpHost.app.AppModuleStoreFactory;
import com.raldanex.ovoweb.phpHost.app.ContextModule;
import com.raldanex.ovoweb.phpHost.core.helpers.InstallCallback;
import com.raldanex.ovoweb.phpHost.core.helpers.ProcessConfig;
import com.raldanex.ovoweb.phpHost.core.helpers.ProcessConfigFactory;
import com.raldanex.ovoweb.phpHost.core.helpers.ServerList;
import com.raldanex.ovoweb.phpHost.core.helpers.ServerListFactory;
import com.raldanex.ovoweb.phpHost.core.helpers.ServerLogger;
import com.raldanex.ovoweb.phpHost.core.helpers.ServerLoggerFactory;
import com.raldanex.ovoweb.phpHost.packages.settings.SettingsHelper;
import com.raldanex.ovoweb.phpHost.packages.settings.SettingsStore;
import com.raldanex.ovoweb.phpHost.host.php.control.PathResolver;
import com.raldanex.ovoweb.phpHost.host.php.control.PathResolverFactory;
import com.raldanex.ovoweb.phpHost.install.PackageInstaller;
import com.raldanex.ovoweb.phpHost.install.PackageInstallerFactory;
import com.raldanex.ovoweb.phpHost.permissions.PermissionChecker;
import com.raldanex.ovoweb.phpHost.permissions.PermissionRequester;
import com.raldanex.ovoweb.phpHost.permissions.PermissionRequesterFactory;
import com.raldanex.ovoweb.phpHost.permissions.PermissionRequesterMembersInjector;
import com.raldanex.ovoweb.phpHost.preferences.AppPreferences;
import com.raldanex.ovoweb.phpHost.preferences.AppPreferencesFactory;
import com.raldanex.ovoweb.phpHost.service.AutoStart;
import com.raldanex.ovoweb.phpHost.service.AutoStartMembersInjector;
import com.raldanex.ovoweb.phpHost.service.server.PhpServer;
import com.raldanex.ovoweb.phpHost.service.server.ServerNotificationService;
import com.raldanex.ovoweb.phpHost.service.server.ServerNotificationServiceMembersInjector;
import com.raldanex.ovoweb.phpHost.service.server.ServerNotifier;
import com.raldanex.ovoweb.phpHost.service.server.ServerNotifierFactory;
import com.raldanex.ovoweb.phpHost.service.server.install.PackageInstallManager;
import com.raldanex.ovoweb.phpHost.service.server.tasks.ServerTask;
import com.raldanex.ovoweb.phpHost.service.server.tasks.ServerTaskMembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppComponent implements AppGraph {
  private Provider<ServerList> serverListProvider;

  private Provider<ProcessConfig> processConfigProvider;

  private Provider<ServerLogger> serverLoggerProvider;

  private Provider<ServerNotifier> serverNotifierProvider;

  private Provider<PhpServer>

  phpServerProvider;

  /**
   * Same PhpServer type as phpServerProvider; only the factory chosen in initialize tells the two
   * apart, so swapping the assignments would silently swap the servers.
   */
  private Provider<PhpServer>
  databaseServerProvider;

  private Provider<PathResolver> pathResolverProvider;

  private Provider<ApiClient>         apiClientProvider;

  private Provider<SettingsStore>    configStoreProvider;

  private Provider<PackageInstallManager> serverControllerProvider;

  private Provider<SettingsHelper> settingsHelperProvider;

  private Provider<com.squareup.otto.Bus> busProvider;

  private Provider<PackageInstaller> packageInstallerProvider;

  /**
   * The modules are kept after initialize because getMainPresenter and
   * getIntentHandler pass them on at call time.
   */
  private final AppModule appModuleParam;

  private final ContextModule contextParam;

  /**
   * Private so instances come only from Builder.build, which has already rejected a missing
   * module; initialize runs last because it reads the two modules.
   */
  private AppComponent(AppModule appModuleParam, ContextModule contextParam) {
    this.appModuleParam = appModuleParam;
    this.contextParam = contextParam;
    initialize(appModuleParam, contextParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  private PermissionRequester providePermissionRequester() {
    // PermissionRequesterFactory.create returns a requester with no checker, so the fill step is
    // required here; each call yields a fresh requester holding its own new PermissionChecker.
    return fillPermissionRequester(PermissionRequesterFactory.create());
  }

  /**
   * The list, logger, bus, config store, package installer and PHP server come from memoized
   * providers and are shared with the rest of the graph; the permission requester and
   * AppPreferences are new for every presenter. Note the config store fills the field injected as
   * server installer and the package installer fills the install status field.
   */
  private MainPresenter fillMainPresenter(MainPresenter instance) {
    MainPresenterInjector.injectStorageAccess(instance, providePermissionRequester());
    MainPresenterInjector.injectServerList(instance, serverListProvider.get());
    MainPresenterInjector.injectServerLogger(instance, serverLoggerProvider.get());
    MainPresenterInjector.injectEventBus(instance, busProvider.get());
    MainPresenterInjector.injectPreferences(instance, new AppPreferences());
    MainPresenterInjector.injectServerInstaller(instance, configStoreProvider.get());
    MainPresenterInjector.injectInstallStatus(instance, packageInstallerProvider.get());
    MainPresenterInjector.injectPhpServer(instance, phpServerProvider.get());
    return instance;
  }

  private PermissionRequester fillPermissionRequester(PermissionRequester instance) {
    PermissionRequesterMembersInjector.injectChecker(instance, new PermissionChecker());
    return instance;
  }

  /**
   * Order matters: a provider must be assigned before any factory that takes it, or that factory
   * captures null. The server providers follow the list, config, logger and notifier ones.
   * serverControllerProvider follows both servers, pathResolver and configStore.
   * packageInstallerProvider follows configStore.
   */
  private void initialize(final AppModule appModuleParam, final ContextModule contextParam) {
    // DoubleCheck.provider memoizes under a lock: the first get runs the wrapped factory and every
    // later get returns that result, so the graph holds one instance per provider.
    this.serverListProvider = DoubleCheck.provider(ServerListFactory.create());
    this.processConfigProvider = DoubleCheck.provider(ProcessConfigFactory.create());
    this.serverLoggerProvider = DoubleCheck.provider(ServerLoggerFactory.create(AppPreferencesFactory.create()));
    this.serverNotifierProvider = DoubleCheck.provider(ServerNotifierFactory.create(AppPreferencesFactory.create()));
    // Both server factories receive the same memoized list, config, logger and notifier providers,
    // so the PHP and database servers can end up sharing those instances.
    this.phpServerProvider = DoubleCheck.provider(PhpServerFactory.create(appModuleParam, serverListProvider, processConfigProvider, serverLoggerProvider, AppPreferencesFactory.create(), serverNotifierProvider));
    this.databaseServerProvider = DoubleCheck.provider(DatabaseServerFactory.create(appModuleParam, serverListProvider, processConfigProvider, serverLoggerProvider, AppPreferencesFactory.create(), serverNotifierProvider));
    this.pathResolverProvider = DoubleCheck.provider(PathResolverFactory.create(AppPreferencesFactory.create()));
    this.apiClientProvider = DoubleCheck.provider(ApiClientFactory.getInstance());
    this.configStoreProvider = DoubleCheck.provider(AppModuleStoreFactory.create(contextParam, apiClientProvider, AppPreferencesFactory.create()));
    // A get here pulls both servers, the path resolver and the config store, so the first request
    // for the controller can build the whole server side of the graph.
    this.serverControllerProvider = DoubleCheck.provider(ServerControllerFactory.create(appModuleParam, phpServerProvider, databaseServerProvider, pathResolverProvider, configStoreProvider, AppPreferencesFactory.create()));
    this.settingsHelperProvider = DoubleCheck.provider(AppModuleHelperFactory.create(contextParam));
    this.busProvider = DoubleCheck.provider(AppModuleBusFactory.create(contextParam));
    this.packageInstallerProvider = DoubleCheck.provider(PackageInstallerFactory.create(configStoreProvider));
  }

  /**
   * Auto-start gets the shared server instances, so starting them there acts on the same objects
   * the presenter and notification service see.
   */
  private AutoStart fillAutoStart(AutoStart instance) {
    AutoStartMembersInjector.injectPhpServer(instance, phpServerProvider.get());
    AutoStartMembersInjector.injectPreferences(instance, new AppPreferences());
    AutoStartMembersInjector.injectDatabaseServer(instance, databaseServerProvider.get());
    return instance;
  }

  private ServerNotificationService fillServerNotificationService(ServerNotificationService instance) {
    ServerNotificationServiceMembersInjector.injectNotifier(instance, serverNotifierProvider.get());
    ServerNotificationServiceMembersInjector.injectPhpServer(instance, phpServerProvider.get());
    ServerNotificationServiceMembersInjector.injectDatabaseServer(instance, databaseServerProvider.get());
    return instance;
  }

  private ServerTask fillServerTask(ServerTask instance) {
    ServerTaskMembersInjector.injectPhpServer(instance, phpServerProvider.get());
    ServerTaskMembersInjector.injectDatabaseServer(instance, databaseServerProvider.get());
    return instance;
  }

  /**
   * The first call builds the PHP server and, through its providers, its list, config, logger and
   * notifier.
   */
  @Override
  public PhpServer getPhpServer() {
    return phpServerProvider.get();
  }

  @Override
  public void injectAutoStart(AutoStart autostart) {
    fillAutoStart(autostart);
  }

  @Override
  public void injectServerNotification(
      ServerNotificationService serverNotification) {
    fillServerNotificationService(serverNotification);
  }

  @Override
  public void injectServerTask(ServerTask serverTask) {
    fillServerTask(serverTask);
  }

  @Override
  public PhpServer getDatabaseServer() {
    return databaseServerProvider.get();
  }

  @Override
  public PackageInstallManager

  getServerController() {
    return serverControllerProvider.get();
  }

  /**
   * The SettingsStore singleton is returned through its InstallCallback type.
   */
  @Override
  public InstallCallback getConfigStore() {
    return configStoreProvider.get();
  }

  /**
   * A new MainPresenter is made on every call to getMainPresenter; nothing here keeps the
   * previous one.
   */
  private MainPresenter provideMainPresenter() {
    return fillMainPresenter(MainPresenterFactory.newInstance());
  }

  @Override
  public ActivityPresenter getMainPresenter() {
    // Each call builds a new presenter through provideMainPresenter and passes it, with the kept
    // AppModule, to MainPresenterProvider.
    return MainPresenterProvider.proxyProvideMainPresenter(appModuleParam, provideMainPresenter());
  }

  @Override
  public IntentHandler getIntentHandler() {
    // Built on every call: the two shared servers and the shared config store are combined with a
    // new AppPreferences and a new PermissionChecker.
    return AppModuleExternalFactory.proxyProvideExternal(contextParam, phpServerProvider.get(), databaseServerProvider.get(), new AppPreferences(), new PermissionChecker(), configStoreProvider.get());
  }

  /**
   * Both setters reject null at once through checkNotNull, and build throws if either module was
   * never set, so a component is never made with a missing module.
   */
  public static final class Builder {
    private AppModule appModuleParam;

    private ContextModule contextParam;

    private Builder() {
    }

    public Builder setContextModule(ContextModule contextParam) {
      this.contextParam = Preconditions.checkNotNull(contextParam);
      return this;
    }

    public Builder setAppModule(AppModule appModuleParam) {
      this.appModuleParam = Preconditions.checkNotNull(appModuleParam);
      return this;
    }

    public AppGraph build() {
      Preconditions.checkBuilderRequirement(appModuleParam, AppModule.class);
      Preconditions.checkBuilderRequirement(contextParam, ContextModule.class);
      return new AppComponent(appModuleParam, contextParam);
    }
  }
}
