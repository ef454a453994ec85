/*
 * Kinds of event sent through the dispatcher: a request either failed or succeeded.
 */
package com.miravel.api.event;

public enum EventType {
   REQUEST_FAILED,
   REQUEST_SUCCESS,
}
