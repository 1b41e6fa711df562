/*
 * Lists theme folders in a RecyclerView, each with its name and a screenshot that Glide loads. A
 * null entry in the list is drawn as an add-theme tile with a plus icon. Clicks go to an optional
 * listener along with the adapter position, so the listener can tell the add tile from a theme by
 * the entry at that position.
 */
package com.raldanex.ovoweb.phpHost.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.util.DrawableUtils;

import java.io.File;
import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {
  private Context context;
  private LayoutInflater inflater;
  private OnThemeClickListener listener;

  /**
   * The caller's list is kept by reference and read directly, so any change to it must be followed
   * by a RecyclerView notify call.
   */
  private List<File> items;

  public ThemeAdapter(Context context, List<File> items) {
    this.context = context;
    inflater = LayoutInflater.from(context);
    this.items = items;
  }

  @Override public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createThemeViewHolder(parent, viewType);
  }

  @Override public void onBindViewHolder(ThemeViewHolder holder, int position) {
    bindTheme(holder, position);
  }

  @Override public int getItemCount() {
    return items.size();
  }

  public ThemeViewHolder createThemeViewHolder(ViewGroup parent, int viewType) {
    View item = inflater.inflate(R.layout.php_theme_item, parent, false);

    return new ThemeViewHolder(item);
  }

  /**
   * May be set at any time; holders read this field when a click happens, so while it is null
   * clicks are ignored.
   */
  public void setListener(OnThemeClickListener listener) {
    this.listener = listener;
  }

  public void bindTheme(ThemeViewHolder holder, int position) {
    File file = items.get(position);
    String name;
    String screenshot = "";

    // A null entry stands for the "add theme" tile
    if (file == null) {
      name = context.getString(R.string.add_theme);
      holder.nameView.setText(name);
      holder.screenshot.setImageDrawable(DrawableUtils.getDrawable(context, R.drawable.ic_add_black));

      return;
    }

    name = items.get(position).getName();

    // listFiles returns null for a non-directory or on an I/O error; the loop then runs over an
    // empty array.
    File[] children = file.listFiles();

    for (File child : children != null ? children : new File[0]) {
      // The first regular file whose lowercased name starts with "screenshot." is used, e.g.
      // Screenshot.PNG or screenshot.jpg. listFiles gives no order, so with several matches any
      // one may be chosen.
      if (child.isFile() && child.getName().toLowerCase().startsWith("screenshot.")) {
        screenshot = child.getAbsolutePath();

        break;

      }

    }

    holder.nameView.setText(name);

    // An empty path is loaded when no screenshot exists; SIZE_ORIGINAL keeps the image's own
    // dimensions.
    Glide.with(context)
        .load(screenshot)
        .apply(new RequestOptions()
            .error(DrawableUtils.getDrawable(context, R.drawable.ic_report))
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .centerCrop()
            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
        .transition(GenericTransitionOptions.with(android.R.anim.fade_in))
        .into(holder.screenshot);

  }

  /**
   * An inner, non-static class, so onClick can reach the adapter's listener field.
   */
  public class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    AppCompatImageView screenshot;
    TextView nameView;

    ThemeViewHolder(View itemView) {
      super(itemView);

      this.screenshot = itemView.findViewById(R.id.screenshot);
      this.nameView = itemView.findViewById(R.id.theme_name);

      itemView.setOnClickListener(this);

    }

    @Override public void onClick(View view) {
      if (listener != null) {
        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) during removal or before layout;
        // the listener receives that value unchanged.
        listener.onThemeClick(view, getAdapterPosition());

      }

    }

  }

  public interface OnThemeClickListener {
    void onThemeClick(View view, int position);

  }

}
