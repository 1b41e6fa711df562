/*
 * Sets the preferences field of a ServerNotifier. injectMembers casts its argument and calls
 * injectFields, which takes the value from the provider. ServerNotifierFactory calls the static
 * injectPreferences directly.
 */
package com.raldanex.ovoweb.phpHost.service.server;

import com.raldanex.ovoweb.phpHost.preferences.AppPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ServerNotifierMembersInjector implements MembersInjector
{
	private Provider<AppPreferences> preferencesProvider;

	public static void injectPreferences(final ServerNotifier serverNotifier, final AppPreferences preferences)
	{
		serverNotifier.preferences = preferences;
	}

	public void injectFields(final ServerNotifier serverNotifier)
	{
		injectPreferences(serverNotifier, preferencesProvider.get());
	}

	@Override
	public void injectMembers(final Object o)
	{
		injectFields((ServerNotifier)o);
	}
}
