/*
 * Pins down EventDispatcher's delivery rules using handlers that write into a shared list. The
 * first test registers handlers in a set order, including one registered twice, one that throws,
 * one for another type and a reflective handler named by method. It then checks which of them hear
 * fireEvent and sendNotification. The second test removes a handler from inside another handler's
 * callback.
 */
package com.miravel.api.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.miravel.api.event.common.ArgParameter;
import com.miravel.api.event.common.ArgParameterType;
import com.miravel.api.event.common.handler.IEventHandler;
import com.miravel.api.event.common.handler.INotificationHandler;
import com.miravel.api.event.dispatcher.EventDispatcher;
import com.miravel.api.event.dispatcher.INotificationDispatcher;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventDispatcherTest {

	/**
	 * JUnit makes a new instance for each test, so this list starts empty in both.
	 */
	private final List<String> calls = new ArrayList<String>();

	/**
	 * Each call adds "name:message", for example "first:x".
	 */
	private INotificationHandler recorder(final String name) {
		return new INotificationHandler() {
			@Override
			public void onNotification(Event event) {
				calls.add(name + ":" + event.getValue(ArgParameterType.MESSAGE));
			}
		};
	}

	/** A handler that names its method, as the dispatcher calls it by reflection. */
	public static class Named implements IEventHandler {
		final List<Event> got = new ArrayList<Event>();

		public void onFailed(Event event) {
			got.add(event);
		}
	}

	@Test
	public void deliversInOrderOnceEachToTheRegisteredTypeOnly() {
		INotificationDispatcher owner = new EventDispatcher(null);
		EventDispatcher dispatcher = new EventDispatcher(owner);
		INotificationHandler first = recorder("first");
		dispatcher.addNotificationHandler(EventType.REQUEST_FAILED, first);
		// Registering the same handler twice still gives one call per event.
		dispatcher.addNotificationHandler(EventType.REQUEST_FAILED, first);
		// Its exception does not stop delivery: "last" is still called.
		dispatcher.addNotificationHandler(EventType.REQUEST_FAILED, new INotificationHandler() {
			@Override
			public void onNotification(Event event) {
				throw new IllegalStateException("dropped");
			}
		});
		dispatcher.addNotificationHandler(EventType.REQUEST_FAILED, recorder("last"));
		dispatcher.addNotificationHandler(EventType.REQUEST_SUCCESS, recorder("other"));
		Named named = new Named();
		dispatcher.addHandler(EventType.REQUEST_FAILED, "onFailed", named);

		Event event = new Event(EventType.REQUEST_FAILED, new ArgParameter(ArgParameterType.MESSAGE, "x"));
		// The reflective handler hears nothing from this call; below, it holds only the "y" event.
		dispatcher.fireEvent(event, named);
		assertEquals("[first:x, last:x]", calls.toString());
		// fireEvent stamps the event with the owner given to the constructor, not with the
		// dispatcher that fired it.
		assertSame(owner, event.getDispatcher());

		// Builds its own event from the type and arguments, and this one does reach the method
		// registered by name.
		dispatcher.sendNotification(EventType.REQUEST_FAILED, new ArgParameter(ArgParameterType.MESSAGE, "y"));
		assertEquals(1, named.got.size());
		assertEquals("y", named.got.get(0).getValue(ArgParameterType.MESSAGE));
	}

	@Test
	public void removalTakesEffectFromTheNextEventOn() {
		final EventDispatcher dispatcher = new EventDispatcher(null);
		final INotificationHandler second = recorder("second");
		dispatcher.addNotificationHandler(EventType.REQUEST_SUCCESS, new INotificationHandler() {
			@Override
			public void onNotification(Event event) {
				calls.add("first");
				dispatcher.removeNotificationHandler(EventType.REQUEST_SUCCESS, second);
			}
		});
		dispatcher.addNotificationHandler(EventType.REQUEST_SUCCESS, second);

		dispatcher.sendNotification(EventType.REQUEST_SUCCESS, new ArgParameter(ArgParameterType.MESSAGE, "a"));
		dispatcher.sendNotification(EventType.REQUEST_SUCCESS, new ArgParameter(ArgParameterType.MESSAGE, "b"));
		// Trace: event "a" calls first, which removes second, yet second still gets "a"; event "b"
		// then calls only first.
		assertEquals("[first, second:a, first]", calls.toString());
	}
}
