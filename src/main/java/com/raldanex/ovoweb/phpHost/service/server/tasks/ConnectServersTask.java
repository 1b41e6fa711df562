/*
 * Connects the PHP server, then the database server, passing null to each.
 */
package com.raldanex.ovoweb.phpHost.service.server.tasks;

public class ConnectServersTask extends ServerTask {
    @Override
    protected void runTask() {
        phpServer.connect(null);
        databaseServer.connect(null);
    }
}
