/*
 * Sets the three injected fields of a ServerNotificationService. Each static inject method writes
 * one field. injectMembers casts its argument and hands it to injectFields, which takes a fresh
 * value from each provider.
 */
package com.raldanex.ovoweb.phpHost.service.server;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ServerNotificationServiceMembersInjector implements MembersInjector
{
	private Provider<ServerNotifier> serverNotifierProvider;
	private Provider<PhpServer> phpServerProvider;
	/**
	 * The database server has the same PhpServer type as phpServer, and a separate provider keeps
	 * the two values apart.
	 */
	private Provider<PhpServer> databaseServerProvider;

	public static void injectPhpServer(final ServerNotificationService serverNotificationService, PhpServer phpServer)
	{
		serverNotificationService.phpServer = phpServer;
	}

	public static void injectNotifier(final ServerNotificationService serverNotificationService, ServerNotifier serverNotifier)
	{
		serverNotificationService.notifier = serverNotifier;
	}

	public static void injectDatabaseServer(final ServerNotificationService serverNotificationService, PhpServer databaseServer)
	{
		serverNotificationService.databaseServer = databaseServer;
	}

	/**
	 * Fields are set in this order: notifier, phpServer, databaseServer. Each value comes from its
	 * provider's get() at the time of the call.
	 */
	public void injectFields(final ServerNotificationService serverNotificationService)
	{
		injectNotifier(serverNotificationService, serverNotifierProvider.get());
		injectPhpServer(serverNotificationService, phpServerProvider.get());
		injectDatabaseServer(serverNotificationService, databaseServerProvider.get());
	}

	@Override
	public void injectMembers(final Object o)
	{
		// An argument that is not a ServerNotificationService throws ClassCastException here.
		injectFields((ServerNotificationService)o);
	}
}
