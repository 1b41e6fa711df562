/*
 * Exposes a CustomSwipeRefreshLayout and a RecyclerView from one layout. The subclass fills both
 * from its mapBindings array, and there are no variables to set.
 */
package com.raldanex.ovoweb.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanex.ovoweb.widgets.CustomSwipeRefreshLayout;

public abstract class RecyclerSwipeBinding extends ViewDataBinding {

  public final RecyclerView recyclerView;
  public final CustomSwipeRefreshLayout swipeRefreshLayout;
  protected RecyclerSwipeBinding(
      DataBindingComponent _bindingComponent,
      View _root,
      int _localFieldCount,
      RecyclerView recyclerView,
      CustomSwipeRefreshLayout swipeRefreshLayout
      ) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }
}
