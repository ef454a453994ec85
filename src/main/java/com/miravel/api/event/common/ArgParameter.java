/*
 * Pairs an ArgParameterType with a value. Event copies each pair into its map when it is
 * constructed.
 */
package com.miravel.api.event.common;

public class ArgParameter {

    private ArgParameterType type;
    private Object value;

    public ArgParameter(ArgParameterType type, Object value) {
        this.type = type;
        this.value = value;
    }

    public ArgParameterType getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }
}
