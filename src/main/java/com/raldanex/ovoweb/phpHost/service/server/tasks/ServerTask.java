/*
 * Base for tasks that act on two injected servers, one named php and one named database. Calling
 * start injects both fields through the application's component and returns an Observable that
 * does nothing until subscribed. Each subscription runs the subclass's runTask on the subscribing
 * thread, and completes only if runTask returns normally.
 */
package com.raldanex.ovoweb.phpHost.service.server.tasks;

import android.content.Context;
import android.os.Bundle;

import rx.Observable;
import rx.Subscriber;

import com.raldanex.ovoweb.phpHost.app.BaseHostApplication;
import com.raldanex.ovoweb.phpHost.service.background.BackgroundTask;
import com.raldanex.ovoweb.phpHost.service.server.PhpServer;

import javax.inject.Inject;
import javax.inject.Named;

public abstract class ServerTask implements BackgroundTask {
    @Inject
    @Named("php")
    protected PhpServer phpServer;

    @Inject
    @Named("database")
    protected PhpServer databaseServer;

    @Override
    public Observable<Void> start(Context context, Bundle args) {
        // Throws ClassCastException if the application object is not a BaseHostApplication.
        BaseHostApplication app = (BaseHostApplication) context.getApplicationContext();
        app.getComponent().injectServerTask(this);
        // Runs the task when subscribed and completes right after it
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                runTask();
                subscriber.onCompleted();
            }
        });
    }

    protected abstract void runTask();
}
