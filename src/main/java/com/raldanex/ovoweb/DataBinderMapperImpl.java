/*
 * Maps a layout resource id to the generated binding class for that layout. A static table turns
 * each known R.layout id into a small internal constant. The single-view getDataBinder then checks
 * that the root view's tag is the exact string expected for that layout and builds the matching
 * binding. The binding class names do not follow the layout names: cart_view gets
 * RecyclerBindingImpl, goods_feed_view gets RecyclerSwipeBindingImpl and project_view gets
 * RecyclerListBindingImpl. Layouts outside the table return null. The base-adapters mapper is
 * listed as a dependency.
 */
package com.raldanex.ovoweb;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import com.raldanex.ovoweb.binding.GoodsFeedCardBindingImpl;
import com.raldanex.ovoweb.binding.ProjectCardBindingImpl;
import com.raldanex.ovoweb.binding.RecyclerBindingImpl;
import com.raldanex.ovoweb.binding.RecyclerListBindingImpl;
import com.raldanex.ovoweb.binding.RecyclerSwipeBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_CARTVIEW = 1;

  private static final int LAYOUT_GOODSFEEDCARD = 2;

  private static final int LAYOUT_GOODSFEEDVIEW = 3;

  private static final int LAYOUT_PROJECTCARD = 4;

  private static final int LAYOUT_PROJECTVIEW = 5;

  /**
   * SparseIntArray.get returns 0 for a missing key, so the internal constants start at 1 and 0
   * means the layout is not one of these five.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cart_view, LAYOUT_CARTVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.goods_feed_card, LAYOUT_GOODSFEEDCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.goods_feed_view, LAYOUT_GOODSFEEDVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.project_card, LAYOUT_PROJECTCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.project_view, LAYOUT_PROJECTVIEW);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, a layout from another module looks up to 0, skips the switch and falls through
    // to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root has no tag is an error, not a null result.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_CARTVIEW: {
          // Only an exact match builds the binding; any other tag on a known layout throws rather
          // than returning null.
          if ("layout/cart_view_0".equals(tag)) {
            return new RecyclerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cart_view is invalid. Received: " + tag);
        }
        case  LAYOUT_GOODSFEEDCARD: {
          if ("layout/goods_feed_card_0".equals(tag)) {
            return new GoodsFeedCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for goods_feed_card is invalid. Received: " + tag);
        }
        case  LAYOUT_GOODSFEEDVIEW: {
          if ("layout/goods_feed_view_0".equals(tag)) {
            return new RecyclerSwipeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for goods_feed_view is invalid. Received: " + tag);
        }
        case  LAYOUT_PROJECTCARD: {
          if ("layout/project_card_0".equals(tag)) {
            return new ProjectCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for project_card is invalid. Received: " + tag);
        }
        case  LAYOUT_PROJECTVIEW: {
          if ("layout/project_view_0".equals(tag)) {
            return new RecyclerListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for project_view is invalid. Received: " + tag);
        }
      }
    }
    // Null tells the caller that this mapper does not handle the layout.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns before the lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Known layouts still get null here once the tag check passes, because no multi-view layout is
    // bound by this mapper.
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Registers the androidx base-adapters mapper so its layouts can be resolved alongside these.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public int getLayoutId(String tag) {
    // Every tag maps to 0, so lookup by tag never resolves a layout here.
    return 0;
  }

  @Override
  public String convertBrIdToString(int id) {
    // No BR id has a name here, so every id converts to null.
    return null;
  }
}
