/*
 * Creates a BackgroundTask from its class, takes the Observable its start returns for the
 * application context and args, and subscribes to it on the I/O scheduler. With an observer the
 * callbacks come on the main thread; without one a failure is only printed.
 */
package com.raldanex.ovoweb.phpHost.service.background;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Runs background tasks off the main thread, each on its own I/O thread; an observer hears of the
 * end on the main thread.
 */
public class BackgroundService {
	public static void start(Application application, Class<? extends BackgroundTask> task) {
		startTaskWithObserver(application, task, null, new Bundle());
	}

	public static void startTask(Context context, Class<? extends BackgroundTask> task) {
		startTaskWithObserver(context, task, null, new Bundle());
	}

	/**
	 * @param observer told when the task completes or fails; null for none
	 */
	public static void startTaskWithObserver(Context context, Class<? extends BackgroundTask> task,
			Subscriber<? super Void> observer, Bundle args) {
		final BackgroundTask instance;

		try {
			// The task class needs a public constructor without arguments; if it cannot be made,
			// an IllegalArgumentException names the class.
			instance = task.newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			throw new IllegalArgumentException("Cannot create task " + task.getName(), e);
		}

		rx.Observable<Void> job = instance.start(context.getApplicationContext(), args).subscribeOn(Schedulers.io());

		if (observer != null) {
			job.observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
			return;
		}

		// Without an observer, this subscriber is what starts the job; onError prints the stack
		// trace on the worker thread, and completion is ignored.
		job.subscribe(new Subscriber<Void>() {
			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
				e.printStackTrace();
			}

			@Override
			public void onNext(Void value) {
			}
		});
	}
}
