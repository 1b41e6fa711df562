package com.raldanex.ovoweb.phpHost.service.server;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ServerNotificationServiceMembersInjector implements MembersInjector
{
	private Provider<ServerNotifier> serverNotifierProvider;
	private Provider<PhpServer> preferencesProvider;
	private Provider<PhpServer> settingsProvider;

	public ServerNotificationServiceMembersInjector(Provider<ServerNotifier> serverNotifierProvider, Provider<PhpServer> preferencesProvider, Provider<PhpServer> settingsProvider)
	{
		this.serverNotifierProvider = serverNotifierProvider;
		this.preferencesProvider = preferencesProvider;
		this.settingsProvider = settingsProvider;
	}

	public static void injectPreferences(final ServerNotificationService serverNotificationService, PhpServer phpServer)
	{
		serverNotificationService.preferences = phpServer;
	}

	public static void injectNotifier(final ServerNotificationService serverNotificationService, ServerNotifier serverNotifier)
	{
		serverNotificationService.notifier = serverNotifier;
	}

	public static void injectSettings(final ServerNotificationService serverNotificationService, PhpServer phpServer)
	{
		serverNotificationService.settings = phpServer;
	}

	/**
	 * Fields are set in this order: notifier, preferences, settings. Each value comes from its
	 * provider's get() at the time of the call.
	 */
	public void injectFields(final ServerNotificationService serverNotificationService)
	{
		injectNotifier(serverNotificationService, serverNotifierProvider.get());
		injectPreferences(serverNotificationService, preferencesProvider.get());
		injectSettings(serverNotificationService, settingsProvider.get());
	}

	@Override
	public void injectMembers(final Object o)
	{
		// Throws ClassCastException for any object that is not a ServerNotificationService.
		injectFields((ServerNotificationService)o);
	}
}
