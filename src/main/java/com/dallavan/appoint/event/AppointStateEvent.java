/*
 * An empty event type whose only information is its class.
 */
package com.dallavan.appoint.event;

public class AppointStateEvent {
}
