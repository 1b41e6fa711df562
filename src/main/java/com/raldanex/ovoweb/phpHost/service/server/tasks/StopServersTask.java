/*
 * Stops the PHP server, then the database server, passing null to each.
 */
package com.raldanex.ovoweb.phpHost.service.server.tasks;

public class StopServersTask extends ServerTask {
    @Override
    protected void runTask() {
        phpServer.stop(null);
        databaseServer.stop(null);
    }
}
