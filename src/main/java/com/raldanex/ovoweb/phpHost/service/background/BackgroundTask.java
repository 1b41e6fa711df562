package com.raldanex.ovoweb.phpHost.service.background;

import android.content.Context;
import android.os.Bundle;

import rx.Observable;

/**
 * A job run by BackgroundService; it needs a public constructor without arguments.
 */
public interface BackgroundTask {
	/**
	 * @return the job, run when subscribed to
	 */
	Observable<Void> start(Context context, Bundle args);
}
