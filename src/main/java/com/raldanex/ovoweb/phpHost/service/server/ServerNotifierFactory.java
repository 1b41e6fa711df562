/*
 * Builds a new ServerNotifier on every get() and fills its preferences field from the provider.
 * The factory keeps no instance, so reusing one ServerNotifier has to be handled by whoever holds
 * this factory.
 */
package com.raldanex.ovoweb.phpHost.service.server;

import com.raldanex.ovoweb.phpHost.preferences.AppPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ServerNotifierFactory implements Factory<ServerNotifier>
{
	private final Provider<AppPreferences> preferencesProvider;

	public ServerNotifierFactory(final Provider<AppPreferences> preferencesProvider)
	{
		super();
		this.preferencesProvider = preferencesProvider;
	}

	public static ServerNotifierFactory create(final Provider<AppPreferences> preferencesProvider)
	{
		return new ServerNotifierFactory(preferencesProvider);
	}

	public ServerNotifier createServerNotifier()
	{
		final ServerNotifier serverNotifier = new ServerNotifier();
        // Preferences are set after construction because the field is injected, not passed to the
        // constructor.
        ServerNotifierMembersInjector.injectPreferences(serverNotifier, preferencesProvider.get());
		return serverNotifier;
	}

	@Override
	public ServerNotifier get()
	{
		return createServerNotifier();
	}
}
