/*
 * Turns touch gestures on a CustomWebView into toolbar and long-press actions. A vertical fling is
 * measured as a percentage of the maximum fling velocity: below -10 shows the toolbar, above 15
 * hides it, e.g. -1200 px/s against 8000 gives -15. Long presses are passed on unless a double tap
 * interrupted the gesture.
 */
package com.raldanex.ovoweb.webEditor.webView;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

class WebViewGestureListener extends GestureDetector.SimpleOnGestureListener
{
	private CustomWebView webView;

	private boolean longPressAllowed = true;



	public WebViewGestureListener(CustomWebView webView)
	{
		this.webView = webView;
	}


	@Override
	public boolean onDoubleTapEvent(MotionEvent e)
	{
		// Cleared by a double tap and set again by onShowPress, so a long press that follows a
		// double tap is ignored.
		longPressAllowed = false;

		return false;
	}


	@Override
	public boolean onDown(MotionEvent e)
	{
		// Returning true keeps the detector receiving the rest of the gesture.
		return true;
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// Vertical fling speed as a percentage of the maximum fling velocity
		int speedPercent = (int) ((100 * velocityY) / ViewConfiguration.get(webView.getContext()).getScaledMaximumFlingVelocity());

		if (speedPercent < -10) webView.showToolbar();
		else if (speedPercent > 15) webView.hideToolbar();

		return super.onFling(e1, e2, velocityX, velocityY);
	}


	@Override
	public void onLongPress(MotionEvent e)
	{
		if (longPressAllowed) webView.handleLongPress();
	}


	@Override
	public void onShowPress(MotionEvent e)
	{
		longPressAllowed = true;
	}
}
