/*
 * Outcome of one permission check, where NOT_FOUND marks a name outside the known
 * Manifest.permission list.
 */
package com.raldanex.ovoweb.permission;

enum PermissionStatus {
    GRANTED, DENIED, NOT_FOUND
}
