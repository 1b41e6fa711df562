/*
 * Restarts the PHP server, then the database server, passing null to each.
 */
package com.raldanex.ovoweb.phpHost.service.server.tasks;

public class RestartServersTask extends ServerTask {
    @Override
    protected void runTask() {
        phpServer.restart(null);
        databaseServer.restart(null);
    }
}
