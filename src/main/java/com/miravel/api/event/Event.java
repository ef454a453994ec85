/*
 * An Event carries an EventType, its argument values keyed by ArgParameterType, and the dispatcher
 * that fired it. If two arguments share a type, the later one overwrites the earlier. getValue
 * returns null for any type that was not supplied.
 */
package com.miravel.api.event;

import com.miravel.api.event.common.ArgParameter;
import com.miravel.api.event.common.ArgParameterType;
import com.miravel.api.event.dispatcher.INotificationDispatcher;

import java.util.HashMap;

public class Event {
	
	private EventType type;
    private HashMap<ArgParameterType, Object> values;
    private INotificationDispatcher dispatcher;
	
	public Event(EventType type, ArgParameter... args) {
		this.type = type;
        values = new HashMap<ArgParameterType, Object>();
        // A null varargs array, such as an explicit null argument, leaves the map empty instead of
        // failing.
        if(args != null) {
            for(ArgParameter argVal : args) {
                values.put(argVal.getType(), argVal.getValue());
            }
        }
	}
	
	public INotificationDispatcher getDispatcher() {
		return dispatcher;
	}
	
	public void setDispatcher(INotificationDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	public EventType getType() {
		return type;
	}

    public Object getValue(ArgParameterType type) {
        return values.get(type);
    }
}
