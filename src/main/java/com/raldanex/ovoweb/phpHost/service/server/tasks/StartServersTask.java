/*
 * Starts the PHP server, then the database server, passing null to each.
 */
package com.raldanex.ovoweb.phpHost.service.server.tasks;

public class StartServersTask extends ServerTask {
    @Override
    protected void runTask() {
        phpServer.start(null);
        databaseServer.start(null);
    }
}
