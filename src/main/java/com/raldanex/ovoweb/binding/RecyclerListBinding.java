/*
 * Exposes the single RecyclerView of its layout as recyclerView, with no variables or setters to
 * bind.
 */
package com.raldanex.ovoweb.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerListBinding extends ViewDataBinding {

  public final RecyclerView recyclerView;
  protected RecyclerListBinding(
      DataBindingComponent _bindingComponent,
      View _root,
      int _localFieldCount,
      RecyclerView recyclerView
      ) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }
}
