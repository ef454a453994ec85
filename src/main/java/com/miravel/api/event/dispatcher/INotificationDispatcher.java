package com.miravel.api.event.dispatcher;

import com.miravel.api.event.EventType;
import com.miravel.api.event.common.ArgParameter;
import com.miravel.api.event.common.handler.INotificationHandler;

/**
 * Publish/subscribe contract. Handlers subscribe per EventType and get every notification of that
 * type, along with its optional arguments. removeHandlers drops every handler for one type at
 * once.
 */
public interface INotificationDispatcher {
	/**
	 * Starts listening an event.  Adding an already added handler to the same
	 * event does nothing.
	 * 
	 * @param type The type of the event.
	 * @param handler  An instance of {@link INotificationHandler} to add.
	 */
	void addNotificationHandler(EventType type, INotificationHandler handler);
	
	/**
	 * Stop listening an event.  Removing a non-existing handler does nothing.
	 * 
	 * @param type  The type of the event.
	 * @param handler  An {@link INotificationHandler} instance which will be removed.
	 */
	void removeNotificationHandler(EventType type, INotificationHandler handler);
	
	/**
	 * Send a notification by specific type with optional arguments.
	 * 
	 * @param type  The type of the event.
	 * @param args  Optional arguments associated with this <code>Event</code>.
	 */
	void sendNotification(EventType type, ArgParameter... args);
	
	/**
	 * Remove all handlers with the event type from the dispatcher.
	 * @param type  The type of the event.
	 */
	void removeHandlers(EventType type);
}
