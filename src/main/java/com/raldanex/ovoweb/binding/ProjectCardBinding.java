/*
 * Typed holder for the project_card layout, exposing its image, card and title views. The inflate
 * methods create it through DataBindingUtil. The subclass implements setItem and setHandler, which
 * store values in mItem and mHandler for text binding and click dispatch.
 */
package com.raldanex.ovoweb.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.savedProject.ProjectItemListener;
import com.raldanex.ovoweb.savedProject.model.PageEntry;

public abstract class ProjectCardBinding extends ViewDataBinding {

  protected ProjectItemListener mHandler;
  public final ImageView imageView;
  public final CardView cardView;
  public final TextView titleView;
  protected PageEntry mItem;
  /**
   * The argument order must match the slots the subclass passes from its mapBindings array.
   */
  protected ProjectCardBinding(
      DataBindingComponent _bindingComponent,
      View _root,
      int _localFieldCount,
      ImageView imageView,
      CardView cardView,
      TextView titleView
      ) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
    this.cardView = cardView;
    this.titleView = titleView;
  }

  public abstract void setHandler(ProjectItemListener handler);

  public abstract void setItem(PageEntry item);

  /**
   * Uses the default component set on DataBindingUtil, which is null when none was set.
   */
  public static ProjectCardBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static ProjectCardBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
    // The cast holds because DataBindingUtil maps R.layout.project_card to the binding made for
    // it.
    return (ProjectCardBinding)DataBindingUtil.inflate(inflater, R.layout.project_card, root, attachToRoot, bindingComponent);
  }
}
