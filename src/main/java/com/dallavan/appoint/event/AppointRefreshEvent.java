/*
 * An empty event type; subscribers react to its arrival alone.
 */
package com.dallavan.appoint.event;

public class AppointRefreshEvent {
}
