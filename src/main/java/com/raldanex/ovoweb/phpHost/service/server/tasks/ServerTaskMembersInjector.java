package com.raldanex.ovoweb.phpHost.service.server.tasks;

import dagger.MembersInjector;

import com.raldanex.ovoweb.phpHost.service.server.PhpServer;

import javax.inject.Provider;

public final class ServerTaskMembersInjector implements MembersInjector<ServerTask> {
    private Provider<PhpServer> phpServerProvider;
    private Provider<PhpServer> databaseServerProvider;

    public ServerTaskMembersInjector(Provider<PhpServer> phpServerProvider, Provider<PhpServer> databaseServerProvider) {
        this.phpServerProvider = phpServerProvider;
        this.databaseServerProvider = databaseServerProvider;
    }

    public static void injectPhpServer(ServerTask server_task, PhpServer php_server) {
        server_task.phpServer = php_server;
    }

    public static void injectDatabaseServer(ServerTask server_task, PhpServer database_server) {
        server_task.databaseServer = database_server;
    }

    public void injectFields(ServerTask server_task) {
        // Each injection asks the providers again, so every task gets whatever instance they hand
        // out then.
        injectPhpServer(server_task, phpServerProvider.get());
        injectDatabaseServer(server_task, databaseServerProvider.get());
    }

    @Override
    public void injectMembers(ServerTask instance) {
        injectFields(instance);
    }
}
