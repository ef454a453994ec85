package com.miravel.api.event.dispatcher;

import com.miravel.api.event.common.handler.IEventHandler;

/**
 * One registration in an EventDispatcher: the handler and the name of the method to call on it,
 * or null for a notification handler. Equality is identity, so removing one entry from a list
 * never removes another registration of the same handler.
 */
public class Listener {

	private String method;
	private IEventHandler handler;

	public Listener(String method, IEventHandler handler) {
		this.method = method;
		this.handler = handler;
	}

	public String getMethod() {
		return method;
	}

	public IEventHandler getHandler() {
		return handler;
	}
}
