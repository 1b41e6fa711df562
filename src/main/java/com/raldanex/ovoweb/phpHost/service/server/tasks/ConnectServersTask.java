package com.raldanex.ovoweb.phpHost.service.server.tasks;

import rx.Subscriber;

public class ConnectServersTask extends ServerTask {
    @Override
    protected void runTask() {
        // Connects the PHP server first, then the database server.
        phpServer.connect((Subscriber) null);
        databaseServer.connect((Subscriber) null);
    }
}
