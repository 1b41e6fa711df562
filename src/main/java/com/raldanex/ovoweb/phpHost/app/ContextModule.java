/*
 * Reuses another AppModule's application, so both modules share one application.
 */
package com.raldanex.ovoweb.phpHost.app;

/**
 * The application module under the name the hand-written graph gives it.
 */
public class ContextModule extends AppModule {
	public ContextModule(AppModule module) {
		super(module.application);
	}
}
