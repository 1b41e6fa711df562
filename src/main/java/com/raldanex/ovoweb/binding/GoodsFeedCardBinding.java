/*
 * Typed view holder for the goods_feed_card layout. The static inflate methods build it through
 * DataBindingUtil, which returns the concrete subclass for that layout. Callers then use the
 * public view fields directly and pass data in through setItem and setHandler. The protected mItem
 * and mHandler fields hold what those setters receive, and the subclass reads them when it binds
 * text and when it dispatches clicks.
 */
package com.raldanex.ovoweb.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.templateShopping.listeners.ItemActionListener;
import com.raldanex.ovoweb.templateShopping.model.ShoppingItem;
import com.raldanex.ovoweb.widgets.RibbonView;
import com.raldanex.ovoweb.widgets.ScaledImageView;

public abstract class GoodsFeedCardBinding extends ViewDataBinding {

  /**
   * Set by the subclass's setHandler and read by each click when it happens, so a new handler
   * applies to later clicks without a rebind.
   */
  protected ItemActionListener mHandler;
  public final CardView cardView;
  public final TextView descriptionView;
  public final TextView nameView;
  public final TextView detailView;
  public final ScaledImageView imageView;
  public final TextView priceView;
  public final LinearLayout miniBar;
  public final LinearLayout popupMenu;
  public final RibbonView ribbonView;
  public final AppCompatImageView shareIcon;
  public final TextView addButton;
  public final TextView titleView;
  public final LinearLayout topLayout;
  public final TextView buyButton;
  /**
   * Set by the subclass's setItem and may be null; with a null item the bound texts are set to
   * null.
   */
  protected ShoppingItem mItem;
  public final AppCompatImageView favoriteIcon;
  /**
   * Each view argument is one slot of the array mapBindings builds in the subclass. The subclass
   * must follow this argument order, not the order of the field declarations, since favoriteIcon
   * sits in a different place in each.
   */
  protected GoodsFeedCardBinding(
      DataBindingComponent _bindingComponent,
      View _root,
      int _localFieldCount,
      CardView cardView,
      TextView descriptionView,
      TextView nameView,
      TextView detailView,
      ScaledImageView imageView,
      TextView priceView,
      LinearLayout miniBar,
      LinearLayout popupMenu,
      RibbonView ribbonView,
      AppCompatImageView favoriteIcon,
      AppCompatImageView shareIcon,
      TextView addButton,
      TextView titleView,
      LinearLayout topLayout,
      TextView buyButton
      ) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardView = cardView;
    this.descriptionView = descriptionView;
    this.nameView = nameView;
    this.detailView = detailView;
    this.imageView = imageView;
    this.priceView = priceView;
    this.miniBar = miniBar;
    this.popupMenu = popupMenu;
    this.ribbonView = ribbonView;
    this.favoriteIcon = favoriteIcon;
    this.shareIcon = shareIcon;
    this.addButton = addButton;
    this.titleView = titleView;
    this.topLayout = topLayout;
    this.buyButton = buyButton;
  }

  public abstract void setHandler(ItemActionListener handler);

  public abstract void setItem(ShoppingItem item);

  /**
   * Uses the default component set on DataBindingUtil, which is null when none was set.
   */
  public static GoodsFeedCardBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static GoodsFeedCardBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
    // The cast holds because DataBindingUtil maps R.layout.goods_feed_card to the binding made for
    // it. With attachToRoot false, root only supplies layout parameters.
    return (GoodsFeedCardBinding)DataBindingUtil.inflate(inflater, R.layout.goods_feed_card, root, attachToRoot, bindingComponent);
  }
}
