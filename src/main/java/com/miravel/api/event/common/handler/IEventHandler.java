package com.miravel.api.event.common.handler;

/**
 * Base interface all event handlers must implement. 
 */
public interface IEventHandler {
	// This is only a blank interface for generalized purpose.
}
