/*
 * Keys under which an Event stores its argument values.
 */
package com.miravel.api.event.common;

public enum ArgParameterType {
   MESSAGE,
   RESPONSE,
   TIPS
}
