/*
 * Adds to the notification API handlers bound by method name, direct firing of a prepared Event
 * that can skip the handlers given, and clearing every registration.
 */
package com.miravel.api.event.dispatcher;

import com.miravel.api.event.Event;
import com.miravel.api.event.EventType;
import com.miravel.api.event.common.handler.IEventHandler;

public interface IEventDispatcher extends INotificationDispatcher {
	
	void addHandler(EventType type, String func, IEventHandler handler);
	
	void removeHandler(EventType type, String func, IEventHandler handler);
	
	void fireEvent(Event event, IEventHandler... exludeHandlers);
	
	void removeAllHandlers();

}
