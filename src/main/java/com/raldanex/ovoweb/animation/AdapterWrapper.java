/*
 * Exposes the adapter that an adapter delegates to, so callers can reach it.
 */
package com.raldanex.ovoweb.animation;

import androidx.recyclerview.widget.RecyclerView;

public interface AdapterWrapper {
    RecyclerView.Adapter  getWrappedAdapter();
}
