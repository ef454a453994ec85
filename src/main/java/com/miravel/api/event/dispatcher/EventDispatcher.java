/*
 * Keeps, for each EventType, an ordered list of listeners, each made of a handler and an optional
 * method name, and delivers fired events to them. A listener with no name gets onNotification if
 * its handler is an INotificationHandler. A named listener has its public method that takes one
 * Event looked up and invoked by reflection. Firing stamps the event with the owner dispatcher,
 * copies the type's list without the excluded handlers, and then calls the listeners in
 * registration order. Handlers added or removed during delivery therefore do not change the
 * current round.
 */
package com.miravel.api.event.dispatcher;

import com.miravel.api.event.Event;
import com.miravel.api.event.EventType;
import com.miravel.api.event.common.ArgParameter;
import com.miravel.api.event.common.handler.IEventHandler;
import com.miravel.api.event.common.handler.INotificationHandler;
import com.miravel.api.util.StringUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventDispatcher implements IEventDispatcher {
	
	private INotificationDispatcher owner;
	protected HashMap<EventType, List<Listener>> events;
	
	/**
	 * When no target is given, the dispatcher is its own owner. Every fired event reports the
	 * owner as its dispatcher, so an object that delegates to this one can be recorded there
	 * instead.
	 */
	public EventDispatcher(INotificationDispatcher target) {
		if (target != null) {
			this.owner = target;
		} else {
			this.owner = this;
		}
		this.events = new HashMap<EventType, List<Listener>>();
	}

	public HashMap<EventType, List<Listener>> getEvents() {
		return events;
	}

	/**
	 * Replaces the whole map. getEvents returns the live map, so changes made through it affect
	 * dispatch directly.
	 */
	public void setEvents(HashMap<EventType, List<Listener>> events) {
		this.events = events;
	}
	
	private void callEventHandlers(Event event, IEventHandler... exludeHandlers) {
		EventType eventType = event.getType();
		List<Listener> handlers = getHandlers(eventType);
		 List<Listener> clone = new ArrayList<Listener>();
		for (int i = 0; i < handlers.size(); i++) {
			Listener listener = handlers.get(i);
			if (conatainsExludeHandlers(exludeHandlers, listener) == false) {
				clone.add(listener);
			}
		}
		
		while(clone.size() > 0) {
			Listener listener = clone.get(0);
			callFunctionToHandler(event, listener);
			clone.remove(listener);
		}
		
	}
	
	/**
	 * Compares by reference, not equals, so only the very same handler object is excluded. A null
	 * exclusion array excludes nothing.
	 */
	private boolean conatainsExludeHandlers(IEventHandler[] exludeHandlers, Listener listener) {
		if (exludeHandlers != null) {
			for (IEventHandler handler : exludeHandlers) {
				if (listener.getHandler() == handler) {
					return true;
				}
			}
			
			return false;
		}
		
		return false;
	}
	
	private void callFunctionToHandler(Event event, Listener listener) {
		String functionName = listener.getMethod();
		// Listeners without a method name whose handler is not an INotificationHandler are
		// skipped. An exception thrown inside onNotification is caught, so later listeners still
		// run.
		if (functionName == null) {
			IEventHandler handler = listener.getHandler();
			if (handler instanceof INotificationHandler) {
				INotificationHandler notificationHandler = (INotificationHandler)handler;
				try {
					notificationHandler.onNotification(event);
				} catch (Exception exception) {
				}
			}
		} else {
			try {
				Class<?> handlerClass = listener.getHandler().getClass();
				// getMethod finds only public methods, declared or inherited, that take exactly
				// one Event. If the method is missing, or the invoked method throws, the catch
				// below prints the exception and does not rethrow it.
				Method handlerFunction = handlerClass.getMethod(functionName, new Class<?>[]{ Event.class });
				handlerFunction.invoke(listener.getHandler(), new Object[]{ event });
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}
	
	private boolean checkArguments(EventType type, String listenerFunction, IEventHandler handler) {
		return true;
	}
	
	/**
	 * Creates and stores an empty list the first time a type is seen, so callers always get a
	 * non-null list. Firing a type that has no handlers therefore still leaves an empty entry in
	 * the map.
	 */
	private List<Listener> getHandlers(EventType eventType) {
		List<Listener> handlers = this.events.get(eventType);
		
		if (handlers == null) {
			handlers = new ArrayList<Listener>();
			this.events.put(eventType, handlers);
		}
		
		return handlers;
	}
	
	/**
	 * Returns the index of the first listener whose handler equals the given one, using equals
	 * unlike the exclusion check, and whose stored name is empty or equal to listenerFunction.
	 * Otherwise it returns -1, and a null handler never matches. Example: with h stored under
	 * "onDone", adding h with "onDone" again finds index 0 and adds nothing, while adding h with
	 * "onFail" gets -1 and adds a second entry.
	 */
	private int checkAddedHandler(List<Listener> handlers, String listenerFunction, IEventHandler handler) {
		for (int i = 0; i < handlers.size(); i++) {
			Listener item = handlers.get(i);
			if (handler != null && handler.equals(item.getHandler())) {
				String nameFunc = item.getMethod();
				if (StringUtils.isEmpty(nameFunc) || nameFunc.equals(listenerFunction) ) {
					return i;
				}
			}
		}
		
		return -1;
	}

	@Override
	public void addHandler(EventType type, String listenerFunction, IEventHandler handler) {
		this.checkArguments(type, listenerFunction, handler);
		List<Listener> handlers = getHandlers(type);
		int idx = checkAddedHandler(handlers, listenerFunction, handler);
		if (idx == -1) {
			handlers.add(new Listener(listenerFunction, handler));
		}
	}

	@Override
	public void removeHandler(EventType type, String listenerFunction,
			IEventHandler handler) {
		checkArguments(type, listenerFunction, handler);
		List<Listener> handlers = getHandlers(type);
		int idx = checkAddedHandler(handlers, listenerFunction, handler);
		if (idx != -1) {
			// Removes only the first match, and only from this type's list, so the same handler
			// stays registered under other types.
			handlers.remove(idx);
		}
	}

	/**
	 * A null event is ignored. Otherwise the owner is stamped on every fire, which overwrites any
	 * dispatcher a reused Event already carried.
	 */
	@Override
	public void fireEvent(Event event, IEventHandler... exludeHandlers) {
		if (event != null) {
			event.setDispatcher(this.owner);
			this.callEventHandlers(event, exludeHandlers);
		}
	}

	/**
	 * Drops every type's list. A fire already in progress still finishes its own copy of the
	 * listeners.
	 */
	@Override
	public void removeAllHandlers() {
		this.events.clear();
	}

	/**
	 * The null method name makes callFunctionToHandler deliver through onNotification.
	 */
	@Override
	public void addNotificationHandler(EventType type,
			INotificationHandler handler) {
		this.addHandler(type, null, handler);
		
	}

	@Override
	public void removeNotificationHandler(EventType type,
			INotificationHandler handler) {
		this.removeHandler(type, null, handler);
	}

	/**
	 * Fires with no exclusions, so every listener registered for the type runs.
	 */
	@Override
	public void sendNotification(EventType name, ArgParameter... args) {
		Event customEvent = new Event(name, args);
		this.fireEvent(customEvent);
	}

	/**
	 * Deletes the map entry itself. getHandlers recreates an empty list the next time the type is
	 * used.
	 */
	@Override
	public void removeHandlers(EventType type) {
		this.events.remove(type);
	}

}
