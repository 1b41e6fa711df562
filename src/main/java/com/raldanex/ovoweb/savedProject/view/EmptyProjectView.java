/*
 * Shows the empty-project placeholder by inflating a portrait or a landscape layout into itself.
 * The constructor picks the layout from the current configuration, and a configuration change
 * swaps it.
 */
package com.raldanex.ovoweb.savedProject.view;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.raldanex.ovoweb.R;

public class EmptyProjectView extends RelativeLayout {

	public EmptyProjectView(Context context) {
		super(context);
		if ( isPortrait() ) {
			inflatePortrait();
		} else {
			inflateLandscape();
		}
	}

	private void inflatePortrait() {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		layoutInflater.inflate(R.layout.empty_project_view, this);
	}

	private void inflateLandscape() {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		layoutInflater.inflate(R.layout.empty_project_view_land, this);
	}

	/**
	 * Decided by the configuration's orientation, as onConfigurationChanged is; the display rotation
	 * is relative to the device's natural orientation, which may be landscape.
	 */
	private boolean isPortrait() {
		return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Old children go first so the two layouts never stack; an orientation other than portrait
		// or landscape leaves the view with no children.
		removeAllViews();
		if ( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ) {
			inflatePortrait();
		} else if ( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
			inflateLandscape();
		}
	}

}
