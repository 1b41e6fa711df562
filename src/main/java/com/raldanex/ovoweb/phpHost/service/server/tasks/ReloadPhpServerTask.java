/*
 * Reloads only the PHP server, passing null; the database server is left alone.
 */
package com.raldanex.ovoweb.phpHost.service.server.tasks;

public class ReloadPhpServerTask extends ServerTask {
    @Override
    protected void runTask() {
        phpServer.reload(null);
    }
}
