package com.raldanex.ovoweb.phpHost.service.server.tasks;

import d.k;

public class ConnectServersTask extends ServerTask {
    @Override
    protected void runTask() {
        // Connects the PHP server first, then the database server.
        phpServer.connect((k)null);
        databaseServer.connect((k)null);
    }
}
