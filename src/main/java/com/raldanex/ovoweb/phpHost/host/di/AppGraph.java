package com.raldanex.ovoweb.phpHost.host.di;

import com.raldanex.ovoweb.phpHost.injection.component.ServerComponent;

/**
 * The graph that AppComponent builds; its members are those of ServerComponent.
 */
public interface AppGraph extends ServerComponent {
}
