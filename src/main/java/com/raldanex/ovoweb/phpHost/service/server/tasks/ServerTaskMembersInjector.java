/*
 * Fills a ServerTask's php and database server fields. injectMembers delegates to injectFields,
 * which asks each provider for a value once per call and assigns it through the static setters,
 * php first. The static setters can also be called directly with values that bypass the providers.
 */
package com.raldanex.ovoweb.phpHost.service.server.tasks;

import dagger.MembersInjector;

import com.raldanex.ovoweb.phpHost.service.server.PhpServer;

import javax.inject.Provider;

public final class ServerTaskMembersInjector implements MembersInjector<ServerTask> {
    private Provider<PhpServer> phpServerProvider;
    private Provider<PhpServer> databaseServerProvider;

    public static void injectPhpServer(ServerTask instance, PhpServer phpServer) {
        instance.phpServer = phpServer;
    }

    public static void injectDatabaseServer(ServerTask instance, PhpServer databaseServer) {
        instance.databaseServer = databaseServer;
    }

    public void injectFields(ServerTask instance) {
        injectPhpServer(instance, phpServerProvider.get());
        injectDatabaseServer(instance, databaseServerProvider.get());
    }

    @Override
    public void injectMembers(ServerTask instance) {
        injectFields(instance);
    }
}
