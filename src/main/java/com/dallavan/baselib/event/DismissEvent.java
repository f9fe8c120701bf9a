/*
 * Carries no data; receivers tell it apart only by its type.
 */
package com.dallavan.baselib.event;

public class DismissEvent {
}
