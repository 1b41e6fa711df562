/*
 * Presenter contract. It covers lifecycle hooks forwarded by the host activity and user actions
 * from the view, such as choosing a server or starting and stopping it. It also covers server and
 * install outcomes reported back. attach hands over the view the presenter calls back into.
 */
package com.raldanex.ovoweb.phpHost.activity.main;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * What the host screen and its view ask of their presenter.
 */
public interface ActivityPresenter {
    void saveState(Bundle instanceState);

    void attach(AppCompatActivity activity, Bundle instanceState, MainView view);

    void resume();

    void pause();

    void onStop();

    void onDestroy();

    boolean isLoading();

    void selectServer(int position);

    void startServer();

    void stopServer();

    void onInstallFinished();

    void onServerStarted();

    void onServerStopped();

    void onServerError();

    void onRetry();
}
