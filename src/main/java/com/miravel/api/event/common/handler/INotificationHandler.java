/*
 * Receives Events through onNotification when it is registered without a method name.
 */
package com.miravel.api.event.common.handler;

import com.miravel.api.event.Event;

public interface INotificationHandler extends IEventHandler {
	void onNotification(Event value);
}
