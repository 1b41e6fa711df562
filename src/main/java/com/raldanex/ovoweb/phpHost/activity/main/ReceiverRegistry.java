/*
 * Tracks broadcast receivers with their filters and keeps them registered with a Context only
 * while resumed: pause unregisters every entry, resume registers every entry with the given
 * context, and receivers added while paused wait for the next resume. It starts paused.
 */
package com.raldanex.ovoweb.phpHost.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

class ReceiverRegistry
{
    private final List<ReceiverEntry> receivers = new ArrayList<>();
    /**
     * Starts true, so no receiver is registered until the first resume.
     */
    private boolean isPaused = true;

    void pause()
    {
        // Repeated pause or resume calls return early, so no receiver is unregistered or
        // registered twice.
        if (isPaused) return;
        isPaused = true;
        for (ReceiverEntry entry : this.receivers)
        {
            entry.unregister();
        }
    }

    void resume(Context context)
    {
        if (!isPaused) return;
        isPaused = false;
        for (ReceiverEntry entry : this.receivers)
        {
            entry.register(context);
        }
    }

    void register(Context context, IntentFilter filter,
                  BroadcastReceiver receiver)
    {
        ReceiverEntry entry = new ReceiverEntry(receiver, filter);
        this.receivers.add(entry);
        if (!isPaused) entry.register(context);
    }

    void unregisterAll()
    {
        // Pausing first unregisters each entry before the list is dropped, and the registry stays
        // paused afterwards.
        pause();
        receivers.clear();
    }

    private static class ReceiverEntry
    {
        private final BroadcastReceiver receiver;
        private final IntentFilter filter;
        private Context registeredContext = null;

        private ReceiverEntry(BroadcastReceiver receiver, IntentFilter filter)
        {
            this.receiver = receiver;
            this.filter = filter;
        }

        private void unregister()
        {
            if (registeredContext != null)
            {
                registeredContext.unregisterReceiver(receiver);
                registeredContext = null;
            }
        }

        private void register(Context context)
        {
            // Drops any earlier registration so an entry is never registered with two contexts; a
            // null context leaves it unregistered.
            unregister();
            registeredContext = context;
            if (registeredContext != null)
                context.registerReceiver(receiver, filter);
        }
    }
}
