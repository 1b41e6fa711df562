package com.raldanex.ovoweb.savedProject.view;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.WindowManager;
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
	 * Rotations 0 and 180 count as portrait and 90 and 270 as landscape. Any other value falls
	 * back to portrait.
	 */
	private boolean isPortrait() {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		int rotation = wm.getDefaultDisplay().getRotation();

		switch (rotation) {
			case Surface.ROTATION_0:
			case Surface.ROTATION_180:
				return true;
			case Surface.ROTATION_90:
			case Surface.ROTATION_270:
				return false;
			default:
				return true;
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Inflating attaches the layout to this view, so the old layout must be removed first or
		// both would stack. An orientation other than portrait or landscape leaves the view empty.
		removeAllViews();
		if ( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ) {
			inflatePortrait();
		} else if ( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
			inflateLandscape();
		}
	}

}
